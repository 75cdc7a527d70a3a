/*
 * Asks the user for a number of instalments in a small undecorated dialog and gives it back as an
 * Integer. monta builds it application-modal; get calls setVisible(true), which blocks until the
 * dialog is disposed, and then returns valorInformado. Enter on a component that received the key
 * listener, or the Ok button, runs obterValor, which closes the dialog only for a non-zero count.
 * Escape and the close button also dispose it, and the close button sets the count to zero first.
 */
package info.valnodor.erp.view.venda;

import info.valnodor.erp.components.EPanelRound;
import info.valnodor.erp.components.ETextField;
import info.valnodor.erp.components.button.ButtonFecharToolbarPrimary;
import info.valnodor.erp.components.button.ButtonPrimary;
import info.valnodor.erp.components.util.DialogLayerUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FocusAdapterUtil;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartPosParcelas extends javax.swing.JDialog {

    private static final Logger log = LoggerFactory.getLogger(SmartPosParcelas.class);
    /**
     * Count returned by get. Any non-zero value from obterValor closes the dialog at once, so
     * during one showing it holds 0 for as long as the dialog is open.
     */
    public Integer valorInformado = 0;


    /**
     * Always passes modal=true, so get waits for the user. The dialog is passed to
     * DialogLayerUtil.registrar with its parent before being returned.
     */
    public static SmartPosParcelas monta(Window parent) {
        SmartPosParcelas dialog = new SmartPosParcelas(parent, true);
        DialogLayerUtil.registrar(parent, dialog); // Camada/Layer
        return dialog;
    }

    /**
     * Blocks only when the dialog is modal, as from monta. A modeless one returns the current
     * value, 0 at first, immediately.
     */
    public Integer get() {
        setVisible(true);
        return valorInformado;
    }

    public SmartPosParcelas(Window parent, boolean modal) {
        super(parent);
        super.setModalityType((modal) ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);

        // Must come first. It makes the window undecorated, which the transparent background
        // needs, and packs it, which setLocationRelativeTo needs in order to centre it.
        initComponents();
        super.setLocationRelativeTo(parent);
        // Necessário para aplicar a transparência
        super.setBackground(new Color(0, 0, 0, 0));

        // Puts one Enter/Escape handler on each JComponent that ErpUtil.findComponents returns for
        // the content pane, so either key works whichever of them has focus.
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class).forEach(c -> {
            c.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                        obterValor();
                    }
                    // Escape disposes without assigning valorInformado. The field is still 0 at
                    // that point in a single showing, so the caller gets 0, as with the close
                    // button.
                    if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        dispose();
                    }
                }
            });
        });

        // Seleciona o conteúdo do campo ao ganhar foco (Mouse ou Teclado/TAB)
        FocusAdapterUtil.selectAllOnFocus(jtfQuantidadeSolicitada);
        // Aceita somente números, com no máximo 2 dígitos
        jtfQuantidadeSolicitada.somenteNumeros();
        jtfQuantidadeSolicitada.limitarTamanho(2);

        // Estilos do tema (light/dark)
        jPanel1.putClientProperty("FlatLaf.styleClass", "secondary");
        jpCabecalho.putClientProperty("FlatLaf.styleClass", "primary rounded p-4-12");
        jlTitulo.putClientProperty("FlatLaf.styleClass", "primary-text");

        // Foca no campo
        SwingUtilities.invokeLater(() -> jtfQuantidadeSolicitada.grabFocus());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new EPanelRound();
        jpCabecalho = new JPanel();
        jlTitulo = new JLabel();
        jbFechar = new ButtonFecharToolbarPrimary();
        jPanel3 = new JPanel();
        jtfQuantidadeSolicitada = new ETextField();
        jPanel4 = new JPanel();
        jbOk = new ButtonPrimary();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Only a minimum of 348x219 is set, so pack sizes the dialog from its content's preferred
        // sizes and never below that minimum.
        setTitle("Informe uma quantidade");
        setMinimumSize(new java.awt.Dimension(348, 219));
        setUndecorated(true);


        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        jPanel1.setRoundBottomLeft(20);
        jPanel1.setRoundBottomRight(20);
        jPanel1.setLayout(new java.awt.BorderLayout());

        jpCabecalho.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 10, 5, 10));
        jpCabecalho.setPreferredSize(new java.awt.Dimension(232, 50));
        jpCabecalho.setLayout(new java.awt.BorderLayout());

        jlTitulo.setFont(new java.awt.Font("Segoe UI Semibold", 0, 24)); // NOI18N
        jlTitulo.setText("Qtd. Parcelas");
        jlTitulo.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 8, 0, 0));
        jpCabecalho.add(jlTitulo, java.awt.BorderLayout.CENTER);

        jbFechar.setPreferredSize(new java.awt.Dimension(45, 40));
        jbFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });
        jpCabecalho.add(jbFechar, java.awt.BorderLayout.LINE_END);

        jPanel1.add(jpCabecalho, java.awt.BorderLayout.NORTH);

        jPanel3.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 15, 5, 15));
        jPanel3.setOpaque(false);

        jtfQuantidadeSolicitada.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        // Starts with the text "1", so if that reads as a non-zero count, Enter alone closes the
        // dialog.
        jtfQuantidadeSolicitada.setText("1");
        jtfQuantidadeSolicitada.setFont(new java.awt.Font("Segoe UI", 1, 48)); // NOI18N

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel3Layout.createSequentialGroup()
                                .addComponent(jtfQuantidadeSolicitada, javax.swing.GroupLayout.DEFAULT_SIZE, 262, Short.MAX_VALUE)
                                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel3Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jtfQuantidadeSolicitada, javax.swing.GroupLayout.DEFAULT_SIZE, 89, Short.MAX_VALUE)
                                .addContainerGap())
        );

        jPanel1.add(jPanel3, java.awt.BorderLayout.CENTER);

        jPanel4.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 12, 2, 12));
        jPanel4.setOpaque(false);
        jPanel4.setPreferredSize(new java.awt.Dimension(324, 50));

        jbOk.setText("Ok (Enter)");
        jbOk.setPreferredSize(new java.awt.Dimension(110, 35));
        jbOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbOkActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // The leading container gap of 158 can grow without limit, keeping jbOk at the right with
        // a normal gap after it.
        jPanel4Layout.setHorizontalGroup(
                jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel4Layout.createSequentialGroup()
                                .addContainerGap(158, Short.MAX_VALUE)
                                .addComponent(jbOk, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );
        // A fixed 4-pixel gap sits above jbOk and nothing below it.
        jPanel4Layout.setVerticalGroup(
                jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel4Layout.createSequentialGroup()
                                .addGap(4, 4, 4)
                                .addComponent(jbOk, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        jPanel1.add(jPanel4, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        pack();
    }

    private void jbOkActionPerformed(java.awt.event.ActionEvent evt) {
        obterValor();
    }

    /**
     * Sets the count to 0 before disposing, so get reports 0 when the user closes the dialog this
     * way.
     */
    private void jbFecharActionPerformed(java.awt.event.ActionEvent evt) {
        valorInformado = 0;
        dispose();
    }


    /**
     * Reached from the Ok button and from Enter. The != 0 test unboxes the Integer from
     * getInteger. A reading of 0 is stored and the dialog stays open; any other value, for example
     * 12, is stored and the dialog closes, so get returns 12.
     */
    public void obterValor() {
        valorInformado = jtfQuantidadeSolicitada.getInteger();
        if (valorInformado != 0) {
            dispose();
        }
    }
    // Variables declaration
    private EPanelRound jPanel1;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private ButtonFecharToolbarPrimary jbFechar;
    private ButtonPrimary jbOk;
    private javax.swing.JLabel jlTitulo;
    private javax.swing.JPanel jpCabecalho;
    /**
     * ETextField instead of a plain JTextField, because it supplies somenteNumeros, limitarTamanho
     * and getInteger.
     */
    private ETextField jtfQuantidadeSolicitada;
    // End of variables declaration
}
