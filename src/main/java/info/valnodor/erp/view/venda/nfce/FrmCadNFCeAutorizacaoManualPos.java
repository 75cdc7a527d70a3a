/*
 * Builds a small dialog in one row: a combo box of card brands, a text field for the authorization
 * code and an Ok button, all arranged with GroupLayout. The constructor calls initComponents first
 * and then restricts the text field. The main method opens the dialog on its own under the Nimbus
 * look and feel when that is installed.
 */
package info.valnodor.erp.view.venda.nfce;

import info.valnodor.erp.components.ETextField;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class FrmCadNFCeAutorizacaoManualPos extends JDialog {

    private JLabel jLabel45;
    private JLabel jLabel46;
    private JPanel jPanel1;
    /**
     * Because the field is static, every instance shares it, and each new dialog's initComponents
     * replaces it.
     */
    private static JButton jbCalcular_Caixa;
    private JComboBox<String> jcbBandeira;
    private ETextField jtfAutorizacao;

    public FrmCadNFCeAutorizacaoManualPos(Frame parent, boolean modal) {
        super(parent, modal);

        initComponents();
        
        // Must come after initComponents, which creates the field. Calling it earlier would act on
        // a null field.
        jtfAutorizacao.somenteNumeros();        
    }

    private void initComponents() {

        jPanel1 = new JPanel();
        jcbBandeira = new JComboBox<>();
        jLabel45 = new JLabel();
        jtfAutorizacao = new ETextField();
        jLabel46 = new JLabel();
        jbCalcular_Caixa = new JButton();

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("Informações de autorização");

        jPanel1.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        // DefaultComboBoxModel selects the first entry, so "Visa" is shown until the user picks
        // another brand. Entries are stored exactly as written.
        jcbBandeira.setModel(new DefaultComboBoxModel<>(new String[]{"Visa", "Mastercard", "American Express", "Sorocred", "Diners Club", "Elo", "Hipercard", "Aura", "Cabal", "Alelo", "Banes Card", "CalCard ", "Credz", "Discover", "GoodCard", "GreenCard", "Hiper", "JcB", "Mais", "MaxVan", "Policard", "RedeCompras", "Sodexo", "ValeCard", "Verocheque", "VR", "Ticket", "Outros"}));
        jcbBandeira.setFont(new Font("Segoe UI", Font.PLAIN, 14));
        jcbBandeira.setPreferredSize(new Dimension(120, 30));

        jLabel45.setFont(new Font("Segoe UI", Font.PLAIN, 14));
        jLabel45.setText("Bandeira:");
        jLabel45.setVerticalAlignment(SwingConstants.BOTTOM);

        jtfAutorizacao.setPreferredSize(new Dimension(160, 30));

        jLabel46.setFont(new Font("Segoe UI", Font.PLAIN, 14));
        jLabel46.setText("Autorização:");
        jLabel46.setVerticalAlignment(SwingConstants.BOTTOM);

        // The icon must be on the classpath at this path. If getResource finds nothing, it returns
        // null, the ImageIcon constructor fails and the dialog is not built.
        jbCalcular_Caixa.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_ok_20px.png"))); // NOI18N
        jbCalcular_Caixa.setText("Ok");
        jbCalcular_Caixa.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Not focusable, so clicking Ok leaves focus in the text field and tabbing skips the
        // button.
        jbCalcular_Caixa.setFocusable(false);
        jbCalcular_Caixa.setPreferredSize(new Dimension(100, 30));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Three columns sit side by side with unrelated gaps: brand label over combo box,
        // authorization label over text field, then the button. The text field's maximum is
        // Short.MAX_VALUE, so any extra width goes to it.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jcbBandeira, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel45))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel46)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jtfAutorizacao, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jbCalcular_Caixa, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        // One row of labels, fixed at 21 px high, sits above one row of controls aligned on their
        // baseline. The button is fixed at 31 px, and the bottom gap starts at 14 px and takes any
        // extra height.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel45, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel46, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jbCalcular_Caixa, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jtfAutorizacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jcbBandeira, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(14, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        // Sizes the dialog to the layout's preferred size. No location is set, so it opens at the
        // default position.
        pack();
    }

    /**
     * Opens the dialog by itself, outside the main application.
     */
    public static void main(String args[]) {
        try {
            // Stops at the first look and feel named Nimbus. If there is none, the default stays.
            // Each failure is logged, and startup goes on anyway.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(FrmCadNFCeAutorizacaoManualPos.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(FrmCadNFCeAutorizacaoManualPos.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(FrmCadNFCeAutorizacaoManualPos.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(FrmCadNFCeAutorizacaoManualPos.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Builds and shows the dialog on the event dispatch thread, as Swing requires.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // A new, never-shown JFrame serves only as the owner that the constructor needs.
                FrmCadNFCeAutorizacaoManualPos dialog = new FrmCadNFCeAutorizacaoManualPos(new JFrame(), true);
                dialog.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        // Closing the dialog ends the whole process, which finishes the standalone
                        // run.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
}
