/*
 * Shows a small undecorated dialog in which the user types a unit amount, and gives it back as a
 * BigDecimal. A caller builds it with monta, which makes it application-modal, and then calls get:
 * setVisible(true) blocks until the dialog is disposed, and get then returns valorInformado. Enter
 * on a component that received the key listener, or the Ok button, runs obterValor. obterValor
 * converts the text and closes the dialog only for an amount above zero. Escape and the close
 * button also dispose the dialog; the close button zeroes the value first.
 */
package info.valnodor.erp.view.venda;

import info.valnodor.erp.components.EPanelRound;
import info.valnodor.erp.components.button.ButtonFecharToolbarPrimary;
import info.valnodor.erp.components.button.ButtonPrimary;
import info.valnodor.erp.components.util.DialogLayerUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FocusAdapterUtil;
import info.valnodor.erp.util.FormatterUtil;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class FrmVlrUnitario extends javax.swing.JDialog {

    /**
     * Value read by get. It starts at zero and is written by obterValor, the close button and the
     * window-closed handler. It is public, so a caller holding the dialog can also read it
     * directly.
     */
    public BigDecimal valorInformado = BigDecimal.ZERO;


    /**
     * Always passes modal=true, which is what makes get wait for the user. The new dialog is given
     * to DialogLayerUtil.registrar together with its parent before being returned.
     */
    public static FrmVlrUnitario monta(Window parent) {
        FrmVlrUnitario dialog = new FrmVlrUnitario(parent, true);
        DialogLayerUtil.registrar(parent, dialog); // Camada/Layer
        return dialog;
    }

    /**
     * Blocks only on a modal dialog, such as one from monta. With a modeless one, setVisible
     * returns at once and the current value, zero at first, comes back before anything is typed.
     */
    public BigDecimal get() {
        setVisible(true);
        return valorInformado;
    }

    public FrmVlrUnitario(Window parent, boolean modal) {
        super(parent);
        super.setModalityType((modal) ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);

        // Must run first. It calls setUndecorated(true) and pack: setLocationRelativeTo needs the
        // packed size to centre the dialog, and a window background with alpha below 255 is only
        // allowed on an undecorated window.
        initComponents();
        super.setLocationRelativeTo(parent);
        // Necessário para aplicar a transparência
        super.setBackground(new Color(0, 0, 0, 0));

        // Gives each JComponent that ErpUtil.findComponents returns for the content pane the same
        // Enter/Escape handler, so the keys work whichever of them has focus. It uses keyReleased,
        // apart from the keyTyped character filter on the text field.
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class).forEach(c -> {
            c.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                        obterValor();
                    }
                    // Escape only disposes; unlike the close button, it assigns nothing to
                    // valorInformado here.
                    if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        dispose();
                    }
                }
            });
        });

        // Seleciona o conteúdo do campo ao ganhar foco (Mouse ou Teclado/TAB)
        FocusAdapterUtil.selectAllOnFocus(jtfVlrUnitarioPadrao);

        // Estilos do tema (light/dark)
        jPanel1.putClientProperty("FlatLaf.styleClass", "secondary");
        jpCabecalho.putClientProperty("FlatLaf.styleClass", "primary rounded p-4-12");
        jlTitulo.putClientProperty("FlatLaf.styleClass", "primary-text");

        // Foca no campo
        SwingUtilities.invokeLater(() -> jtfVlrUnitarioPadrao.grabFocus());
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
        jtfVlrUnitarioPadrao = new javax.swing.JTextField();
        jPanel4 = new JPanel();
        jbOk = new ButtonPrimary();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informe um Valor (R$)");
        // pack uses the preferred 311x204, and the equal minimum and maximum ask for that size to
        // stay fixed. The title is set even though an undecorated window shows no title bar.
        setMaximumSize(new java.awt.Dimension(311, 204));
        setMinimumSize(new java.awt.Dimension(311, 204));
        setUndecorated(true);
        setPreferredSize(new java.awt.Dimension(311, 204));
        // windowClosed is delivered after dispose, whichever of Enter, Ok, Escape or the close
        // button caused it.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        jPanel1.setRoundBottomLeft(20);
        jPanel1.setRoundBottomRight(20);
        jPanel1.setLayout(new java.awt.BorderLayout());

        jpCabecalho.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 10, 5, 10));
        jpCabecalho.setPreferredSize(new java.awt.Dimension(232, 50));
        jpCabecalho.setLayout(new java.awt.BorderLayout());

        jlTitulo.setFont(new java.awt.Font("Segoe UI Semibold", 0, 24)); // NOI18N
        jlTitulo.setText("Valor Unitário");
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

        jtfVlrUnitarioPadrao.setFont(new java.awt.Font("Segoe UI", 1, 48)); // NOI18N
        jtfVlrUnitarioPadrao.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        // The start text uses a comma as the decimal mark, the one separator the keyTyped filter
        // lets through.
        jtfVlrUnitarioPadrao.setText("0,00");
        jtfVlrUnitarioPadrao.setPreferredSize(new java.awt.Dimension(250, 60));
        jtfVlrUnitarioPadrao.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jtfVlrUnitarioPadraoKeyTyped(evt);
            }
        });

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jtfVlrUnitarioPadrao, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 273, Short.MAX_VALUE)
        );
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel3Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jtfVlrUnitarioPadrao, javax.swing.GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE)
                                .addContainerGap())
        );

        jPanel1.add(jPanel3, java.awt.BorderLayout.CENTER);

        jPanel4.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 15));
        jPanel4.setOpaque(false);
        jPanel4.setPreferredSize(new java.awt.Dimension(324, 40));

        jbOk.setText("Ok (Enter)");
        jbOk.setPreferredSize(new java.awt.Dimension(110, 35));
        jbOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbOkActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // A stretchable leading gap (minimum 0, preferred 177) pushes jbOk to the right edge of
        // jPanel4.
        jPanel4Layout.setHorizontalGroup(
                jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                                .addGap(0, 177, Short.MAX_VALUE)
                                .addComponent(jbOk, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        jPanel4Layout.setVerticalGroup(
                jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel4Layout.createSequentialGroup()
                                .addComponent(jbOk, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 3, Short.MAX_VALUE))
        );

        jPanel1.add(jPanel4, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Consuming a keyTyped event stops the field from inserting that character. Only the ten
     * digits and the comma pass, so typing 1, 2, '.', ',', 5 leaves "12,5"; points, minus signs
     * and letters are dropped.
     */
    private void jtfVlrUnitarioPadraoKeyTyped(java.awt.event.KeyEvent evt) {
        String caracteres = "0987654321,";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }

    /**
     * Sets the value back to zero whenever the closed event for this dialog arrives.
     */
    private void formWindowClosed(java.awt.event.WindowEvent evt) {
        valorInformado = BigDecimal.ZERO;
    }

    private void jbOkActionPerformed(java.awt.event.ActionEvent evt) {
        obterValor();
    }

    /**
     * Zeroes the value before disposing, so a caller of get receives zero after the user closes
     * the dialog this way.
     */
    private void jbFecharActionPerformed(java.awt.event.ActionEvent evt) {
        valorInformado = BigDecimal.ZERO;
        dispose();
    }
    /**
     * Reached from the Ok button and from Enter. The field text goes through
     * FormatterUtil.currency with the argument "4". BigDecimal.compareTo returns -1, 0 or 1, so
     * the test is true only for an amount strictly above zero. Zero or less is still stored, but
     * the dialog stays open for another try.
     */
    public void obterValor() {
        valorInformado = FormatterUtil.currency(jtfVlrUnitarioPadrao.getText(), "4");
        if (valorInformado.compareTo(BigDecimal.ZERO) == 1) {
            dispose();
        }
    }
    // Variables declaration
    private info.valnodor.erp.components.EPanelRound jPanel1;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private info.valnodor.erp.components.button.ButtonFecharToolbarPrimary jbFechar;
    private info.valnodor.erp.components.button.ButtonPrimary jbOk;
    private javax.swing.JLabel jlTitulo;
    private javax.swing.JPanel jpCabecalho;
    /**
     * The one input field; its text is what obterValor converts.
     */
    private javax.swing.JTextField jtfVlrUnitarioPadrao;
    // End of variables declaration
}
