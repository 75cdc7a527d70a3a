/*
 * Shows a form for choosing filters and sort order for receivable charge titles grouped by client,
 * and turns those choices into a Jasper report. Pressing Visualizar disables the inputs and opens
 * a progress window. A SwingWorker then builds one SQL string from the combo, checkbox and date
 * state, passes it to RelatorioController, fills REP27.jasper with the returned FinanceiroCobranca
 * beans, and done() shows the print dialog or an error dialog. A single static instance is handed
 * out by getInstancia and cleared when the frame closes. Selections in three combos are saved
 * through ErpApplication.EProp, and the constructor restores the filter-field and title-order
 * combos from those settings.
 */
package info.valnodor.erp.view.relatorio;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.controller.RelatorioController;
import info.valnodor.erp.dto.relatorio.FinanceiroCobranca;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.exception.DialogException;

import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingWorker;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * <b>Relatório Financeiro Cobranças Receber.</b></p>
 */
public final class REP27 extends javax.swing.JInternalFrame {

    //logger
    private static final Logger log = LoggerFactory.getLogger("FrmRelatorioFinanceiroCobranca");

    /**
     * Shared instance returned by getInstancia. It stays non-null from the first call until
     * formInternalFrameClosed sets it back to null.
     */
    private static REP27 frmRelatorioFinanceiroCobranca;

    /**
     * Runs the SQL text built in the worker and returns the FinanceiroCobranca list that the
     * report is filled from.
     */
    private final RelatorioController relatorioController = new RelatorioController();

    /**
     * Creates new form REP27
     */
    public REP27() {
        // initComponents must run first, because the Escape listeners and the restored selections
        // below act on the components it creates.
        initComponents();
        //Esc
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class).forEach((c) -> {
            // Each JComponent found under the content pane gets its own listener, so Escape closes
            // the frame whichever field has focus. Only components that exist at construction time
            // are covered.
            c.addKeyListener(new java.awt.event.KeyAdapter() {
                @Override
                public void keyReleased(java.awt.event.KeyEvent evt) {
                    // The check runs on key release. dispose fires the internal-frame closed
                    // event, whose handler clears the shared instance.
                    if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) {
                        dispose();
                    }
                }
            });
        });
        //defini o tipo de ordenacao
        jcbData.setSelectedItem(ErpApplication.EProp.prop().getString("FrmRelatorioFinanceiroCobranca.filtrar.data", "Vencimento"));
        // A non-editable JComboBox ignores setSelectedItem when the text is not in its model, so
        // an unknown saved value leaves the first item selected. When the saved text differs from
        // the current selection, the item listeners fire and write the same value back to the
        // properties.
        jcbOrdemTitulo.setSelectedItem(ErpApplication.EProp.prop().getString("FrmRelatorioFinanceiroCobranca.ordem", "Título"));

    }

    /**
     * Callers get the existing frame, with whatever filter selections it currently holds, until
     * that frame is closed.
     */
    public static REP27 getInstancia() {
        if (frmRelatorioFinanceiroCobranca == null) {
            frmRelatorioFinanceiroCobranca = new REP27();
        }
        return frmRelatorioFinanceiroCobranca;
    }

    /**
     * Creates every widget, sets the combo models whose index order the query builder depends on,
     * wires each listener to its handler method and lays out the two panels. pack then sizes the
     * frame.
     */
    private void initComponents() {

        buttonGroup = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        jcbData = new javax.swing.JComboBox<>();
        jcbOrdemTitulo = new javax.swing.JComboBox<>();
        jLabel4 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        jdcFim = new info.valnodor.erp.components.EDatePicker();
        jLabel10 = new javax.swing.JLabel();
        jdcInicio = new info.valnodor.erp.components.EDatePicker();
        jLabel6 = new javax.swing.JLabel();
        jcbExibirSomenteVencidos = new javax.swing.JCheckBox();
        jLabel5 = new javax.swing.JLabel();
        jcbSituacao = new javax.swing.JComboBox<>();
        jcbOrdemSentidoTitulo = new javax.swing.JComboBox<>();
        jLabel8 = new javax.swing.JLabel();
        jcbOrdemCliente = new javax.swing.JComboBox<>();
        jcbOrdemSentidoCliente = new javax.swing.JComboBox<>();
        jPanel3 = new javax.swing.JPanel();
        jbVisualizar = new javax.swing.JButton();
        jbCancelar = new javax.swing.JButton();

        // Closable gives the frame a close button that disposes it and fires the same closed event
        // handled below.
        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        setTitle("Relatório Cobranças (Receber)");
        // If /icons/icon.png is missing from the classpath, getResource returns null and the
        // ImageIcon constructor throws, so the frame cannot be built.
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        setMinimumSize(new java.awt.Dimension(521, 319));
        setNormalBounds(new java.awt.Rectangle(0, 0, 0, 0));
        // Preferred and minimum size are both 521x319, so pack opens the frame at its smallest
        // allowed size.
        setPreferredSize(new java.awt.Dimension(521, 319));
        addInternalFrameListener(new javax.swing.event.InternalFrameListener() {
            public void internalFrameOpened(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameClosing(javax.swing.event.InternalFrameEvent evt) {
            }
            // This is the only event with a handler. It resets the shared instance so the next
            // getInstancia call builds a new frame.
            public void internalFrameClosed(javax.swing.event.InternalFrameEvent evt) {
                formInternalFrameClosed(evt);
            }
            public void internalFrameIconified(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameDeiconified(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameActivated(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameDeactivated(javax.swing.event.InternalFrameEvent evt) {
            }
        });

        // The empty border pads the form by 12 pixels on every side.
        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12));

        // The query builder picks the date column by selected index, not by text, so this order
        // matters. The constructor restores the selection by text.
        jcbData.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Vencimento", "Pagamento", "Emissão"}));
        jcbData.setPreferredSize(new java.awt.Dimension(125, 30));
        jcbData.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jcbDataItemStateChanged(evt);
            }
        });

        // The ORDER BY switch reads this index. Index 0 (Título) sorts only by serie, numero and
        // parcela, while indexes 1 to 3 put emissão, vencimento or pagamento first.
        jcbOrdemTitulo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Título", "Emissão", "Vencimento", "Pagamento"}));
        jcbOrdemTitulo.setPreferredSize(new java.awt.Dimension(130, 30));
        jcbOrdemTitulo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jcbOrdemTituloItemStateChanged(evt);
            }
        });

        jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel4.setText("Ordenar Titulos:");

        jLabel7.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel7.setText("Campo a ser filtrado:");

        jdcFim.setPreferredSize(new java.awt.Dimension(100, 30));

        jLabel10.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel10.setText("até");
        jLabel10.setPreferredSize(new java.awt.Dimension(16, 30));

        // The horizontal group fixes jdcInicio at 125 and jdcFim at 118 pixels wide, overriding
        // the 100 set here.
        jdcInicio.setPreferredSize(new java.awt.Dimension(100, 30));

        jLabel6.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel6.setText("Periodo:");

        // Checked by default, so the first report lists only titles whose dataVencimento is
        // earlier than now().
        jcbExibirSomenteVencidos.setSelected(true);
        jcbExibirSomenteVencidos.setText("Exibir somente titulos vencidos");

        jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel5.setText("Situação:");

        // Index 1 adds situacao 'A' to the query, index 2 adds 'F', and index 0 or any other index
        // keeps both.
        jcbSituacao.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Todos", "Aberto", "Fechado"}));
        jcbSituacao.setPreferredSize(new java.awt.Dimension(130, 30));
        jcbSituacao.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jcbSituacaoItemStateChanged(evt);
            }
        });

        // The selected text is appended unchanged after every title sort column, so each item must
        // stay a valid SQL sort direction.
        jcbOrdemSentidoTitulo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"ASC", "DESC"}));
        jcbOrdemSentidoTitulo.setPreferredSize(new java.awt.Dimension(130, 30));
        jcbOrdemSentidoTitulo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jcbOrdemSentidoTituloItemStateChanged(evt);
            }
        });

        jLabel8.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel8.setText("Ordenar Cliente:");

        // Index 1 sorts clients by p.cpfCnpj, index 2 by p.id, and any other index by p.nome.
        jcbOrdemCliente.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Nome", "CPF/CNPJ", "Código"}));
        jcbOrdemCliente.setPreferredSize(new java.awt.Dimension(130, 30));
        jcbOrdemCliente.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jcbOrdemClienteItemStateChanged(evt);
            }
        });

        // Like the title direction, this text follows the client sort column directly in ORDER BY.
        jcbOrdemSentidoCliente.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"ASC", "DESC"}));
        jcbOrdemSentidoCliente.setPreferredSize(new java.awt.Dimension(130, 30));
        jcbOrdemSentidoCliente.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jcbOrdemSentidoClienteItemStateChanged(evt);
            }
        });

        // Every component must appear in both the horizontal and the vertical group. GroupLayout
        // throws at layout time if one is placed in only one of them.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabel8)
                                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                                .addComponent(jcbOrdemCliente, javax.swing.GroupLayout.PREFERRED_SIZE, 105, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(jcbOrdemSentidoCliente, javax.swing.GroupLayout.PREFERRED_SIZE, 76, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabel4)
                                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                                .addComponent(jcbOrdemTitulo, javax.swing.GroupLayout.PREFERRED_SIZE, 105, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(jcbOrdemSentidoTitulo, javax.swing.GroupLayout.PREFERRED_SIZE, 76, javax.swing.GroupLayout.PREFERRED_SIZE))))
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(jcbData, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jLabel7, javax.swing.GroupLayout.PREFERRED_SIZE, 125, javax.swing.GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabel6)
                                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                                .addComponent(jdcInicio, javax.swing.GroupLayout.PREFERRED_SIZE, 125, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(jLabel10, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(jdcFim, javax.swing.GroupLayout.PREFERRED_SIZE, 118, javax.swing.GroupLayout.PREFERRED_SIZE))))
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jcbSituacao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addGap(18, 18, 18)
                                                .addComponent(jcbExibirSomenteVencidos))
                                        .addComponent(jLabel5))
                                .addContainerGap(57, Short.MAX_VALUE))
        );
        // The two ordering rows share a trailing-aligned group. The 36-pixel gaps under jLabel8
        // and jLabel4 keep those labels above their combos instead of level with them.
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jLabel7)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jcbData, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jLabel6)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                                .addComponent(jdcInicio, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                .addComponent(jdcFim, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                                        .addComponent(jLabel10, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jLabel5)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                        .addComponent(jcbSituacao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jcbExibirSomenteVencidos, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                                .addComponent(jcbOrdemCliente, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                .addComponent(jcbOrdemSentidoCliente, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                                .addComponent(jLabel8)
                                                                .addGap(36, 36, 36))))
                                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                .addComponent(jcbOrdemTitulo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jcbOrdemSentidoTitulo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jLabel4)
                                                .addGap(36, 36, 36)))
                                .addContainerGap(23, Short.MAX_VALUE))
        );

        // The form panel in CENTER takes any extra space when the frame is resized, and the button
        // bar stays in SOUTH.
        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        // If the look and feel defines no "Panel.bottom" color, getColor returns null and the
        // panel falls back to its parent's background.
        jPanel3.setBackground(javax.swing.UIManager.getDefaults().getColor("Panel.bottom"));
        jPanel3.setPreferredSize(new java.awt.Dimension(282, 50));
        // A centered FlowLayout with 12-pixel horizontal and 8-pixel vertical gaps keeps the
        // 30-pixel buttons within the 50-pixel bar height.
        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 12, 8));

        jbVisualizar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_check_20px_2.png"))); // NOI18N
        jbVisualizar.setText("Visualizar");
        jbVisualizar.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        // A non-focusable button does not take focus when clicked, so focus stays on a form field
        // whose Escape listener can still close the frame.
        jbVisualizar.setFocusable(false);
        jbVisualizar.setPreferredSize(new java.awt.Dimension(150, 30));
        jbVisualizar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbVisualizarActionPerformed(evt);
            }
        });
        jPanel3.add(jbVisualizar);

        jbCancelar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_cancel_20px.png"))); // NOI18N
        jbCancelar.setText("Fechar (Esc)");
        jbCancelar.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        jbCancelar.setFocusable(false);
        jbCancelar.setPreferredSize(new java.awt.Dimension(140, 30));
        jbCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbCancelarActionPerformed(evt);
            }
        });
        jPanel3.add(jbCancelar);

        getContentPane().add(jPanel3, java.awt.BorderLayout.SOUTH);

        // pack applies the 521x319 preferred size set above.
        pack();
    }

    /**
     * Same effect as Escape: dispose closes the frame and the closed handler clears the shared
     * instance.
     */
    private void jbCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbCancelarActionPerformed
        dispose();
    }//GEN-LAST:event_jbCancelarActionPerformed

    /**
     * Gera o relatório de financeiro
     *
     * @param evt
     */
    private void jbVisualizarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbVisualizarActionPerformed

        FrmPrincipal.getEmpresaAtual();
        // The progress window is obtained before the worker starts and is shown only after
        // execute(). done() disposes it.
        FrmStatusProgress progress = FrmStatusProgress.get();
        progress.setMensagem("Gerando relatório, aguarde...");
        // The button and the date pickers stay disabled while the report is generated.
        // done() re-enables them.
        jbVisualizar.setEnabled(false);
        jdcInicio.setEnabled(false);
        jdcFim.setEnabled(false);
        // Query execution and report filling run in the worker's background thread. Every outcome
        // ends in the try or catch below, so doInBackground always returns null and never passes
        // an exception on to the worker; done() then updates the form on the event thread.
        SwingWorker worker = new SwingWorker<Void, Void>() {
            // Holds the filled report. It is assigned in doInBackground and read in done() only
            // when erro is still null.
            private JasperPrint jpPrint;
            // Holds the failure caught in doInBackground. A null value means jpPrint holds a
            // filled report.
            private Exception erro;

            @Override
            protected Void doInBackground() throws Exception {
                try {

                    // The query is assembled as plain SQL text, and the company id is concatenated
                    // in directly. The vlrCreditoUtilizado subquery sums the open balances (tipo
                    // 'R', situacao 'A') over all of the client's titles for the current company.
                    // It ignores the period, situation and overdue filters chosen below, so it
                    // shows the same total on every row of a client. The inner COALESCE turns null
                    // balances into 0. A client with no open title at all would get NULL, because SQL
                    // SUM over no rows is NULL, which the outer COALESCE turns into 0.
                    StringBuilder where = new StringBuilder();
                    where.append("SELECT p.id, p.nome, p.cpfCnpj, p.email, p.telefone1, p.telefone2, p.vlrCredito, \n");

                    where.append("(SELECT COALESCE(SUM(COALESCE(f2.vlrSaldo, 0)), 0) FROM financeiro f2 \n");
                    where.append("WHERE f2.tipo = 'R' AND f2.situacao = 'A' \n");
                    where.append("AND f2.idEmpresa = p.idEmpresa \n");
                    where.append("AND f2.idCliForn = p.id) as vlrCreditoUtilizado, \n");

                    where.append("f.numero, f.serie, f.parcela, f.dataEmissao, f.dataVencimento, f.dataPagamento, \n");
                    where.append("f.vlrTotal, f.vlrPago, f.situacao, f.idFormaPag, f.nomeFormaPag, \n");
                    where.append("f.vlrSaldo, f.vlrTitulo, f.remessaGerada, f.remessaNumero, \n");
                    where.append("b.descricao \n");
                    where.append(" FROM pessoas p \n");

                    where.append("INNER JOIN financeiro f ON p.idEmpresa = f.idEmpresa AND p.id = f.idCliForn AND f.tipo = 'R' \n");
                    where.append("LEFT JOIN bancos b ON f.idEmpresa = b.idEmpresa AND f.idBanco = b.id \n");

                    where.append("WHERE p.idEmpresa = ").append(FrmPrincipal.getEmpresaAtual().getId());
                    where.append("\n AND p.tipoPessoa = 1 \n");

                    //Situação do Título
                    switch (jcbSituacao.getSelectedIndex()) {
                        case 1:
                            where.append("and f.situacao = 'A' ");
                            break;
                        case 2:
                            where.append("and f.situacao = 'F' ");
                            break;
                        // Every appended fragment ends in a space or newline so the next clause
                        // does not run into it. For example, index 0 followed by a period gives
                        // "f.situacao IN('A','F') and f.dataVencimento between '...".
                        default:
                            where.append("and f.situacao IN('A','F') ");
                    }
                    // Both strings go into the SQL between single quotes exactly as the date
                    // pickers return them.
                    String dataInicio = jdcInicio.getDateStringOrEmptyString();
                    String dataFim = jdcFim.getDateStringOrEmptyString();

                    // The period filter is added only when both dates are filled. With a start
                    // date and an empty end date, no date clause is added at all, rather than an
                    // open-ended range.
                    if (StringUtils.isNotBlank(dataInicio) && StringUtils.isNotBlank(dataFim)) {
                        // BETWEEN includes both end dates. When filtering by pagamento, titles
                        // with a null dataPagamento never match, because a comparison with NULL is
                        // not true.
                        switch (jcbData.getSelectedIndex()) {
                            case 0:
                                where.append("and f.dataVencimento between '");
                                break;
                            case 1:
                                where.append("and f.dataPagamento between '");
                                break;
                            default:
                                where.append("and f.dataEmissao between '");
                        }
                        where.append(dataInicio).append("' and '").append(dataFim).append("' ");
                    }

                    //Exibir somente titulos vencidos
                    if (jcbExibirSomenteVencidos.isSelected()) {
                        where.append("AND f.dataVencimento < now() \n");
                    }

                    //Group by
                    where.append("GROUP BY p.id, p.nome, p.cpfCnpj, p.telefone1, p.vlrCredito, f.numero, f.serie, \n");
                    where.append("f.parcela, f.dataEmissao, f.dataVencimento, f.dataPagamento, f.situacao, \n");
                    where.append("f.idFormaPag, f.nomeFormaPag, f.vlrTotal, f.vlrTitulo, f.vlrPago, \n");
                    where.append("f.vlrSaldo, f.remessaGerada, f.remessaNumero, b.descricao \n");

                    //Ordenação
                    where.append("ORDER BY");
                    // Client columns come first, so titles are ordered within each client. With
                    // Nome and DESC, the clause begins "ORDER BY p.nome DESC".
                    String ordemSentidoCliente = jcbOrdemSentidoCliente.getSelectedItem().toString();
                    switch (jcbOrdemCliente.getSelectedIndex()) {
                        case 1:
                            where.append(" p.cpfCnpj ").append(ordemSentidoCliente);
                            break;
                        case 2:
                            where.append(" p.id ").append(ordemSentidoCliente);
                            break;
                        default:
                            where.append(" p.nome ").append(ordemSentidoCliente);
                    }

                    // One direction applies to every title column. With Vencimento and DESC the
                    // clause continues ", f.dataVencimento DESC, f.serie DESC, f.numero DESC,
                    // f.parcela DESC".
                    String ordemSentidoTitulo = jcbOrdemSentidoTitulo.getSelectedItem().toString();
                    switch (jcbOrdemTitulo.getSelectedIndex()) {
                        case 1:
                            where.append(", f.dataEmissao ").append(ordemSentidoTitulo);
                            where.append(", f.serie ").append(ordemSentidoTitulo);
                            where.append(", f.numero ").append(ordemSentidoTitulo);
                            where.append(", f.parcela ").append(ordemSentidoTitulo);
                            break;
                        case 2:
                            where.append(", f.dataVencimento ").append(ordemSentidoTitulo);
                            where.append(", f.serie ").append(ordemSentidoTitulo);
                            where.append(", f.numero ").append(ordemSentidoTitulo);
                            where.append(", f.parcela ").append(ordemSentidoTitulo);
                            break;
                        case 3:
                            where.append(", f.dataPagamento ").append(ordemSentidoTitulo);
                            where.append(", f.serie ").append(ordemSentidoTitulo);
                            where.append(", f.numero ").append(ordemSentidoTitulo);
                            where.append(", f.parcela ").append(ordemSentidoTitulo);
                            break;
                        default:
                            where.append(", f.serie ").append(ordemSentidoTitulo);
                            where.append(", f.numero ").append(ordemSentidoTitulo);
                            where.append(", f.parcela ").append(ordemSentidoTitulo);
                    }

                    // The StringBuilder itself is passed, not its String. The returned list is the
                    // only data the report receives.
                    List<FinanceiroCobranca> titulos = relatorioController.getFinanceiroCobranca(where);

                    // The report reads its fields from the properties of each FinanceiroCobranca
                    // bean, matched by name.
                    JRDataSource dataSource = new JRBeanCollectionDataSource(titulos);

                    // The report gets an empty parameter map, so every value it prints must come
                    // from the bean fields.
                    HashMap parametros = new HashMap();

                    // Loading and filling happen on the worker thread, so a slow query or a large
                    // fill does not freeze the event thread.
                    jpPrint = JasperFillManager.fillReport(JasperUtil.loadReport("REP27.jasper"), parametros, dataSource);

                } catch (Exception ex) {
                    // Any failure in building, querying or filling lands here. done() restores
                    // the form before the error dialog so it stays usable.
                    erro = ex;

                }
                return null;
            }

            @Override
            protected void done() {
                // Progress is closed and the controls are re-enabled before the print or error
                // dialog opens.
                progress.dispose();
                jbVisualizar.setEnabled(true);
                jdcInicio.setEnabled(true);
                jdcFim.setEnabled(true);
                // A failure from PrinterService.dialog goes into the same local, so a background
                // failure and a display failure both end in the single error dialog below.
                Exception falha = erro;
                if (falha == null) {
                    try {
                        // This is reached only when erro is null, so jpPrint was assigned by
                        // fillReport.
                        PrinterService.dialog(jpPrint, "Relatório Financeiro Cobranças");
                    } catch (Exception ex) {
                        falha = ex;
                    }
                }
                // falha holds either the stored background failure or the print-dialog failure,
                // never both.
                if (falha != null) {
                    DialogException.open("Problemas ao exibir relatório", falha).get();
                }
            }
        };
        // execute() schedules doInBackground on a worker thread and returns immediately, so the
        // code after it runs while the query is in progress.
        worker.execute();
        // The progress window is shown only after the worker has been scheduled. done() disposes
        // it on the event thread when the work finishes.
        progress.setVisible(true);

    }//GEN-LAST:event_jbVisualizarActionPerformed

    /**
     * Seta o ponteiro da instancia como null
     *
     * @param evt
     */
    private void formInternalFrameClosed(javax.swing.event.InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        // Clearing the field makes the next getInstancia call build a new frame with fresh
        // components instead of returning this disposed one.
        frmRelatorioFinanceiroCobranca = null;
    }//GEN-LAST:event_formInternalFrameClosed

    /**
     * Grava a configuração em properties "FrmRelatorioFinanceiroCobranca.filtrar.data"
     *
     * @param evt
     */
    private void jcbDataItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jcbDataItemStateChanged
        // The DESELECTED event for the previous item is ignored, so only the newly chosen text is
        // saved.
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            // Saves the visible text, such as "Pagamento", which the constructor later passes back
            // to setSelectedItem.
            ErpApplication.EProp.setProp("FrmRelatorioFinanceiroCobranca.filtrar.data", jcbData.getSelectedItem().toString());
        }
    }//GEN-LAST:event_jcbDataItemStateChanged

    /**
     * Grava a configuração em properties "FrmRelatorioFinanceiroCobranca.ordem"
     *
     * @param evt
     */
    private void jcbOrdemTituloItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jcbOrdemTituloItemStateChanged
        // Stores the title-order text, such as "Emissão", under the ordem key that the constructor
        // reads on the next construction.
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            ErpApplication.EProp.setProp("FrmRelatorioFinanceiroCobranca.ordem", jcbOrdemTitulo.getSelectedItem().toString());
        }
    }//GEN-LAST:event_jcbOrdemTituloItemStateChanged

    /**
     * Grava a configuração em properties "FrmRelatorioFinanceiro.situacao"
     *
     * @param evt
     */
    private void jcbSituacaoItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jcbSituacaoItemStateChanged
        // Stores the situação text, such as "Aberto", under its own key when a new item is
        // selected.
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            ErpApplication.EProp.setProp("FrmRelatorioFinanceiro.situacao", jcbSituacao.getSelectedItem().toString());
        }
    }//GEN-LAST:event_jcbSituacaoItemStateChanged

    /**
     * This handler does nothing on change. The direction and client-order combos are read only
     * when the query is built, and their choices are not stored in properties.
     */
    private void jcbOrdemSentidoTituloItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jcbOrdemSentidoTituloItemStateChanged
    }//GEN-LAST:event_jcbOrdemSentidoTituloItemStateChanged

    private void jcbOrdemClienteItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jcbOrdemClienteItemStateChanged
    }//GEN-LAST:event_jcbOrdemClienteItemStateChanged

    private void jcbOrdemSentidoClienteItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jcbOrdemSentidoClienteItemStateChanged
    }//GEN-LAST:event_jcbOrdemSentidoClienteItemStateChanged

    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JButton jbCancelar;
    private javax.swing.JButton jbVisualizar;
    private javax.swing.JComboBox jcbData;
    private javax.swing.JCheckBox jcbExibirSomenteVencidos;
    private javax.swing.JComboBox jcbOrdemCliente;
    private javax.swing.JComboBox jcbOrdemSentidoCliente;
    private javax.swing.JComboBox jcbOrdemSentidoTitulo;
    private javax.swing.JComboBox jcbOrdemTitulo;
    private javax.swing.JComboBox<String> jcbSituacao;
    /**
     * End of the period; the date filter applies only when this and jdcInicio are both filled. It
     * is disabled while a report is being generated.
     */
    private info.valnodor.erp.components.EDatePicker jdcFim;
    /**
     * Start of the period, read together with jdcFim and disabled and re-enabled at the same
     * points.
     */
    private info.valnodor.erp.components.EDatePicker jdcInicio;
}
