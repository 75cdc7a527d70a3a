/*
 * A modal Swing dialog for configuring four print shortcuts, F1 to F4. Each shortcut gets a
 * printer type from a fixed three-item list and a copy count, both read from and written to the
 * application property store through ErpApplication.EProp. One instance is kept in a static field
 * while the dialog is open, and the windowClosed handler clears it, so the next getInstancia call
 * builds a fresh dialog that rereads the properties. Salvar writes all eight properties and then
 * disposes; Fechar, ESC or the window's close button dispose without writing anything.
 */
package info.valnodor.erp.util.impressao;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonSalvar;
import info.valnodor.erp.util.ErpUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigAtalhosImpressao extends JDialog {

    private static final Logger log = LoggerFactory.getLogger(ConfigAtalhosImpressao.class);

    /**
     * Shared instance returned by getInstancia. It stays non-null from creation until the
     * windowClosed event, so every path that disposes the dialog (Salvar, Fechar, ESC, close
     * button) ends by resetting it to null.
     */
    private static ConfigAtalhosImpressao configAtalhosImpressao;

    /**
     * Creates new form ConfigAtalhosImpressao
     */
    public ConfigAtalhosImpressao(java.awt.Dialog parent, boolean modal) {
        super(parent, modal);
        // This must run before the centering below. pack() at the end of initComponents is what
        // gives getWidth/getHeight their values; with a size of 0 the dialog's top-left corner,
        // not its middle, would land on the screen centre.
        initComponents();

        // The parent must be non-null, because getGraphicsConfiguration is called on it directly.
        // The bounds used are those of the screen the parent is on, so the dialog opens on that
        // screen.
        GraphicsConfiguration gc = parent.getGraphicsConfiguration();
        Rectangle bounds = gc.getBounds();
        // Centres the dialog on the screen's bounds. For example, bounds x=0, width=1920, and a
        // dialog width of 554 give x = 0 + (960 - 277) = 683. The y value is computed the same way
        // from height.
        super.setLocation(
                bounds.x + ((bounds.width / 2) - (super.getWidth() / 2)),
                (bounds.y + (bounds.height / 2)) - (super.getHeight() / 2));

        //Todos os componentes da janela escutam o teclado para que, ao pressionar ESC, a tela seja destruida.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach(c -> {
            // Each content-pane component gets its own listener because key events reach only the
            // focused component, so ESC works wherever focus is. It acts on release, not press.
            c.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        // Closes without saving. Disposal fires windowClosed, which clears the
                        // shared instance.
                        dispose();
                    }
                }

            });

        });
        
        // Loads the stored printer type for each key, with these literals as defaults. If the
        // stored string is not one of the three combo items, a non-editable JComboBox ignores
        // setSelectedItem and keeps its first item, "IMPRESSORA BOBINA". The saved value is the
        // item string itself, so renaming an item orphans existing stored values.
        jcbAtalhoF1.setSelectedItem(ErpApplication.EProp.prop().getString("impressora.atalho.f1", "IMPRESSORA BOBINA"));
        // The int is boxed to Integer, which is the type salvar later casts back from. The default
        // copy counts (F1 1, F2 2, F3 1, F4 2) match the initial values given to the spinner
        // models in initComponents.
        jcbAtalhoF1Copias.getModel().setValue(ErpApplication.EProp.prop().getInt("impressora.atalho.f1.copias", 1));
        jcbAtalhoF2.setSelectedItem(ErpApplication.EProp.prop().getString("impressora.atalho.f2", "IMPRESSORA BOBINA"));
        jcbAtalhoF2Copias.getModel().setValue(ErpApplication.EProp.prop().getInt("impressora.atalho.f2.copias", 2));
        jcbAtalhoF3.setSelectedItem(ErpApplication.EProp.prop().getString("impressora.atalho.f3", "IMPRESSORA A4"));
        jcbAtalhoF3Copias.getModel().setValue(ErpApplication.EProp.prop().getInt("impressora.atalho.f3.copias", 1));
        jcbAtalhoF4.setSelectedItem(ErpApplication.EProp.prop().getString("impressora.atalho.f4", "IMPRESSORA A4"));
        jcbAtalhoF4Copias.getModel().setValue(ErpApplication.EProp.prop().getInt("impressora.atalho.f4.copias", 2));

    }

    /**
     * Creates the dialog only when none is open, always as modal. While an instance exists, the
     * parent argument is ignored and the existing dialog, with whatever the user has changed but
     * not saved, is returned.
     */
    public static ConfigAtalhosImpressao getInstancia(JDialog parent) {
        if (configAtalhosImpressao == null) {
            configAtalhosImpressao = new ConfigAtalhosImpressao(parent, true);
        }
        return configAtalhosImpressao;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jcbAtalhoF1 = new JComboBox<>();
        jcbAtalhoF1Copias = new JSpinner();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jcbAtalhoF3 = new JComboBox<>();
        jcbAtalhoF3Copias = new JSpinner();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jcbAtalhoF2 = new JComboBox<>();
        jcbAtalhoF2Copias = new JSpinner();
        jLabel7 = new JLabel();
        jLabel8 = new JLabel();
        jcbAtalhoF4 = new JComboBox<>();
        jcbAtalhoF4Copias = new JSpinner();
        jPanel2 = new JPanel();
        jbSalvar = new ButtonSalvar();
        jbFechar = new ButtonFechar();

        // DISPOSE_ON_CLOSE makes the title-bar close button go through dispose, so windowClosed
        // still fires and resets the shared instance.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Configurações atalhos de impressão");
        setMinimumSize(new Dimension(554, 255));
        setResizable(false);
        // windowClosed fires only after dispose; hiding the dialog with setVisible(false) would
        // leave the shared instance set.
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        jLabel1.setText("Atalho F1:");

        // All four combos use the same three strings. The selected string is what salvar stores
        // verbatim under impressora.atalho.fN.
        jcbAtalhoF1.setModel(new DefaultComboBoxModel<>(new String[] { "IMPRESSORA BOBINA", "IMPRESSORA A4", "IMPRESSORA ETIQUETA" }));
        jcbAtalhoF1.setPreferredSize(new Dimension(76, 30));

        // SpinnerNumberModel(value, minimum, maximum, step): starts at 1, the arrows step by 1,
        // and the range is 1 to 99.
        jcbAtalhoF1Copias.setModel(new javax.swing.SpinnerNumberModel(1, 1, 99, 1));
        jcbAtalhoF1Copias.setPreferredSize(new java.awt.Dimension(68, 30));

        jLabel2.setText("n° copias:");

        jLabel3.setText("n° copias:");

        jLabel4.setText("Atalho F3:");

        jcbAtalhoF3.setModel(new DefaultComboBoxModel<>(new String[] { "IMPRESSORA BOBINA", "IMPRESSORA A4", "IMPRESSORA ETIQUETA" }));
        jcbAtalhoF3.setPreferredSize(new Dimension(76, 30));

        jcbAtalhoF3Copias.setModel(new javax.swing.SpinnerNumberModel(1, 1, 99, 1));
        jcbAtalhoF3Copias.setPreferredSize(new java.awt.Dimension(68, 30));

        jLabel5.setText("n° copias:");

        jLabel6.setText("Atalho F2:");

        jcbAtalhoF2.setModel(new DefaultComboBoxModel<>(new String[] { "IMPRESSORA BOBINA", "IMPRESSORA A4", "IMPRESSORA ETIQUETA" }));
        jcbAtalhoF2.setPreferredSize(new Dimension(76, 30));

        // F2 and F4 start at 2 copies, unlike F1 and F3. This mirrors the getInt defaults used in
        // the constructor.
        jcbAtalhoF2Copias.setModel(new javax.swing.SpinnerNumberModel(2, 1, 99, 1));
        jcbAtalhoF2Copias.setPreferredSize(new java.awt.Dimension(68, 30));

        jLabel7.setText("n° copias:");

        jLabel8.setText("Atalho F4:");

        jcbAtalhoF4.setModel(new DefaultComboBoxModel<>(new String[] { "IMPRESSORA BOBINA", "IMPRESSORA A4", "IMPRESSORA ETIQUETA" }));
        jcbAtalhoF4.setPreferredSize(new Dimension(76, 30));

        jcbAtalhoF4Copias.setModel(new javax.swing.SpinnerNumberModel(2, 1, 99, 1));
        jcbAtalhoF4Copias.setPreferredSize(new java.awt.Dimension(68, 30));

        // Two rows of shortcut groups: F1 and F2 on top, F3 and F4 below. Each group is a label
        // over a combo, beside a "n° copias" label over a spinner. In the addComponent calls, -2
        // is GroupLayout.PREFERRED_SIZE, -1 is DEFAULT_SIZE, and 32767 is Short.MAX_VALUE. So
        // combos are fixed at 175 px wide, and the only stretchable space is the gap between the
        // left and right groups.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jcbAtalhoF1, -2, 175, -2)
                            .addComponent(jLabel1))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel2)
                            .addComponent(jcbAtalhoF1Copias, -2, -1, -2))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 20, 32767)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jcbAtalhoF2, -2, 175, -2)
                            .addComponent(jLabel6))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel5)
                            .addComponent(jcbAtalhoF2Copias, -2, -1, -2)))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jcbAtalhoF3, -2, 175, -2)
                            .addComponent(jLabel4))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel3)
                            .addComponent(jcbAtalhoF3Copias, -2, -1, -2))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jcbAtalhoF4, -2, 175, -2)
                            .addComponent(jLabel8))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel7)
                            .addComponent(jcbAtalhoF4Copias, -2, -1, -2))))
                .addContainerGap())
        );
        // Vertically, each row aligns its labels and its input controls on shared baselines, with
        // an 18 px gap between the rows and a bottom gap of at least 43 px.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel1)
                            .addComponent(jLabel2))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jcbAtalhoF1, -2, -1, -2)
                            .addComponent(jcbAtalhoF1Copias, -2, -1, -2)))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel6)
                            .addComponent(jLabel5))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jcbAtalhoF2, -2, -1, -2)
                            .addComponent(jcbAtalhoF2Copias, -2, -1, -2))))
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel4)
                            .addComponent(jLabel3))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jcbAtalhoF3, -2, -1, -2)
                            .addComponent(jcbAtalhoF3Copias, -2, -1, -2)))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel8)
                            .addComponent(jLabel7))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jcbAtalhoF4, -2, -1, -2)
                            .addComponent(jcbAtalhoF4Copias, -2, -1, -2))))
                .addContainerGap(43, 32767))
        );

        // Form grid in the centre, button bar in the south, matching the content pane's default
        // BorderLayout.
        getContentPane().add(jPanel1, BorderLayout.CENTER);

        jPanel2.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
        // Only the 60 px height matters here; BorderLayout.SOUTH stretches the width to the
        // dialog's width.
        jPanel2.setPreferredSize(new Dimension(60, 60));
        jPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT, 6, 6));

        jbSalvar.setText("Salvar");
        // Both buttons only forward to private handlers. Saving logic lives in salvar, not in the
        // listener.
        jbSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbSalvarActionPerformed(evt);
            }
        });
        jPanel2.add(jbSalvar);

        jbFechar.setText("Fechar");
        jbFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });
        jPanel2.add(jbFechar);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        // Sets the dialog's size from the layouts, within the minimum size set above. The
        // constructor's centering depends on this size.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Clearing the static reference lets the next getInstancia call create a new dialog
     * initialised from the current properties.
     */
    private void formWindowClosed(WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        configAtalhosImpressao = null;
    }//GEN-LAST:event_formWindowClosed

    private void jbSalvarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbSalvarActionPerformed
        salvar();
    }//GEN-LAST:event_jbSalvarActionPerformed

    private void jbFecharActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbFecharActionPerformed
        dispose();
    }//GEN-LAST:event_jbFecharActionPerformed

    /**
     * Writes each shortcut's printer string and copy count, in order F1 to F4, under the same keys
     * the constructor reads. All eight properties are written even if unchanged, and the dialog
     * then closes.
     */
    private void salvar() {

        // getSelectedItem is non-null here, because the combo is non-editable and its model has
        // three items, one of which is always selected.
        String impressoraAtalhoF1 = jcbAtalhoF1.getSelectedItem().toString();
        ErpApplication.EProp.setProp("impressora.atalho.f1", impressoraAtalhoF1);
        // Unboxes the spinner's Object value through an int cast. This works because
        // SpinnerNumberModel built with int arguments holds Integer values; a model holding
        // another Number type would throw ClassCastException.
        int impressoraAtalhoF1Copias = (int) jcbAtalhoF1Copias.getModel().getValue();
        // The count is stored as decimal text, for example 3 becomes "3", which the constructor
        // reads back with getInt.
        ErpApplication.EProp.setProp("impressora.atalho.f1.copias", String.valueOf(impressoraAtalhoF1Copias));

        String impressoraAtalhoF2 = jcbAtalhoF2.getSelectedItem().toString();
        ErpApplication.EProp.setProp("impressora.atalho.f2", impressoraAtalhoF2);
        int impressoraAtalhoF2Copias = (int) jcbAtalhoF2Copias.getModel().getValue();
        ErpApplication.EProp.setProp("impressora.atalho.f2.copias", String.valueOf(impressoraAtalhoF2Copias));

        String impressoraAtalhoF3 = jcbAtalhoF3.getSelectedItem().toString();
        ErpApplication.EProp.setProp("impressora.atalho.f3", impressoraAtalhoF3);
        int impressoraAtalhoF3Copias = (int) jcbAtalhoF3Copias.getModel().getValue();
        ErpApplication.EProp.setProp("impressora.atalho.f3.copias", String.valueOf(impressoraAtalhoF3Copias));

        String impressoraAtalhoF4 = jcbAtalhoF4.getSelectedItem().toString();
        ErpApplication.EProp.setProp("impressora.atalho.f4", impressoraAtalhoF4);
        int impressoraAtalhoF4Copias = (int) jcbAtalhoF4Copias.getModel().getValue();
        ErpApplication.EProp.setProp("impressora.atalho.f4.copias", String.valueOf(impressoraAtalhoF4Copias));

        // Closes the dialog after saving; windowClosed then clears the shared instance.
        dispose();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private ButtonFechar jbFechar;
    private ButtonSalvar jbSalvar;
    /**
     * Printer-type combo for F1; its paired JSpinner below holds the F1 copy count, and the same
     * pairing repeats for F2 to F4.
     */
    private JComboBox<String> jcbAtalhoF1;
    private JSpinner jcbAtalhoF1Copias;
    private JComboBox<String> jcbAtalhoF2;
    private JSpinner jcbAtalhoF2Copias;
    private JComboBox<String> jcbAtalhoF3;
    private JSpinner jcbAtalhoF3Copias;
    private JComboBox<String> jcbAtalhoF4;
    private JSpinner jcbAtalhoF4Copias;
    // End of variables declaration//GEN-END:variables
}
