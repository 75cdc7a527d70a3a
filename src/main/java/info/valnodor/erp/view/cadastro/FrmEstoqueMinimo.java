/*
 * Shows the products that fall short of their minimum stock over an issue-date period, and prints
 * a purchase-request report from those rows. The constructor sets up the table model, the
 * renderer, the column widths and the two checkboxes. It then starts a one-shot 500 ms timer, and
 * each date selection restarts that timer, so the timer is the only thing that triggers
 * carregarTabela apart from the search button. carregarTabela runs the query on a SwingWorker and
 * fills the table in done(). visualizar builds the Jasper report from whatever rows the table
 * holds at that moment. setCarregando switches the central card between the loading panel and the
 * table, and getInstancia hands out one shared frame until it is closed.
 */
package info.valnodor.erp.view.cadastro;

import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.TableHeaderPopupMenu;
import info.valnodor.erp.components.datetime.DatePicker;
import info.valnodor.erp.components.datetime.event.DateSelectionEvent;
import info.valnodor.erp.components.datetime.event.DateSelectionListener;
import info.valnodor.erp.components.renderer.EstoqueMinimoCellRenderer;
import info.valnodor.erp.controller.ProdutoController;
import info.valnodor.erp.dto.relatorio.EstoqueMinimo;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.SwingWorker;
import javax.swing.Timer;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrmEstoqueMinimo extends javax.swing.JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger(FrmEstoqueMinimo.class);
    /**
     * Shared frame returned by getInstancia; formInternalFrameClosed sets it back to null so the
     * next request builds a new frame.
     */
    private static FrmEstoqueMinimo instancia;
    private ProdutoController produtoController = new ProdutoController();
    /**
     * Latest loading worker, kept so carregarTabela can cancel a load that is still running before
     * it starts another.
     */
    private SwingWorker<List<EstoqueMinimo>, Void> worker;

    AnnotationResolver resolverEstoqueMinimo = new AnnotationResolver(EstoqueMinimo.class);
    /**
     * The order of these property names sets the column order. The header titles that the
     * constructor passes to adjustColumn and findColumn must match the titles the resolver
     * produces for these properties.
     */
    final ObjectTableModel<EstoqueMinimo> tableModelEstoqueMinimo = new ObjectTableModel<>(resolverEstoqueMinimo, "idProduto,nomeProduto,estoqueAtual,estoqueMinimo,estoqueFalta,ultVlrCompra,idFornecedor,nomeFornecedor,referencia");

    // <editor-fold defaultstate="collapsed" desc="Carregando">
    private Timer timerCarregarTabela = new Timer(500, null);
    /**
     * Restarting the timer instead of loading straight away debounces selections: several date
     * picks within 500 ms of each other lead to a single load.
     */
    private final DateSelectionListener dpListenerCarregarTabela = (DateSelectionEvent de) -> {
        timerCarregarTabela.restart();
    };
    // </editor-fold>

    public FrmEstoqueMinimo() {
        initComponents();

        // Replaces the empty placeholder model from initComponents; the table's columns exist only
        // once this model is set, so the renderer loop must run after it.
        jTable.setModel(tableModelEstoqueMinimo);
        final EstoqueMinimoCellRenderer renderer = new EstoqueMinimoCellRenderer();
        // A single renderer instance is shared by every column, from index 0 up to the column
        // count.
        IntStream.range(0, jTable.getColumnCount()).forEach(i -> jTable.getColumnModel().getColumn(i).setCellRenderer(renderer));
        final TableColumnAdjuster tca = new TableColumnAdjuster(jTable);
        // With dynamic adjustment on, the widths below are re-applied as the table changes; each
        // call names a column by its header title and gives a width in pixels.
        tca.setDynamicAdjustment(true);
        tca.adjustColumn("Cod. Produto", 70);
        tca.adjustColumn("Produto", 200);
        tca.adjustColumn("Estoque Atual", 100);
        tca.adjustColumn("Estoque Minimo", 110);
        tca.adjustColumn("Estoque Falta", 100);
        tca.adjustColumn("Valor Última Compra", 120);
        tca.adjustColumn("Cod. Fornecedor", 110);
        tca.adjustColumn("Fornecedor", 200);
        tca.adjustColumn("Referencia", 120);

        // Only the shortage column is editable, so the quantity to request can be changed in the
        // table before the report is built from the model's data.
        tableModelEstoqueMinimo.setColEditable(tableModelEstoqueMinimo.findColumn("Estoque Falta"), true);

        jTable.getTableHeader().setComponentPopupMenu(new TableHeaderPopupMenu(jTable, "FrmEstoqueMinimo"));

        // Both checkboxes restore their stored preference and default to checked when the property
        // is missing; their action handlers write the value back.
        jcbAplicaEstoqueMinimoFaltaZero.setSelected(ErpApplication.EProp.prop().getBoolean("estoque.minimo.faltazero", true));
        jcbAgruparFornecedor.setSelected(ErpApplication.EProp.prop().getBoolean("estoque.minimo.agrupafornecedor", true));

        // <editor-fold defaultstate="collapsed" desc="Carregando">
        timerCarregarTabela.setRepeats(false);
        // The timer is set non-repeating just above, so each restart produces exactly one load.
        timerCarregarTabela.addActionListener((ActionEvent ae) -> {
            carregarTabela();
        });

        // The current month is selected before the listener is added, so this initial selection
        // cannot itself restart the timer; the explicit restart below does the first load.
        dpPeriodoEmissao.selectCurrentMonth();
        dpPeriodoEmissao.addDateSelectionListener(dpListenerCarregarTabela);

        // The loading card is shown at once so the empty table is not visible during the 500 ms
        // before the first load.
        setCarregando(true);
        timerCarregarTabela.restart();
        // </editor-fold>
    }

    /**
     * @return the instancia
     */
    public static FrmEstoqueMinimo getInstancia() {
        // Lazy creation with no locking; it relies on being called from the Swing event thread.
        if (instancia == null) {
            instancia = new FrmEstoqueMinimo();
        }
        return instancia;
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        dpPeriodoEmissao = new DatePicker();
        jPanel1 = new javax.swing.JPanel();
        jftfPeriodoEmissao = new javax.swing.JFormattedTextField();
        jLabel8 = new javax.swing.JLabel();
        jbBuscar = new info.valnodor.erp.components.button.ButtonPesquisar();
        jcbAgruparFornecedor = new javax.swing.JCheckBox();
        jcbAplicaEstoqueMinimoFaltaZero = new javax.swing.JCheckBox();
        jPanel3 = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTable = new info.valnodor.erp.components.ETable();
        panelCarregando1 = new info.valnodor.erp.components.panel.PanelCarregando();
        jPanel2 = new javax.swing.JPanel();
        jbFechar = new info.valnodor.erp.components.button.ButtonFechar();
        jbVisualizar = new info.valnodor.erp.components.button.ButtonVisualizar();

        // Range mode: the worker reads the start and end of the selected range through
        // getSelectedDateStart and getSelectedDateFinal.
        dpPeriodoEmissao.setDateSelectionMode(DatePicker.DateSelectionMode.BETWEEN_DATE_SELECTED);
        dpPeriodoEmissao.setEditor(jftfPeriodoEmissao);
        dpPeriodoEmissao.setUsePanelOption(true);

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Estoque Minimo");
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icon.png")));
        setMinimumSize(new java.awt.Dimension(915, 455));
        setPreferredSize(new java.awt.Dimension(1070, 455));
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

        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12));
        jPanel1.setPreferredSize(new java.awt.Dimension(1054, 100));

        jftfPeriodoEmissao.setPreferredSize(new java.awt.Dimension(200, 30));

        jLabel8.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel8.setText("Periodo Data de Emissão:");

        jbBuscar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbBuscarActionPerformed(evt);
            }
        });

        jcbAgruparFornecedor.setText("Visualizar agrupado por fornecedor");
        jcbAgruparFornecedor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbAgruparFornecedorActionPerformed(evt);
            }
        });

        jcbAplicaEstoqueMinimoFaltaZero.setText("Aplicar estoque minimo às falta zerada");
        jcbAplicaEstoqueMinimoFaltaZero.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbAplicaEstoqueMinimoFaltaZeroActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel8)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jftfPeriodoEmissao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jcbAplicaEstoqueMinimoFaltaZero)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbAgruparFornecedor)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 67, Short.MAX_VALUE)
                        .addComponent(jbBuscar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel8)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jftfPeriodoEmissao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbBuscar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jcbAgruparFornecedor)
                    .addComponent(jcbAplicaEstoqueMinimoFaltaZero))
                .addContainerGap(13, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

        jPanel3.setLayout(new java.awt.CardLayout());

        // Placeholder model only; the constructor replaces it with tableModelEstoqueMinimo.
        jTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        // Auto-resize is off so the widths set by TableColumnAdjuster hold, and the scroll pane
        // scrolls horizontally when the columns are wider than the view.
        jTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        jScrollPane2.setViewportView(jTable);

        // The card names "tabela" and "carregando" must match the names that setCarregando shows.
        jPanel3.add(jScrollPane2, "tabela");
        jPanel3.add(panelCarregando1, "carregando");

        getContentPane().add(jPanel3, java.awt.BorderLayout.CENTER);

        jPanel2.setBackground(javax.swing.UIManager.getDefaults().getColor("Panel.bottom"));
        jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jPanel2.setPreferredSize(new java.awt.Dimension(833, 50));

        jbFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });

        jbVisualizar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbVisualizarActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap(584, Short.MAX_VALUE)
                .addComponent(jbVisualizar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbFechar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jbFechar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbVisualizar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(64, 64, 64))
        );

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        pack();
    }

    private void formInternalFrameClosed(javax.swing.event.InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        // Dropping the shared reference makes getInstancia build a new frame after this one has
        // closed.
        instancia = null;
    }//GEN-LAST:event_formInternalFrameClosed

    private void jbFecharActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbFecharActionPerformed
        dispose();
    }//GEN-LAST:event_jbFecharActionPerformed

    private void jbBuscarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbBuscarActionPerformed
        carregarTabela();
    }//GEN-LAST:event_jbBuscarActionPerformed

    private void jbVisualizarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbVisualizarActionPerformed
        visualizar();
    }//GEN-LAST:event_jbVisualizarActionPerformed

    private void jcbAplicaEstoqueMinimoFaltaZeroActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcbAplicaEstoqueMinimoFaltaZeroActionPerformed
        // The preference is saved immediately but only takes effect on the next load, because the
        // checkbox is read inside carregarTabela's background task.
        ErpApplication.EProp.setProp("estoque.minimo.faltazero", String.valueOf(jcbAplicaEstoqueMinimoFaltaZero.isSelected()));
    }//GEN-LAST:event_jcbAplicaEstoqueMinimoFaltaZeroActionPerformed

    private void jcbAgruparFornecedorActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcbAgruparFornecedorActionPerformed
        // This setting affects only the report built by visualizar (sort order and the grouping
        // parameter), not the table.
        ErpApplication.EProp.setProp("estoque.minimo.agrupafornecedor", String.valueOf(jcbAgruparFornecedor.isSelected()));
    }//GEN-LAST:event_jcbAgruparFornecedorActionPerformed

    public void carregarTabela() {
        // cancel(true) interrupts the previous task; that worker's done() then receives a
        // CancellationException, which it ignores.
        if (worker != null && !worker.isCancelled() && !worker.isDone()) {
            worker.cancel(true);
        }

        setCarregando(true);
        worker = new SwingWorker<List<EstoqueMinimo>, Void>() {
            @Override
            protected List<EstoqueMinimo> doInBackground() throws Exception {
                // When no date is selected, both ends of the period fall back to today, so the
                // query covers a single day.
                final LocalDate dataInicio = dpPeriodoEmissao.isDateSelected() ? dpPeriodoEmissao.getSelectedDateStart() : LocalDate.now();
                final LocalDate dataFim = dpPeriodoEmissao.isDateSelected() ? dpPeriodoEmissao.getSelectedDateFinal() : LocalDate.now();

                List<EstoqueMinimo> lista = produtoController.getEstoqueMinimoMovimento(dataInicio, dataFim);
                // The stream returns the same objects it received and may change their shortage
                // value in place.
                return lista.stream().map(p -> {
                    BigDecimal estoqueMinimo = p.getEstoqueMinimo();
                    BigDecimal estoqueFalta = p.getEstoqueFalta();
                    // With the checkbox on, a row whose shortage isMaiorQueZero rejects takes the
                    // minimum stock as its shortage. For example, minimum 10 and shortage 0 gives
                    // shortage 10, while a shortage of 3 stays 3.
                    if (jcbAplicaEstoqueMinimoFaltaZero.isSelected() && !ErpUtil.isMaiorQueZero(estoqueFalta)) {
                        p.setEstoqueFalta(estoqueMinimo);
                    }
                    return p;
                }).collect(Collectors.toList());
            }

            protected void done() {
                try {
                    // get() rethrows a failure from doInBackground wrapped in an exception, which
                    // the generic catch shows in a dialog. A cancelled worker throws
                    // CancellationException instead, which is ignored.
                    final List<EstoqueMinimo> docs = get();

                    // Clearing and then adding replaces all rows, so results from an earlier
                    // period never mix with the new ones.
                    tableModelEstoqueMinimo.clear();
                    tableModelEstoqueMinimo.addAll(docs);
                    // Seleciona Primeira Linha   
                    if (jTable.getRowCount() > 0) {
                        jTable.setRowSelectionInterval(0, 0);
                    }
                } catch (CancellationException e) {
                } catch (Exception ex) {
                    DialogException.open("Problemas ao listar documentos", ex).get();
                } finally {
                    // The table card comes back whether the load succeeded, failed or was
                    // cancelled.
                    setCarregando(false);
                }
            }
        };
        worker.execute();
    }

    private void setCarregando(boolean carregando) {
        // The cast depends on initComponents giving jPanel3 a CardLayout.
        final CardLayout cl = (CardLayout) jPanel3.getLayout();
        if (carregando) {
            cl.show(jPanel3, "carregando");
        } else {
            cl.show(jPanel3, "tabela");
        }
    }

    private void visualizar() {
        final SwingWorker<JasperPrint, Void> workerVisualizar = new SwingWorker<JasperPrint, Void>() {
            @Override
            protected JasperPrint doInBackground() throws Exception {
                JasperPrint jpPrint;

                // The button stays disabled until done() re-enables it, which stops a second
                // report from being started while this one is built.
                jbVisualizar.setEnabled(false);
                setCarregando(true);

                // Uses the rows currently in the table, including any shortage values edited by
                // hand, not a fresh query.
                List<EstoqueMinimo> lista = tableModelEstoqueMinimo.getData();
                final boolean isAgrupaFornecedor = jcbAgruparFornecedor.isSelected();

                if (isAgrupaFornecedor) {
                    // Sorting by supplier name and then product name puts each supplier's rows
                    // together for the report's supplier break. A null supplier or product name
                    // would throw during the sort, and that error would reach the dialog in
                    // done().
                    lista = lista.stream().sorted(Comparator.comparing(EstoqueMinimo::getNomeFornecedor).thenComparing(EstoqueMinimo::getNomeProduto)).collect(Collectors.toList());
                }

                // The filter runs after the sort, so the order is kept. Rows whose shortage is not
                // positive are dropped from the report only; the table keeps them.
                lista = lista.stream().filter(p -> ErpUtil.isMaiorQueZero(p.getEstoqueFalta())).collect(Collectors.toList());

                JRDataSource dataSource = new JRBeanCollectionDataSource(lista);
                Map<String, Object> parametros = new HashMap<>();
                // Report parameter telling the layout whether to group rows by supplier; it
                // matches the sort applied above.
                parametros.put("pQuebraFornecedor", isAgrupaFornecedor);

                // The compiled report is loaded by its relative path and filled with the bean
                // list; each bean's getters supply the report fields.
                jpPrint = JasperFillManager.fillReport(JasperUtil.loadJasperReport("EstoqueMinimo/ESTMIN01.jasper"), parametros, dataSource);

                return jpPrint;
            }

            @Override
            protected void done() {
                try {
                    final JasperPrint jpPrint = get();
                    // The filled report is handed to the print dialog under the given title.
                    PrinterService.dialog(jpPrint, "Estoque minimo - Solicitar Compra");
                } catch (Exception ex) {
                    // Any failure from building or showing the report ends up here and is shown in
                    // an error dialog.
                    DialogException.open("Problemas ao imprimir ficha cadastral", ex).get();
                } finally {
                    // Runs whether or not the report succeeded, so the button and the table always
                    // come back.
                    jbVisualizar.setEnabled(true);
                    setCarregando(false);
                }
            }
        };
        workerVisualizar.execute();
    }

    private javax.swing.JLabel jLabel8;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JScrollPane jScrollPane2;
    private info.valnodor.erp.components.ETable jTable;
    private info.valnodor.erp.components.button.ButtonPesquisar jbBuscar;
    private info.valnodor.erp.components.button.ButtonFechar jbFechar;
    private info.valnodor.erp.components.button.ButtonVisualizar jbVisualizar;
    private javax.swing.JCheckBox jcbAgruparFornecedor;
    private javax.swing.JCheckBox jcbAplicaEstoqueMinimoFaltaZero;
    private javax.swing.JFormattedTextField jftfPeriodoEmissao;
    private info.valnodor.erp.components.panel.PanelCarregando panelCarregando1;
    /**
     * Range date picker whose editor is jftfPeriodoEmissao; its selection sets the period for
     * carregarTabela.
     */
    private info.valnodor.erp.components.datetime.DatePicker dpPeriodoEmissao;
}
