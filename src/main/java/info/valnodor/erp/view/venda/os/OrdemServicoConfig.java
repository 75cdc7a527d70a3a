/*
 * A modal settings dialog that edits five defaults kept under the "os.padrao." property keys
 * through ErpApplication.EProp: situation, payment type, e-mail sending, printing and second-copy
 * printing. getInstancia lazily builds a single dialog owned by FrmPrincipal's instance and keeps
 * it in a static field, and closing the window clears that field. The constructor builds the form,
 * makes Escape close it, applies FlatLaf style classes, fills the enum combos and preselects each
 * combo from the stored properties. Saving writes the current selections back under the same keys
 * and disposes, which leads to the static reference being cleared.
 */
package info.valnodor.erp.view.venda.os;

import com.formdev.flatlaf.FlatClientProperties;
import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.EPanelRound;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonSalvar;
import info.valnodor.erp.components.util.DialogLayerUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.enums.EnviarViaEmailEnum;
import info.valnodor.erp.util.enums.ImprimirOrdemServicoEnum;
import info.valnodor.erp.view.FrmPrincipal;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Undecorated dialog with a transparent window background, so only the rounded panel is drawn; it
 * is reached through getInstancia rather than a fresh constructor call.
 */
public class OrdemServicoConfig extends JDialog {

    /**
     * Cached dialog returned by getInstancia; set back to null in formWindowClosed once the window
     * is disposed.
     */
    private static OrdemServicoConfig instance;

    /**
     * Returns the cached dialog, creating it on the first call or after the previous one was
     * closed, so each close-and-reopen yields a freshly built form that rereads the properties.
     */
    public static OrdemServicoConfig getInstancia() {
        if (instance == null) {
            FrmPrincipal parent = FrmPrincipal.getInstancia();
            instance = new OrdemServicoConfig(parent, true);

            // Hands the newly created dialog and its parent to DialogLayerUtil; this only happens
            // on creation, not on every call.
            DialogLayerUtil.registrar(parent, instance);
        }
        return instance;
    }

    /**
     * Creates new form OrdemServicoConfig
     */
    public OrdemServicoConfig(Window parent, boolean modal) {
        super(parent);
        // APPLICATION_MODAL blocks input to every other window of the application while shown;
        // getInstancia always passes true.
        super.setModalityType(modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
        // Must run first: every field used below (combos, panels, label) is created inside
        // initComponents, so touching them earlier would throw NullPointerException.
        initComponents();

        // Overrides the screen centering done at the end of initComponents, placing the packed
        // dialog over the parent instead.
        super.setLocationRelativeTo(parent);
        // Alpha 0 makes the window itself invisible so the rounded corners of ePanelRound1 show
        // through; this only works because initComponents already called setUndecorated(true), as
        // a decorated dialog throws on a non-opaque background.
        super.setBackground(new Color(0,0,0,0));

        // Attaches an Escape handler to every JComponent present in the content pane at this
        // point; key events go to the focused component, so covering all of them makes Escape work
        // wherever focus is, and components added later would lack it.
        ErpUtil.findComponents(super.getRootPane().getContentPane(), JComponent.class).forEach( c ->
            c.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        // Disposing closes the window like the close button, so formWindowClosed
                        // still runs and resets the cached instance.
                        dispose();
                    }
                }
            })
        );
        // FlatLaf style classes; the button strip gets the ground surface and the header the
        // primary rounded style with padding.
        jPanel2.putClientProperty(FlatClientProperties.STYLE_CLASS, "surface-ground");
        jpCabecalho.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary rounded p-4-12");

        jlTitulo.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary-text");

        // The combo starts with an empty model, since initComponents sets none; items are added in
        // getCodigo order, so the list order follows the codes rather than the enum declaration
        // order.
        Arrays.stream(EnviarViaEmailEnum.values())
                .sorted(Comparator.comparing(EnviarViaEmailEnum::getCodigo))
                .forEach(jcbEnviarViaEmail::addItem);

        // The property holds an enum constant name, the same form salvar writes with name(); a
        // stored string that is not a constant name makes valueOf throw IllegalArgumentException
        // and the constructor fails.
        String enviarEmail = ErpApplication.EProp.prop().getString("os.padrao.enviaremail", EnviarViaEmailEnum.ENVIAR_AO_FINALIZAR.name());
        jcbEnviarViaEmail.setSelectedItem(EnviarViaEmailEnum.valueOf(enviarEmail));

        // Same fill-and-sort pattern as the e-mail combo, using the print options.
        Arrays.stream(ImprimirOrdemServicoEnum.values())
                .sorted(Comparator.comparing(ImprimirOrdemServicoEnum::getCodigo))
                .forEach(jcbImprimirAoFinalizar::addItem);

        String imprimir = ErpApplication.EProp.prop().getString("os.padrao.imprimir", ImprimirOrdemServicoEnum.PREVISUALIZAR_AO_FINALIZAR.name());
        jcbImprimirAoFinalizar.setSelectedItem(ImprimirOrdemServicoEnum.valueOf(imprimir));

        // The same option list is added again to a second combo, so the two print settings are
        // chosen independently.
        Arrays.stream(ImprimirOrdemServicoEnum.values())
                .sorted(Comparator.comparing(ImprimirOrdemServicoEnum::getCodigo))
                .forEach(jcbImprimir2ViaAoFinalizar::addItem);

        // Defaults to DESABILITADO, so the second copy stays off until a value is saved.
        String imprimir2Via = ErpApplication.EProp.prop().getString("os.padrao.imprimirsegundavia", ImprimirOrdemServicoEnum.DESABILITADO.name());
        jcbImprimir2ViaAoFinalizar.setSelectedItem(ImprimirOrdemServicoEnum.valueOf(imprimir2Via));

        // Situation is a plain string matched against the fixed labels; for a non-editable
        // JComboBox, setSelectedItem with a value not in the list leaves the selection unchanged,
        // so an unknown value keeps index 2, "Realizada", from initComponents.
        String situacao = ErpApplication.EProp.prop().getString("os.padrao.situacao", "Realizada");
        jcbSituacao.setSelectedItem(situacao);

        // Same string matching; an unmatched stored value leaves the first item, "Pagamento à
        // vista", selected.
        String tipoPag = ErpApplication.EProp.prop().getString("os.padrao.tipopagamento", "Pagamento à vista");
        jcbTipoPag.setSelectedItem(tipoPag);

    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The content of this method is always regenerated by
     * the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {//GEN-BEGIN:initComponents
        ePanelRound1 = new EPanelRound();
        jPanel2 = new JPanel();
        jbFechar1 = new ButtonFechar();
        jbSalvar = new ButtonSalvar();
        jPanel3 = new JPanel();
        jLabel5 = new JLabel();
        jcbSituacao = new JComboBox<>();
        jcbTipoPag = new JComboBox<>();
        jLabel29 = new JLabel();
        jLabel6 = new JLabel();
        jcbEnviarViaEmail = new JComboBox<>();
        jcbImprimirAoFinalizar = new JComboBox<>();
        jLabel7 = new JLabel();
        jLabel8 = new JLabel();
        jcbImprimir2ViaAoFinalizar = new JComboBox<>();
        jpCabecalho = new JPanel();
        jlTitulo = new JLabel();

        // DISPOSE_ON_CLOSE is what makes windowClosed fire, which the instance reset depends on.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Ordem Serviço - Configurar Padrões");
        // Removing the native frame is required before the translucent background set in the
        // constructor.
        setUndecorated(true);
        // windowClosed fires once the window is disposed, after Escape, the close button or a
        // successful save.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        // Rounds only the bottom corners (radius 20) and keeps a 4 pixel inset around the three
        // stacked panels.
        ePanelRound1.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        ePanelRound1.setRoundBottomLeft(20);
        ePanelRound1.setRoundBottomRight(20);
        ePanelRound1.setLayout(new java.awt.BorderLayout());

        jPanel2.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jPanel2.setPreferredSize(new java.awt.Dimension(484, 50));

        jbFechar1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbFechar1ActionPerformed(evt);
            }
        });

        jbSalvar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbSalvarActionPerformed(evt);
            }
        });

        // A flexible leading gap of 0 to 255 pixels pushes the save and close buttons to the right
        // edge.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                                .addGap(0, 255, Short.MAX_VALUE)
                                .addComponent(jbSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jbFechar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jbFechar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jbSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(0, 3, Short.MAX_VALUE))
        );

        ePanelRound1.add(jPanel2, java.awt.BorderLayout.PAGE_END);

        jPanel3.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        jLabel5.setText("Situação:");

        // Index 2 selects "Realizada", the same value the constructor uses when no property is
        // stored.
        jcbSituacao.setModel(new DefaultComboBoxModel<>(new String[] { "Agendada", "Em manutenção", "Realizada", "Orçamento" }));
        jcbSituacao.setSelectedIndex(2);
        jcbSituacao.setPreferredSize(new java.awt.Dimension(120, 30));

        // No index is set, so the model's first entry, "Pagamento à vista", is selected by
        // default.
        jcbTipoPag.setModel(new DefaultComboBoxModel<>(new String[] { "Pagamento à vista", "Pagamento à prazo" }));
        jcbTipoPag.setPreferredSize(new java.awt.Dimension(160, 30));

        jLabel29.setText("Tipo de Pagamento:");

        jLabel6.setText("Enviar via e-mail:");

        jcbEnviarViaEmail.setPreferredSize(new java.awt.Dimension(120, 30));

        jcbImprimirAoFinalizar.setPreferredSize(new java.awt.Dimension(120, 30));

        jLabel7.setText("Imprimir após finalizar:");

        jLabel8.setText("Imprimir 2° via após finalizar:");

        jcbImprimir2ViaAoFinalizar.setPreferredSize(new java.awt.Dimension(120, 30));

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // Two rows: situation, payment type and e-mail on top, with the e-mail combo stretching to
        // fill the rest of the width; below, the two print combos at a fixed 264 pixels each.
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel3Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(jPanel3Layout.createSequentialGroup()
                                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabel5)
                                                        .addComponent(jcbSituacao, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabel29)
                                                        .addComponent(jcbTipoPag, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(jPanel3Layout.createSequentialGroup()
                                                                .addComponent(jLabel6)
                                                                .addContainerGap())
                                                        .addComponent(jcbEnviarViaEmail, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                        .addGroup(jPanel3Layout.createSequentialGroup()
                                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabel7)
                                                        .addComponent(jcbImprimirAoFinalizar, GroupLayout.PREFERRED_SIZE, 264, GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabel8)
                                                        .addComponent(jcbImprimir2ViaAoFinalizar, GroupLayout.PREFERRED_SIZE, 264, GroupLayout.PREFERRED_SIZE))
                                                .addGap(0, 0, Short.MAX_VALUE))))
        );
        // Vertically each label sits directly above its combo, with an unrelated-size gap between
        // the two rows.
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel3Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addGroup(jPanel3Layout.createSequentialGroup()
                                                .addComponent(jLabel6)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jcbEnviarViaEmail, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addGroup(jPanel3Layout.createSequentialGroup()
                                                        .addComponent(jLabel5)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(jcbSituacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                                                        .addComponent(jLabel29)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(jcbTipoPag, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addGroup(jPanel3Layout.createSequentialGroup()
                                                .addComponent(jLabel7)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jcbImprimirAoFinalizar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(jPanel3Layout.createSequentialGroup()
                                                .addComponent(jLabel8)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jcbImprimir2ViaAoFinalizar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap(12, Short.MAX_VALUE))
        );

        ePanelRound1.add(jPanel3, java.awt.BorderLayout.CENTER);

        jpCabecalho.setPreferredSize(new java.awt.Dimension(391, 40));
        jpCabecalho.setLayout(new java.awt.BorderLayout());

        jlTitulo.setFont(new java.awt.Font("Segoe UI Semibold", 0, 16));
        jlTitulo.setHorizontalAlignment(SwingConstants.CENTER);
        jlTitulo.setText("Ordem Serviço - Configurar Padrões");
        jpCabecalho.add(jlTitulo, java.awt.BorderLayout.CENTER);

        ePanelRound1.add(jpCabecalho, java.awt.BorderLayout.NORTH);

        getContentPane().add(ePanelRound1, java.awt.BorderLayout.CENTER);

        // Sizes the dialog to its contents, then centers it on screen; the constructor later moves
        // it over the parent.
        pack();
        setLocationRelativeTo(null);
    }//GEN-END:initComponents

    private void formWindowClosed(WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        // Clearing the cache makes the next getInstancia call build a new dialog instead of
        // returning a disposed one.
        instance = null;
    }//GEN-LAST:event_formWindowClosed

    private void jbFechar1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbFechar1ActionPerformed
        // Closes without saving; selections made since opening are discarded because the next open
        // rereads the properties.
        dispose();
    }//GEN-LAST:event_jbFechar1ActionPerformed

    private void jbSalvarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbSalvarActionPerformed
        salvar();
    }//GEN-LAST:event_jbSalvarActionPerformed

    // <editor-fold defaultstate="collapsed" desc="Variables declaration">
    private EPanelRound ePanelRound1;

    /**
     * The combo fields are static, so constructing another dialog replaces them and every
     * instance, including salvar, then works on the most recently built combos.
     */
    private static JComboBox<EnviarViaEmailEnum> jcbEnviarViaEmail;

    private static JComboBox<ImprimirOrdemServicoEnum> jcbImprimir2ViaAoFinalizar;

    private static JComboBox<ImprimirOrdemServicoEnum> jcbImprimirAoFinalizar;

    private static JComboBox<String> jcbSituacao;

    private static JComboBox<String> jcbTipoPag;
    private JLabel jLabel29;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private ButtonFechar jbFechar1;
    private ButtonSalvar jbSalvar;
    private JLabel jlTitulo;
    private JPanel jpCabecalho;
    // End of variables declaration//GEN-END:variables

    private void salvar() {
        // toString on the String item yields the visible label, exactly the text the constructor
        // later matches with setSelectedItem; requireNonNull throws NullPointerException if
        // nothing is selected.
        ErpApplication.EProp.setProp("os.padrao.situacao", Objects.requireNonNull(jcbSituacao.getSelectedItem()).toString());
        ErpApplication.EProp.setProp("os.padrao.tipopagamento", Objects.requireNonNull(jcbTipoPag.getSelectedItem()).toString());

        // The cast relies on the combo holding only enum constants; a null selection would throw
        // at name() below.
        EnviarViaEmailEnum enviarViaEmail = ((EnviarViaEmailEnum) jcbEnviarViaEmail.getSelectedItem());
        // name() stores the constant's identifier, which is what valueOf in the constructor
        // expects to read back.
        ErpApplication.EProp.setProp("os.padrao.enviaremail", enviarViaEmail.name());

        ImprimirOrdemServicoEnum imprimirAoFinalizar = ((ImprimirOrdemServicoEnum) jcbImprimirAoFinalizar.getSelectedItem());
        ErpApplication.EProp.setProp("os.padrao.imprimir", imprimirAoFinalizar.name());

        ImprimirOrdemServicoEnum imprimir2ViaAoFinalizar = ((ImprimirOrdemServicoEnum) jcbImprimir2ViaAoFinalizar.getSelectedItem());
        ErpApplication.EProp.setProp("os.padrao.imprimirsegundavia", imprimir2ViaAoFinalizar.name());

        // Reached only if every write succeeded; if one throws, the earlier keys have already been
        // passed to setProp and the dialog stays open.
        dispose();
    }
}
