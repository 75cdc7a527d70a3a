/*
 * Runs a cash-flow report window in Swing: the user picks an emission period, a report type, an
 * optional analytic flag and a user, and the chosen JasperReports report is filled and handed to
 * PrinterService for preview. getInstancia keeps one shared frame, and the close handler clears it
 * so the next call builds a new one. The Visualizar handler checks that a period is selected, then
 * dispatches on the type combo's index to one of three report methods. Each report runs in a
 * ToastPromise or SwingWorker, disables Visualizar while it works, and enables it again on success
 * or failure. The database-backed reports open a connection per run, while relCaixaGeral builds a
 * running balance in memory, starting from the opening balance computed by getSaldoInicial.
 */
package info.valnodor.erp.view.relatorio;

import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonVisualizar;
import info.valnodor.erp.components.datetime.DatePicker;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.ToastPromise;
import info.valnodor.erp.components.modal.toast.option.ToastLocation;
import info.valnodor.erp.controller.CaixaController;
import info.valnodor.erp.controller.UsuarioController;
import info.valnodor.erp.entity.Caixa;
import info.valnodor.erp.entity.CaixaHistorico;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.enums.CaixaUtil;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.sql.Connection;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class REP01 extends JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger(REP01.class);

    /**
     * Shared frame instance, created by getInstancia and set back to null by
     * formInternalFrameClosed, so a disposed frame is not handed out again.
     */
    private static REP01 FrmRelatorioCaixa;

    /**
     * Controllers
     */
    private final CaixaController caixaController = new CaixaController();
    /**
     * caixaController serves relCaixaGeral and getSaldoInicial, and usuarioController fills the
     * user combo in getUsuarios.
     */
    private final UsuarioController usuarioController = new UsuarioController();

    /**
     * Componentes
     */
    private ButtonGroup buttonGroup;
    /**
     * Set to range selection with jftfPeriodoEmissao as its editor in initComponents, and its
     * start and end dates become the pDataInicial and pDataFinal report parameters.
     */
    private DatePicker dpPeriodoEmissao;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel6;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private ButtonFechar jbFechar;
    private ButtonVisualizar jbVisualizar;
    private JCheckBox jcbAnalitico;
    /**
     * Item order must stay in step with the switch in jbVisualizarActionPerformed, because
     * dispatch is by index and not by text.
     */
    private JComboBox<String> jcbTipo;
    /**
     * Read only by getSaldoInicial, so it affects the general report's opening balance and none of
     * the three reports reached from the button.
     */
    private JComboBox<Usuario> jcbUsuarios;
    private JFormattedTextField jftfPeriodoEmissao;

    /**
     * Builds the frame on the first call and returns that same object on later calls until it is
     * closed, because closing nulls the field.
     */
    public static REP01 getInstancia() {
        if (FrmRelatorioCaixa == null) {
            FrmRelatorioCaixa = new REP01();
        }
        return FrmRelatorioCaixa;
    }

    /** Creates new form REP01 */
    public REP01() {
        // The components have to exist before the loop below attaches listeners to them and before
        // the date picker and user combo are filled.
        this.initComponents();
        // Adiciona atributo para fechar componente
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> c.addKeyListener(
                        new KeyAdapter() {
                            @Override
                            public void keyReleased(KeyEvent evt) {
                                // Escape checked on key release in any component of the content
                                // pane disposes the frame, and dispose fires internalFrameClosed,
                                // which also clears the shared instance.
                                if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                                    REP01.this.dispose();
                                }
                            }
                        }
                ));
        // Preselects the current month so the window opens with a default period already set.
        this.dpPeriodoEmissao.selectCurrentMonth();
        this.getUsuarios();
    }

    /**
     * Clears the user combo and refills it with every user of the current company, then selects
     * the logged-in user. The stream is lazy, so map adds each user as forEach pulls it through,
     * and because the filter comes after map, every user is added whether or not it matches. Ids
     * are compared with longValue, so boxed values match by number and not by identity. If no id
     * matches, the combo keeps its default selection, which is the first item added to the emptied
     * model.
     */
    private void getUsuarios() {
        this.jcbUsuarios.removeAllItems();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
        List<Usuario> usuarios = this.usuarioController.getAll(FrmPrincipal.getEmpresaAtual().getId());
        usuarios.stream()
                .map(u -> {
                    this.jcbUsuarios.addItem(u);
                    return u;
                })
                .filter(u -> u.getId().longValue() == usuarioAtual.getId().longValue())
                .forEach(u -> this.jcbUsuarios.setSelectedItem(u));
    }

    private void initComponents() {
        this.buttonGroup = new ButtonGroup();
        this.dpPeriodoEmissao = new DatePicker();
        this.jPanel3 = new JPanel();
        this.jcbTipo = new JComboBox<>();
        this.jLabel1 = new JLabel();
        this.jLabel2 = new JLabel();
        this.jcbUsuarios = new JComboBox<>();
        this.jLabel6 = new JLabel();
        this.jftfPeriodoEmissao = new JFormattedTextField();
        this.jcbAnalitico = new JCheckBox();
        this.jPanel2 = new JPanel();
        this.jbVisualizar = new ButtonVisualizar();
        this.jbFechar = new ButtonFechar();

        // Range mode is what lets getSelectedDateRangeAsString return a two-element array, with
        // index 0 as the start and index 1 as the end, which the report methods read.
        this.dpPeriodoEmissao.setDateSelectionMode(DatePicker.DateSelectionMode.BETWEEN_DATE_SELECTED);
        this.dpPeriodoEmissao.setEditor(this.jftfPeriodoEmissao);
        this.dpPeriodoEmissao.setUsePanelOption(true);

        this.setClosable(true);
        this.setIconifiable(true);
        this.setResizable(true);
        this.setTitle("Fluxo de Caixa");
        // The icon is loaded from the classpath, so a missing /icons/icon.png makes getResource
        // return null and the ImageIcon constructor fail while the frame is being built.
        this.setFrameIcon(new ImageIcon(this.getClass().getResource("/icons/icon.png"))); // NOI18N
        this.setMinimumSize(new Dimension(325, 324));
        this.setNormalBounds(new Rectangle(0, 0, 0, 0));
        this.setPreferredSize(new Dimension(325, 324));
        // Only the closed event does anything, and it is needed to reset the shared instance.
        this.addInternalFrameListener(new InternalFrameListener() {
            @Override
            public void internalFrameActivated(InternalFrameEvent evt) {
            }

            @Override
            public void internalFrameClosed(InternalFrameEvent evt) {
                REP01.this.formInternalFrameClosed(evt);
            }

            @Override
            public void internalFrameClosing(InternalFrameEvent evt) {
            }

            @Override
            public void internalFrameDeactivated(InternalFrameEvent evt) {
            }

            @Override
            public void internalFrameDeiconified(InternalFrameEvent evt) {
            }

            @Override
            public void internalFrameIconified(InternalFrameEvent evt) {
            }

            @Override
            public void internalFrameOpened(InternalFrameEvent evt) {
            }
        });

        this.jPanel3.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        this.jcbTipo.setModel(new DefaultComboBoxModel<>(
                new String[]{"Histórico de Caixa", "Lançamentos por Plano de Conta", "Lançamentos por Centro de Custo"}
        ));
        // Index 2 preselects "Lançamentos por Centro de Custo", so that report runs if the user
        // does not change the type.
        this.jcbTipo.setSelectedIndex(2);
        this.jcbTipo.setFocusable(false);
        this.jcbTipo.setPreferredSize(new Dimension(217, 30));

        this.jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
        this.jLabel1.setText("Tipo de Relatório:");

        this.jLabel2.setHorizontalAlignment(SwingConstants.LEFT);
        this.jLabel2.setText("Usuário:");

        this.jcbUsuarios.setPreferredSize(new Dimension(49, 30));

        this.jLabel6.setHorizontalAlignment(SwingConstants.LEFT);
        this.jLabel6.setText("Periodo Data de Emissão:");

        this.jftfPeriodoEmissao.setPreferredSize(new Dimension(200, 30));

        this.jcbAnalitico.setText("Analitico");

        // The vertical order is period label, then date field beside the analytic checkbox, then
        // type label and combo, then user label and combo. Only the plano conta report reads the
        // checkbox.
        GroupLayout jPanel3Layout = new GroupLayout(this.jPanel3);
        this.jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel3Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(this.jcbUsuarios, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(this.jcbTipo, 0, 319, Short.MAX_VALUE)
                                        .addGroup(jPanel3Layout.createSequentialGroup()
                                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(this.jLabel2)
                                                        .addComponent(this.jLabel6)
                                                        .addComponent(this.jLabel1, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                                )
                                                .addGap(0, 0, Short.MAX_VALUE)
                                        )
                                        .addGroup(jPanel3Layout.createSequentialGroup()
                                                .addComponent(this.jftfPeriodoEmissao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(this.jcbAnalitico, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        )
                                )
                                .addContainerGap()
                        )
        );
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(this.jLabel6)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(this.jftfPeriodoEmissao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(this.jcbAnalitico, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                )
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(this.jLabel1)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(this.jcbTipo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(this.jLabel2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(this.jcbUsuarios, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(22, Short.MAX_VALUE)
                        )
        );

        this.getContentPane().add(this.jPanel3, BorderLayout.CENTER);

        // If the look and feel has no "Panel.bottom" color, getColor returns null and the panel
        // falls back to its inherited background.
        this.jPanel2.setBackground(UIManager.getColor("Panel.bottom"));
        this.jPanel2.setPreferredSize(new Dimension(266, 50));
        this.jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 12, 8));

        this.jbVisualizar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                REP01.this.jbVisualizarActionPerformed(evt);
            }
        });
        this.jPanel2.add(this.jbVisualizar);

        this.jbFechar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                REP01.this.jbFecharActionPerformed(evt);
            }
        });
        this.jPanel2.add(this.jbFechar);

        this.getContentPane().add(this.jPanel2, BorderLayout.SOUTH);

        // pack sizes the frame from the preferred sizes, which is the 325x324 set above.
        this.pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Clearing the field here is what makes getInstancia build a fresh frame after any kind of
     * close, whether by the X button, Fechar or Escape.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        FrmRelatorioCaixa = null;
    }//GEN-LAST:event_formInternalFrameClosed

    private void jbVisualizarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbVisualizarActionPerformed
        // This guard is the only date check, because the report methods themselves do not check
        // for a selected period.
        if (!this.dpPeriodoEmissao.isDateSelected()) {
            Toast.show(this, Toast.Type.WARNING, "Selecione um periodo para continuar!", ToastLocation.TOP_CENTER);
            return;
        }
        // Exibir relatório
        switch (this.jcbTipo.getSelectedIndex()) {
            // Histórico de caixa
            case 0:
                this.relHistoricoCaixa();
                break;
            // The switch has no default branch, so an index outside 0 to 2 does nothing, and only
            // three items exist.
            case 1:
                this.relCaixaPlanoConta();
                break;
            case 2:
                this.relCaixaCentroCusto();
                break;
        }
    }//GEN-LAST:event_jbVisualizarActionPerformed

    private void jbFecharActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbFecharActionPerformed
        this.dispose();
    }//GEN-LAST:event_jbFecharActionPerformed

    /**
     * Fills REP01_HISTORICO straight from the database inside a ToastPromise, whose callback turns
     * the promise toast into a success or error message. The connection stays open until the try
     * block ends, and that includes the PrinterService.dialog call.
     */
    public void relHistoricoCaixa() {
        this.jbVisualizar.setEnabled(false);
        Toast.showPromise("Gerando relatório REP01, aguarde...", new ToastPromise("REP01") {
            @Override
            public void execute(PromiseCallback callback) {
                Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
                try (Connection conn = Database.get()) {
                    // Obtem periodo
                    String[] periodo = REP01.this.dpPeriodoEmissao.getSelectedDateRangeAsString();
                    // Keys must match the parameter names declared in the compiled report, and the
                    // dates are passed as the strings the date picker produces, not as date
                    // objects.
                    HashMap param = new HashMap<>();
                    param.put("pEmpresa", empresaAtual.getId());
                    param.put("pDataInicial", periodo[0]);
                    param.put("pDataFinal", periodo[1]);
                    // Gerar Relatório
                    JasperPrint jpPrint = JasperFillManager.fillReport(
                            this.getClass().getResourceAsStream("/JasperReports/Reports/REP01_HISTORICO.jasper"),
                            param,
                            conn
                    );
                    // Success is reported and the button enabled before the preview opens, so an
                    // exception thrown by the dialog still reaches the catch and reports an error
                    // after the success message.
                    callback.done(Toast.Type.SUCCESS, "Relatório REP01 gerado com sucesso!");
                    REP01.this.jbVisualizar.setEnabled(true);
                    PrinterService.dialog(jpPrint, "Histórico de Caixa");
                } catch (Exception ex) {
                    // The stack trace goes to the log and the user sees only a short toast, and
                    // the button is enabled again so the report can be retried.
                    REP01.log.error("Problemas ao gerar relatório REP01", ex);
                    callback.done(Toast.Type.ERROR, "Problemas ao gerar relatório REP01!");
                    REP01.this.jbVisualizar.setEnabled(true);
                }
            }
        });
    }

    /**
     * Builds the general cash report from beans instead of SQL, and is not among the switch cases.
     * It takes the opening balance from getSaldoInicial, loads that cash record's entries for the
     * period, and stores the running balance in each entry's vlrTotal. For example, opening 100,
     * then R 50 gives 150, then D 30 gives 120, and pSaldoFinal is 120. An entry of any other type
     * leaves the balance and its own vlrTotal unchanged.
     */
    public void relCaixaGeral() {
        // Obtem instancia janela de progresso
        FrmStatusProgress progress = FrmStatusProgress.get();
        // Inicia tarefa em segundo plano
        SwingWorker worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                progress.setMensagem("Gerando relatório, aguarde...");
                progress.setVisible(true);
                REP01.this.jbVisualizar.setEnabled(false);
                try {
                    // Obtem saldo inicial do caixa
                    progress.setMensagem("Obtendo saldo inicial, aguarde...");
                    // When getSaldoInicial fails before it finds a record it returns null, so the
                    // next line throws and the catch below shows the error dialog.
                    CaixaHistorico caixaHistorico = REP01.this.getSaldoInicial();
                    BigDecimal saldoMovimentado = caixaHistorico.getVlrInicial();
                    // Obtem lançamentos do caixa
                    progress.setMensagem("Obtendo lançamentos do periodo, aguarde...");
                    String[] periodo = REP01.this.dpPeriodoEmissao.getSelectedDateRangeAsString();
                    // Entries are looked up by the id of the cash history record, so only
                    // movements of the cash opening found for the selected user are included.
                    List<Caixa> lancamentos = caixaController.getCaixa(
                            caixaHistorico.getId(),
                            periodo[0],
                            periodo[1]
                    );
                    // Validando lançamentos
                    progress.setMensagem("Validando lançamentos, aguarde...");
                    for (Caixa lancamento : lancamentos) {
                        System.out.println(lancamento);
                        if (lancamento.getTipo() == CaixaUtil.Tipo.R) { // Recebido
                            saldoMovimentado = saldoMovimentado.add(lancamento.getVlrEntrada());
                            lancamento.setVlrTotal(saldoMovimentado);
                        } else if (lancamento.getTipo() == CaixaUtil.Tipo.D) { // Pago
                            saldoMovimentado = saldoMovimentado.subtract(lancamento.getVlrSaida());
                            lancamento.setVlrTotal(saldoMovimentado);
                        }
                    }
                    // Configura datasource
                    JRDataSource dataSource = new JRBeanCollectionDataSource(lancamentos);
                    HashMap param = new HashMap<>();
                    // Passar parametros
                    param.put("pDataInicial", periodo[0]);
                    param.put("pDataFinal", periodo[1]);
                    // pSaldoInicial is the balance carried into the period, and pSaldoFinal is
                    // that balance after every R and D entry in it.
                    param.put("pSaldoInicial", caixaHistorico.getVlrInicial());
                    // Seta saldo final
                    param.put("pSaldoFinal", saldoMovimentado);
                    // Gerar Relatório
                    progress.setMensagem("Gerando impressão na tela, aguarde...");
                    JasperPrint jpPrint = JasperFillManager.fillReport(
                            this.getClass().getResourceAsStream("/JasperReports/Reports/REP01_GERAL_BEAN.jasper"),
                            param,
                            dataSource
                    );
                    // Libera janela progresso
                    progress.dispose();
                    REP01.this.jbVisualizar.setEnabled(true);
                    PrinterService.dialog(jpPrint, "Geral Lançamentos de Caixa");
                } catch (Exception ex) {
                    // Libera janela progresso
                    progress.dispose();
                    REP01.this.jbVisualizar.setEnabled(true);
                    DialogException.open("Problemas ao gerar relatório", ex).get();
                }
                return null;
            }
        };
        worker.execute();
    }

    /**
     * Computes the balance at the start of the selected period for the selected user's cash
     * opening. If the opening date equals the period start, the record comes back with its stored
     * vlrInicial unchanged. If no record exists, a new one with a zero balance is returned.
     * Otherwise the stored value is moved forward over the entries between the opening and the day
     * before the period. For example, opened with 200, then R 50 and D 20 before the start, the
     * result is 230. The change is made only on the object in memory.
     */
    private CaixaHistorico getSaldoInicial() {
        BigDecimal saldo = BigDecimal.ZERO;
        CaixaHistorico abertura = null;
        try {
            Usuario usuario = (Usuario) this.jcbUsuarios.getSelectedItem();
            abertura = this.caixaController.getCaixaHistorico(usuario.getId());
            // isEqual compares calendar dates only, so an opening that falls on the first day of
            // the period needs no catch-up.
            if (abertura != null && !abertura.getDtAbertura().isEqual(this.dpPeriodoEmissao.getSelectedDateStart())) {
                // Atualiza valor inicial para reporte correto de saldos
                saldo = abertura.getVlrInicial();
                // Obtem lançamentos a partir da data de abertura e até um dia antes do periodo selecionado
                LocalDate dataFinal = this.dpPeriodoEmissao.getSelectedDateStart();
                List<Caixa> lancamentos = this.caixaController.getCaixa(
                        abertura.getId(),
                        DataUtil.asDate(abertura.getDtAbertura(), "yyyy-MM-dd"),
                        DataUtil.asDate(dataFinal.minusDays(1), "yyyy-MM-dd")
                );
                // Iterando lançamentos de caixa, calculando saldo atual
                for (Caixa lancamento : lancamentos) {
                    if (lancamento.getTipo() == CaixaUtil.Tipo.R) { // Recebido
                        saldo = saldo.add(lancamento.getVlrEntrada());
                    } else if (lancamento.getTipo() == CaixaUtil.Tipo.D) { // Pago
                        saldo = saldo.subtract(lancamento.getVlrSaida());
                    }
                }
                // Written only after the whole loop, so an exception part way through leaves the
                // stored vlrInicial as it was.
                abertura.setVlrInicial(saldo);
            } else if (abertura == null) {
                // Cria saldo zerado
                abertura = new CaixaHistorico();
                abertura.setVlrInicial(saldo);
            }
        } catch (Exception ex) {
            // The error is shown and the method still returns, giving back whatever abertura held
            // at that point, which may be null.
            DialogException.open("Problemas ao obter saldo inicial", ex).get();
        }
        return abertura;
    }

    /**
     * Fills the plano conta report from the database on a SwingWorker, with a progress window
     * shown while it runs. The synthetic layout is the default, and the analytic layout replaces
     * it when the Analitico checkbox is ticked. The report is loaded through JasperUtil.loadReport
     * by file name rather than from a classpath stream.
     */
    public void relCaixaPlanoConta() {
        // Inicia tarefa em segundo plano
        SwingWorker worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
                // Obtem instancia janela de progresso
                FrmStatusProgress progress = FrmStatusProgress.get();
                progress.setMensagem("Gerando relatório, aguarde...");
                progress.setVisible(true);
                REP01.this.jbVisualizar.setEnabled(false);
                // Obtem periodo selecionado para emissão do relatório
                String dataInicio = REP01.this.dpPeriodoEmissao.getSelectedDateStartAsStringOrEmpty();
                String dataFim = REP01.this.dpPeriodoEmissao.getSelectedDateFinalAsStringOrEmpty();
                try (Connection conn = Database.get()) {
                    HashMap param = new HashMap<>();
                    param.put("pEmpresa", empresaAtual.getId());
                    param.put("pDataInicial", dataInicio);
                    param.put("pDataFinal", dataFim);
                    // Obtem instancia do relatório
                    JasperReport jasperReport = JasperUtil.loadReport("REP01_PLANO_CONTA_SINTETICO.jasper");
                    if (REP01.this.jcbAnalitico.isSelected()) {
                        jasperReport = JasperUtil.loadReport("REP01_PLANO_CONTA_ANALITICO.jasper");
                    }
                    JasperPrint jpPrint = JasperFillManager.fillReport(
                            jasperReport,
                            param,
                            conn
                    );
                    // Libera janela progresso
                    progress.dispose();
                    REP01.this.jbVisualizar.setEnabled(true);
                    PrinterService.dialog(jpPrint, "Lançamentos por Plano de Conta");
                } catch (Exception ex) {
                    // Libera janela progresso
                    progress.dispose();
                    REP01.this.jbVisualizar.setEnabled(true);
                    DialogException.open("Problemas ao gerar relatório", ex).get();
                }
                return null;
            }
        };
        worker.execute();
    }

    /**
     * Fills REP01_CENTRO_CUSTO from the database on a SwingWorker. It has the same parameters and
     * progress handling as relCaixaPlanoConta but only one layout, so the Analitico checkbox has
     * no effect here.
     */
    public void relCaixaCentroCusto() {
        // Inicia tarefa em segundo plano
        SwingWorker worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
                // Obtem instancia janela de progresso
                FrmStatusProgress progress = FrmStatusProgress.get();
                progress.setMensagem("Gerando relatório, aguarde...");
                progress.setVisible(true);
                REP01.this.jbVisualizar.setEnabled(false);
                // Obtem periodo selecionado para emissão do relatório
                String dataInicio = REP01.this.dpPeriodoEmissao.getSelectedDateStartAsStringOrEmpty();
                String dataFim = REP01.this.dpPeriodoEmissao.getSelectedDateFinalAsStringOrEmpty();
                // try-with-resources closes the connection when the block ends, after the preview
                // call and on any exception, before the catch runs.
                try (Connection conn = Database.get()) {
                    HashMap param = new HashMap<>();
                    param.put("pEmpresa", empresaAtual.getId());
                    param.put("pDataInicial", dataInicio);
                    param.put("pDataFinal", dataFim);
                    // Gerando relatório
                    JasperPrint jpPrint = JasperFillManager.fillReport(
                            this.getClass().getResourceAsStream("/JasperReports/Reports/REP01_CENTRO_CUSTO.jasper"),
                            param,
                            conn
                    );
                    // Libera janela progresso
                    progress.dispose();
                    REP01.this.jbVisualizar.setEnabled(true);
                    PrinterService.dialog(jpPrint, "Lançamentos por Centro de Custo");
                } catch (Exception ex) {
                    // Libera janela progresso
                    progress.dispose();
                    REP01.this.jbVisualizar.setEnabled(true);
                    // Both the progress window and the button are restored before the error
                    // dialog, so the frame can be used again once the dialog is closed.
                    DialogException.open("Problemas ao exibir relatório", ex).get();
                }
                return null;
            }
        };
        worker.execute();
    }

}
