/*
 * Provides a Swing internal frame for choosing an emission period, an account plan, a cost center
 * and a user, and turns those choices into a cash-entry summary report. getInstancia hands out one
 * shared frame, and closing the frame clears it so the next call builds a new one. The constructor
 * lays out the form, adds the Escape-to-close key handling, sets a period and fills the three
 * combos. The view button checks that a period is set and then calls relCaixaGeral. That method
 * queries entries and fills REP25.jasper on a SwingWorker, then opens the print dialog or an error
 * dialog back on the event thread.
 */
package info.valnodor.erp.view.relatorio;

import info.valnodor.erp.components.datetime.DatePicker;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.option.ToastLocation;
import info.valnodor.erp.controller.CaixaController;
import info.valnodor.erp.controller.CentroCustoController;
import info.valnodor.erp.controller.PlanoContaController;
import info.valnodor.erp.controller.UsuarioController;
import info.valnodor.erp.entity.Caixa;
import info.valnodor.erp.entity.CentroCusto;
import info.valnodor.erp.entity.PlanoConta;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.SwingWorker;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class REP25 extends javax.swing.JInternalFrame {

    private final static Logger log = LoggerFactory.getLogger("FrmRelatorioCaixaResumoLancamentos");
    /**
     * Holds the shared frame returned by getInstancia; formInternalFrameClosed sets it back to
     * null.
     */
    private static REP25 FrmRelatorioCaixa;
    private final CaixaController caixaController = new CaixaController();
    private final UsuarioController usuarioController = new UsuarioController();
    private final CentroCustoController centroCustoController = new CentroCustoController();
    private final PlanoContaController planoContaController = new PlanoContaController();
    private javax.swing.ButtonGroup buttonGroup;
    private DatePicker dpPeriodoEmissao;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private info.valnodor.erp.components.button.ButtonFechar jbFechar;
    private info.valnodor.erp.components.button.ButtonVisualizar jbVisualizar1;
    private javax.swing.JComboBox<CentroCusto> jcbCentrosCusto;
    private javax.swing.JComboBox<PlanoConta> jcbPlanosConta;
    private javax.swing.JComboBox<Usuario> jcbUsuarios;
    private javax.swing.JFormattedTextField jftfPeriodoEmissao;

    /**
     * Creates the frame on the first call and returns that same object on later calls, until it is
     * closed and the field is reset.
     */
    public static REP25 getInstancia() {
        if (REP25.FrmRelatorioCaixa == null) {
            REP25.FrmRelatorioCaixa = new REP25();
        }
        return REP25.FrmRelatorioCaixa;
    }

    public REP25() {
        initComponents();
        // This must run after initComponents, because only components that already exist get the
        // listener. Releasing Escape while any of them has focus disposes the frame, which also
        // clears the shared instance through the close listener.
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class).forEach(c -> c.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    dispose();
                }
            }
        }));
        // Sets a period before the combos are loaded, so the view button's date check has a
        // selection to find.
        dpPeriodoEmissao.selectCurrentMonth();
        this.getUsuarios();
        this.getPlanosConta();
        this.getCentrosCusto();
    }

    /**
     * Refills the user combo with the current company's users and selects the logged-in user. The
     * map step adds every user because forEach consumes the whole stream. The filter then passes
     * only the user whose id matches, and that user becomes selected. The ids are compared with
     * longValue because == on two Long objects would compare references. If no user matches, the
     * combo's default model keeps the first added user selected. An empty list leaves no selection
     * at all.
     */
    private void getUsuarios() {
        this.jcbUsuarios.removeAllItems();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
        List<Usuario> usuarios = usuarioController.getAll(FrmPrincipal.getEmpresaAtual().getId());
        usuarios.stream().map((u) -> {
            this.jcbUsuarios.addItem(u);
            return u;
        }).filter((u) -> (u.getId().longValue() == usuarioAtual.getId().longValue())).forEach((u) -> {
            this.jcbUsuarios.setSelectedItem(u);
        });
    }

    /**
     * Puts PlanoConta.empty() first, so it is the default selection. In relCaixaGeral a selected
     * plan with id 0 adds no pPlanoConta parameter.
     */
    private void getPlanosConta() {
        this.jcbPlanosConta.removeAllItems();
        List<PlanoConta> planosConta = planoContaController.getAll();
        jcbPlanosConta.addItem(PlanoConta.empty());
        planosConta.forEach((p) -> {
            this.jcbPlanosConta.addItem(p);
        });
    }

    /**
     * Works like getPlanosConta: CentroCusto.empty() comes first and is selected by default, and
     * an id of 0 adds no pCentroCusto parameter.
     */
    private void getCentrosCusto() {
        this.jcbCentrosCusto.removeAllItems();
        List<CentroCusto> centrosCusto = centroCustoController.getAll();
        jcbCentrosCusto.addItem(CentroCusto.empty());
        centrosCusto.forEach((p) -> {
            this.jcbCentrosCusto.addItem(p);
        });
    }

    /**
     * Stacks the period field and the three combos in jPanel3 at the center, with the view and
     * close buttons in jPanel2 at the bottom.
     */
    private void initComponents() {

        buttonGroup = new javax.swing.ButtonGroup();
        dpPeriodoEmissao = new info.valnodor.erp.components.datetime.DatePicker();
        jPanel3 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jcbUsuarios = new javax.swing.JComboBox<>();
        jcbPlanosConta = new javax.swing.JComboBox<>();
        jLabel3 = new javax.swing.JLabel();
        jcbCentrosCusto = new javax.swing.JComboBox<>();
        jLabel5 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        jftfPeriodoEmissao = new javax.swing.JFormattedTextField();
        jPanel2 = new javax.swing.JPanel();
        jbVisualizar1 = new info.valnodor.erp.components.button.ButtonVisualizar();
        jbFechar = new info.valnodor.erp.components.button.ButtonFechar();

        // Between-date mode gives the picker a start date and an end date, which relCaixaGeral
        // later reads as dataInicio and dataFim.
        dpPeriodoEmissao.setDateSelectionMode(DatePicker.DateSelectionMode.BETWEEN_DATE_SELECTED);
        // The picker is never added to a panel itself; it works through the formatted text field
        // set as its editor.
        dpPeriodoEmissao.setEditor(jftfPeriodoEmissao);
        dpPeriodoEmissao.setUsePanelOption(true);

        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        setTitle("Resumo Lançamentos");
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        setMinimumSize(new java.awt.Dimension(350, 371));
        setNormalBounds(new java.awt.Rectangle(0, 0, 0, 0));
        setPreferredSize(new java.awt.Dimension(350, 371));
        // Of all these callbacks, only internalFrameClosed does anything.
        addInternalFrameListener(new javax.swing.event.InternalFrameListener() {
            public void internalFrameActivated(javax.swing.event.InternalFrameEvent evt) {
            }

            public void internalFrameClosed(javax.swing.event.InternalFrameEvent evt) {
                formInternalFrameClosed(evt);
            }

            public void internalFrameClosing(javax.swing.event.InternalFrameEvent evt) {
            }

            public void internalFrameDeactivated(javax.swing.event.InternalFrameEvent evt) {
            }

            public void internalFrameDeiconified(javax.swing.event.InternalFrameEvent evt) {
            }

            public void internalFrameIconified(javax.swing.event.InternalFrameEvent evt) {
            }

            public void internalFrameOpened(javax.swing.event.InternalFrameEvent evt) {
            }
        });

        jPanel3.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12));

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel2.setText("Usuário:");

        jcbUsuarios.setPreferredSize(new java.awt.Dimension(49, 30));

        jcbPlanosConta.setPreferredSize(new java.awt.Dimension(49, 30));

        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel3.setText("Plano de Conta:");

        jcbCentrosCusto.setPreferredSize(new java.awt.Dimension(49, 30));

        jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel5.setText("Centro de Custo:");

        jLabel7.setText("Periodo Data de Emissão:");

        jftfPeriodoEmissao.setPreferredSize(new java.awt.Dimension(200, 30));

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // The combos stretch to the panel width. The labels and the date field stay at their
        // preferred width, followed by a trailing gap that can shrink to 0.
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(jcbPlanosConta, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jcbCentrosCusto, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jcbUsuarios, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(jPanel3Layout.createSequentialGroup()
                                        .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                .addComponent(jLabel3)
                                                .addComponent(jLabel5)
                                                .addComponent(jLabel2)
                                                .addComponent(jftfPeriodoEmissao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jLabel7))
                                        .addGap(0, 314, Short.MAX_VALUE)))
                        .addContainerGap())
        );
        // From top to bottom: period label and field, account plan, cost center, user.
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel7)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jftfPeriodoEmissao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel3)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbPlanosConta, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel5)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbCentrosCusto, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbUsuarios, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(11, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel3, java.awt.BorderLayout.CENTER);

        // The color comes from the look-and-feel key "Panel.bottom". If that key holds no Color,
        // getColor returns null and the panel falls back to its parent's background.
        jPanel2.setBackground(javax.swing.UIManager.getDefaults().getColor("Panel.bottom"));
        jPanel2.setPreferredSize(new java.awt.Dimension(266, 50));
        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 12, 8));

        jbVisualizar1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbVisualizar1ActionPerformed(evt);
            }
        });
        jPanel2.add(jbVisualizar1);

        jbFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });
        jPanel2.add(jbFechar);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        // Sizes the frame from the preferred sizes set above, including 350 by 371 for the frame
        // itself.
        pack();
    }

    // <editor-fold defaultstate="collapsed" desc="Eventos" >
    private void formInternalFrameClosed(javax.swing.event.InternalFrameEvent evt) {
        // Without this reset, getInstancia would keep returning the disposed frame.
        REP25.FrmRelatorioCaixa = null;
    }

    private void jbFecharActionPerformed(java.awt.event.ActionEvent evt) {
        // dispose fires internalFrameClosed, so closing through this button also clears the shared
        // instance.
        dispose();
    }

    private void jbVisualizar1ActionPerformed(java.awt.event.ActionEvent evt) {
        // Stops here with a warning toast and starts no worker when the picker reports no selected
        // period.
        if (!this.dpPeriodoEmissao.isDateSelected()) {
            Toast.show(this, Toast.Type.WARNING, "Selecione um periodo para continuar!", ToastLocation.TOP_CENTER);
            return;
        }
        this.relCaixaGeral();
    }
    // </editor-fold>

    public void relCaixaGeral() {
        // The progress window is shown and the button disabled here, on the event thread, so a
        // second click cannot start another report; done() enables it again.
        FrmStatusProgress progress = FrmStatusProgress.get();
        progress.setMensagem("Gerando relatório, aguarde...");
        progress.setVisible(true);
        jbVisualizar1.setEnabled(false);
        // The worker returns the filled report, and the String type carries the progress messages
        // passed from publish to process.
        SwingWorker<JasperPrint, String> worker = new SwingWorker<JasperPrint, String>() {
            // The dates and the selections are read when the worker is created, on the event
            // thread, and are used both for the query and as report parameters.
            String dataInicio = dpPeriodoEmissao.getSelectedDateStartAsStringOrEmpty();
            String dataFim = dpPeriodoEmissao.getSelectedDateFinalAsStringOrEmpty();
            PlanoConta planoConta = (PlanoConta) jcbPlanosConta.getSelectedItem();
            CentroCusto centroCusto = (CentroCusto) jcbCentrosCusto.getSelectedItem();
            Usuario usuario = (Usuario) jcbUsuarios.getSelectedItem();

            @Override
            protected JasperPrint doInBackground() throws Exception {
                publish("Obtendo lançamentos do periodo, aguarde...");
                // The empty plan and cost-center entries are real objects, so the controller
                // receives present Optionals for them, not Optional.empty().
                List<Caixa> lancamentos = caixaController.getCaixa(usuario, dataInicio, dataFim, Optional.ofNullable(planoConta), Optional.ofNullable(centroCusto));
                // Report fields are read as bean properties of each Caixa in the list.
                JRDataSource dataSource = new JRBeanCollectionDataSource(lancamentos);
                // The keys must match the parameter names in REP25.jasper. A plan or cost center
                // set to its empty entry leaves its key out of the map.
                HashMap param = new HashMap();
                param.put("pDataInicial", dataInicio);
                param.put("pDataFinal", dataFim);
                // A null user from an empty combo throws here at the latest, and the exception
                // reaches the catch block of done().
                param.put("pUsuario", usuario.getId() + " - " + usuario.getNome());
                // An id of 0 marks the empty entry that getPlanosConta adds first.
                if (planoConta.getId() != 0L) {
                    param.put("pPlanoConta", planoConta.getId() + " - " + planoConta.getDescricao());
                }
                if (centroCusto.getId() != 0L) {
                    param.put("pCentroCusto", centroCusto.getId() + " - " + centroCusto.getDescricao());
                }
                publish("Gerando impressão na tela, aguarde...");
                // The report is loaded and filled here, off the event thread, so the window stays
                // responsive during long fills.
                return JasperFillManager.fillReport(JasperUtil.loadReport("REP25.jasper"), param, dataSource);
            }

            @Override
            protected void process(List<String> mensagens) {
                // Several published messages can arrive in one call. Only the newest is shown, so
                // if both publish calls are batched, the label reads "Gerando impressão na tela,
                // aguarde...".
                progress.setMensagem(mensagens.get(mensagens.size() - 1));
            }

            // done runs on the event thread, so it can close the progress window and change the
            // button directly.
            @Override
            protected void done() {
                try {
                    // get returns the filled report or throws an ExecutionException that wraps
                    // whatever doInBackground threw.
                    JasperPrint jpPrint = get();
                    // Both branches close the progress window and enable the button again, so a
                    // failed report never leaves the form locked.
                    progress.dispose();
                    jbVisualizar1.setEnabled(true);
                    // The filled report goes to PrinterService.dialog, titled "Resumo Lançamentos
                    // de Caixa".
                    PrinterService.dialog(jpPrint, "Resumo Lançamentos de Caixa");
                } catch (Exception ex) {
                    progress.dispose();
                    jbVisualizar1.setEnabled(true);
                    // Shows the failure, including a null user or a report error, under the title
                    // "Problemas ao gerar relatório".
                    DialogException.open("Problemas ao gerar relatório", ex).get();
                }
            }
        };
        // execute schedules doInBackground on a worker thread and returns at once; the rest
        // happens in process and done.
        worker.execute();
    }

}
