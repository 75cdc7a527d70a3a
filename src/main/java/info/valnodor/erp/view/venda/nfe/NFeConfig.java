/*
 * Shows a modal settings dialog for electronic invoice (NF-e) tax-base options, with seven
 * checkboxes tied to keys in the application property store. The constructor reads each key
 * through ErpApplication.EProp.prop() with a fixed default, and salvar writes every checkbox back
 * as the text "true" or "false" before closing. Callers get the dialog through getInstancia, which
 * keeps one instance until it is disposed. Closing fires windowClosed, which clears that instance,
 * so the next call builds a new dialog and reads the stored values again. Closing with the close
 * button or Escape does not save.
 */
package info.valnodor.erp.view.venda.nfe;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.EPanelRound;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonSalvar;
import info.valnodor.erp.components.util.DialogLayerUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.view.FrmPrincipal;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;

public class NFeConfig extends javax.swing.JDialog {

    /**
     * Cached dialog returned by getInstancia; it is non-null only from creation until the
     * window-closed event resets it.
     */
    private static NFeConfig instance;

    /**
     * Builds the dialog on first use with the main frame as owner and modal set to true, so it
     * blocks the whole application while shown. Later calls return the same object until it is
     * closed. Each close goes through formWindowClosed, so reopening after a close creates a new
     * dialog with freshly loaded values.
     */
    public static NFeConfig getInstancia() {
        if (instance == null) {
            FrmPrincipal parent = FrmPrincipal.getInstancia();
            instance = new NFeConfig(parent, true);
			DialogLayerUtil.registrar(parent, instance);
        }
        return instance;
    }

    /**
     * Public, so a caller can also build its own copy outside the cached instance; such a copy
     * still clears the static field when it closes. Modal true maps to APPLICATION_MODAL and false
     * to MODELESS.
     */
    public NFeConfig(Window parent, boolean modal) {
        super(parent);
        setModalityType(modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);

        initComponents();
        // Runs after initComponents, so it replaces the screen-centering done at the end of that
        // method with centering over the owner window.
        setLocationRelativeTo(parent);
        // A fully transparent window background lets the rounded corners of the panel show without
        // a rectangular fill. Java accepts a translucent background only on an undecorated window,
        // so setUndecorated in initComponents must run before this line.
        setBackground(new Color(0, 0, 0, 0));

        // Every component returned from the content pane gets its own listener, because key events
        // reach only the focused component. Releasing Escape on any of them disposes the dialog
        // without saving.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach(c
                -> c.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyReleased(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                            dispose();
                        }
                    }
                })
        );

        // These FlatLaf style classes only affect look: the footer, the rounded header and its
        // title text.
        this.jPanel2.putClientProperty("FlatLaf.styleClass", "surface-ground");
        this.jpCabecalho.putClientProperty("FlatLaf.styleClass", "primary rounded p-4-12");
        this.jlTitulo.putClientProperty("FlatLaf.styleClass", "primary-text");

        // Each checkbox is loaded from its property key, with a default when the key is missing.
        // Only the freight option defaults to true; the other six default to false. Each key here
        // must match the key written in salvar, or a saved value would never be read back.
        this.jcbDesabilitaBaseCalculoImposto.setSelected(
                ErpApplication.EProp.prop().getBoolean("nfe.desabilita.base.calculo.imposto", false));
        
        this.jcbIncluirAcrescimosICMS.setSelected(
                ErpApplication.EProp.prop().getBoolean("nfe.incluir.acrescimos.icms", false));

        // This read replaces the setSelected(true) made in initComponents, so the stored value
        // wins and true applies only when the key is absent.
        this.jcbIncluirFreteICMS.setSelected(
                ErpApplication.EProp.prop().getBoolean("nfe.incluir.frete.icms", true));

        this.jcbIncluirIPIICMS.setSelected(
                ErpApplication.EProp.prop().getBoolean("nfe.incluir.ipi.icms", false));

        this.jcbZeraBaseIPIAliquotaZero.setSelected(
                ErpApplication.EProp.prop().getBoolean("nfe.zera.base.ipi.aliquota.zero", false));

        this.jcbRemoverICMSBasePisCofins.setSelected(
                ErpApplication.EProp.prop().getBoolean("nfe.remover.icms.base.pis.cofins", false));

        this.jcbRemoverIcmsStBasePisCofins.setSelected(
                ErpApplication.EProp.prop().getBoolean("nfe.remover.icmsst.base.pis.cofins", false));
    }

    /**
     * Builds the component tree: a rounded panel with the title header at the top, the checkbox
     * grid in the center and the Salvar/Fechar bar at the bottom, then sizes the window with pack.
     */
    private void initComponents() {

        ePanelRound1 = new EPanelRound();
        jPanel2 = new javax.swing.JPanel();
        jbFechar1 = new ButtonFechar();
        jbSalvar = new ButtonSalvar();
        jPanel3 = new javax.swing.JPanel();
        jcbIncluirAcrescimosICMS = new javax.swing.JCheckBox();
        jcbDesabilitaBaseCalculoImposto = new javax.swing.JCheckBox();
        jcbIncluirFreteICMS = new javax.swing.JCheckBox();
        jcbZeraBaseIPIAliquotaZero = new javax.swing.JCheckBox();
        jcbRemoverICMSBasePisCofins = new javax.swing.JCheckBox();
        jcbIncluirIPIICMS = new javax.swing.JCheckBox();
        jcbRemoverIcmsStBasePisCofins = new javax.swing.JCheckBox();
        jpCabecalho = new javax.swing.JPanel();
        jlTitulo = new javax.swing.JLabel();

        // DISPOSE_ON_CLOSE makes a window close go through dispose, which fires windowClosed and
        // clears the cached instance.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Ordem Serviço - Configurar Padrões");
        // With no title bar there is no system close button; the dialog closes only through
        // Fechar, Salvar or Escape, which is why the Escape listener is needed.
        setUndecorated(true);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        ePanelRound1.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        ePanelRound1.setRoundBottomLeft(20);
        ePanelRound1.setRoundBottomRight(20);
        ePanelRound1.setLayout(new java.awt.BorderLayout());

        jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 12, 6, 12));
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

        // The footer places a stretchable gap (minimum 0, preferred 161) before the two buttons,
        // so Salvar and Fechar stay against the right edge when the dialog is wider.
        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addGap(0, 161, Short.MAX_VALUE)
                .addComponent(jbSalvar, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbFechar1, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jbFechar1, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbSalvar, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(0, 3, Short.MAX_VALUE))
        );

        ePanelRound1.add(jPanel2, java.awt.BorderLayout.PAGE_END);

        jPanel3.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12));

        jcbIncluirAcrescimosICMS.setText("Incluir acréscimos na base ICMS");
        jcbIncluirAcrescimosICMS.setPreferredSize(new java.awt.Dimension(204, 30));

        jcbDesabilitaBaseCalculoImposto.setText("Desabilitar base de cálculo automático para impostos (Devoluções)");
        jcbDesabilitaBaseCalculoImposto.setToolTipText("Opção somente para ICMS / ICMS ST");
        jcbDesabilitaBaseCalculoImposto.setPreferredSize(new java.awt.Dimension(180, 30));

        // Design-time initial state only; the constructor sets the real value from the property
        // store.
        jcbIncluirFreteICMS.setSelected(true);
        jcbIncluirFreteICMS.setText("Incluir Frete na base ICMS");
        jcbIncluirFreteICMS.setPreferredSize(new java.awt.Dimension(204, 30));

        jcbZeraBaseIPIAliquotaZero.setText("Zera base IPI com aliquota zerada");
        jcbZeraBaseIPIAliquotaZero.setPreferredSize(new java.awt.Dimension(161, 30));

        jcbRemoverICMSBasePisCofins.setText("Remover ICMS da base PIS/COFINS");
        jcbRemoverICMSBasePisCofins.setPreferredSize(new java.awt.Dimension(161, 30));

        jcbIncluirIPIICMS.setText("Incluir IPI na base ICMS");
        jcbIncluirIPIICMS.setPreferredSize(new java.awt.Dimension(204, 30));

        jcbRemoverIcmsStBasePisCofins.setText("Remover ICMS ST da base PIS/COFINS");
        jcbRemoverIcmsStBasePisCofins.setPreferredSize(new java.awt.Dimension(161, 30));

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // Horizontally, the checkboxes form two columns of three: ICMS inclusions (acréscimos,
        // frete, IPI) on the left, and the IPI zero-rate and PIS/COFINS removals on the right. The
        // long devolution option spans the full width on its own.
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jcbDesabilitaBaseCalculoImposto, javax.swing.GroupLayout.PREFERRED_SIZE, 390, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jcbIncluirAcrescimosICMS, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jcbIncluirFreteICMS, javax.swing.GroupLayout.PREFERRED_SIZE, 167, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jcbIncluirIPIICMS, javax.swing.GroupLayout.PREFERRED_SIZE, 167, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jcbRemoverIcmsStBasePisCofins, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jcbZeraBaseIPIAliquotaZero, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jcbRemoverICMSBasePisCofins, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addContainerGap(17, Short.MAX_VALUE))
        );
        // Vertically, the columns pair up row by row on a shared baseline: acréscimos with IPI
        // zero base, frete with ICMS removal, IPI with ICMS ST removal. The devolution option sits
        // on a final row.
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jcbIncluirAcrescimosICMS, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jcbZeraBaseIPIAliquotaZero, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jcbIncluirFreteICMS, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jcbRemoverICMSBasePisCofins, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jcbIncluirIPIICMS, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jcbRemoverIcmsStBasePisCofins, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jcbDesabilitaBaseCalculoImposto, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(15, Short.MAX_VALUE))
        );

        ePanelRound1.add(jPanel3, java.awt.BorderLayout.CENTER);

        jpCabecalho.setPreferredSize(new java.awt.Dimension(391, 40));
        jpCabecalho.setLayout(new java.awt.BorderLayout());

        jlTitulo.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jlTitulo.setText("Nota Fiscal Eletrônica - Configurar ");
        jlTitulo.setFont(new java.awt.Font("Segoe UI Semibold", 0, 16));
        jpCabecalho.add(jlTitulo, java.awt.BorderLayout.CENTER);

        ePanelRound1.add(jpCabecalho, java.awt.BorderLayout.NORTH);

        getContentPane().add(ePanelRound1, java.awt.BorderLayout.CENTER);

        // pack sizes the window from the preferred sizes above; the centering here is replaced by
        // the owner-relative centering in the constructor.
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Called for every close path, since each one calls dispose. Resetting the field lets
     * getInstancia build a new dialog instead of returning a disposed one.
     */
    private void formWindowClosed(java.awt.event.WindowEvent evt) {
        instance = null;
    }

    /**
     * Closes without writing anything, so checkbox changes made in this session are lost. The next
     * open shows the stored values again.
     */
    private void jbFechar1ActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    private void jbSalvarActionPerformed(java.awt.event.ActionEvent evt) {
        salvar();
    }

    /**
     * Writes all seven options as strings that the getBoolean reads in the constructor parse back.
     * For example, clearing the freight box stores "false" under nfe.incluir.frete.icms, so the
     * box starts unchecked next time even though its default is true.
     */
    private void salvar() {
        ErpApplication.EProp.setProp("nfe.desabilita.base.calculo.imposto", String.valueOf(this.jcbDesabilitaBaseCalculoImposto.isSelected()));
        ErpApplication.EProp.setProp("nfe.incluir.acrescimos.icms", String.valueOf(this.jcbIncluirAcrescimosICMS.isSelected()));
        ErpApplication.EProp.setProp("nfe.incluir.frete.icms", String.valueOf(this.jcbIncluirFreteICMS.isSelected()));
        ErpApplication.EProp.setProp("nfe.incluir.ipi.icms", String.valueOf(this.jcbIncluirIPIICMS.isSelected()));
        ErpApplication.EProp.setProp("nfe.zera.base.ipi.aliquota.zero", String.valueOf(this.jcbZeraBaseIPIAliquotaZero.isSelected()));
        ErpApplication.EProp.setProp("nfe.remover.icms.base.pis.cofins", String.valueOf(this.jcbRemoverICMSBasePisCofins.isSelected()));
        ErpApplication.EProp.setProp("nfe.remover.icmsst.base.pis.cofins", String.valueOf(this.jcbRemoverIcmsStBasePisCofins.isSelected()));
        // Closes only after all seven keys are written, which also triggers formWindowClosed and
        // drops the cached instance.
        dispose();
    }

    /**
     * Components created in initComponents. The seven checkboxes hold the only state the dialog
     * saves.
     */
    private EPanelRound ePanelRound1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private ButtonFechar jbFechar1;
    private ButtonSalvar jbSalvar;
    private javax.swing.JCheckBox jcbDesabilitaBaseCalculoImposto;
    private javax.swing.JCheckBox jcbIncluirAcrescimosICMS;
    private javax.swing.JCheckBox jcbIncluirFreteICMS;
    private javax.swing.JCheckBox jcbIncluirIPIICMS;
    private javax.swing.JCheckBox jcbRemoverICMSBasePisCofins;
    private javax.swing.JCheckBox jcbRemoverIcmsStBasePisCofins;
    private javax.swing.JCheckBox jcbZeraBaseIPIAliquotaZero;
    private javax.swing.JLabel jlTitulo;
    private javax.swing.JPanel jpCabecalho;
}
