/*
 * Shows a window listing pending TEF card payments and lets the user approve or cancel them one at
 * a time or all together. The payments passed to the constructor fill a table model, and every
 * button handler reads its rows from that model. Each action first checks that no toast promise
 * with either action id is running. It then asks for a yes/no confirmation and runs inside a toast
 * promise. That promise prepares the TEF service, finalizes each transaction with a confirm/cancel
 * flag, records the result through the payment controller and removes the row, so the table always
 * shows only what is still unresolved.
 */
package info.valnodor.erp.view;

import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.ToastPromise;
import info.valnodor.erp.components.modal.toast.option.ToastLocation;
import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.controller.PagamentoController;
import info.valnodor.erp.entity.Pagamento;
import info.valnodor.erp.service.dfe.TefService;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.view.exception.DialogException;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AvisoTransacoesTef extends javax.swing.JDialog {

    private static final Logger log = LoggerFactory.getLogger("AvisoTransacoesTef");

    /**
     * Controller that records each approval or cancellation after the TEF service has finalized
     * it; one instance serves all four handlers.
     */
    private final PagamentoController pagamentoController = new PagamentoController();
    AnnotationResolver resolverPagamentos = new AnnotationResolver(Pagamento.class);
    /**
     * Each comma-separated entry maps a Pagamento property to a column, optionally followed by a
     * colon and header text, so the nine entries give nine columns in this order; bandeira is the
     * only entry without header text.
     */
    final ObjectTableModel<Pagamento> tableModel = new ObjectTableModel(resolverPagamentos, "numero:Cupom,serie:Série,nsuHost:NSU Host,nsuSitef:NSU SiTef,nomeFormaPag:Forma Pag.,bandeira,dataEmissao:Data Emissão,horaEmissao:Hora Emissão,valor:Valor");
    
    /**
     * Opens the dialog non-modally over the main frame, so this call returns as soon as the window
     * is shown and the caller is not blocked while the user works on the list.
     */
    public static void get(List<Pagamento> pagamentos) {
        new AvisoTransacoesTef(FrmPrincipal.getInstancia(), false, pagamentos).setVisible(true);
    }

    /**
     * The modal flag is passed straight to JDialog; the list is loaded into the table model and
     * not kept as a field.
     */
    public AvisoTransacoesTef(java.awt.Frame parent, boolean modal, List<Pagamento> pagamentos) {
        super(parent, modal);
        // Must run first, because every component referenced below is only created inside
        // initComponents.
        initComponents();        
        // Positioned after initComponents has packed the dialog, so the centering uses the final
        // window size.
        super.setLocationRelativeTo(parent);
        jPanel2.putClientProperty("FlatLaf.styleClass", "surface-ground");
        jPanel3.putClientProperty("FlatLaf.styleClass", "primary");
        jLabel1.putClientProperty("FlatLaf.styleClass", "primary-text");
        // The model must be set before the renderer loop below, since JTable builds its columns
        // from the model and getColumnCount would otherwise see none.
        jTable.setModel(tableModel);
        
        StripedCellRenderer renderer = new StripedCellRenderer();        
        jTable.setDefaultRenderer(Object.class, renderer);   
        // JTable keeps separate default renderers for types such as Number and Date, so the
        // Object.class default alone would not reach every column; setting the renderer on each
        // column makes it apply to all nine.
        IntStream.range(0, jTable.getColumnCount()).forEach(i -> jTable.getColumnModel().getColumn(i).setCellRenderer(renderer));
        
        // Clearing first ensures the table holds exactly the given list and nothing from earlier.
        tableModel.clear();
        tableModel.addAll(pagamentos);
                
        // Runs after the data is loaded so column widths are computed from the actual cell
        // contents; with auto-resize turned off, those widths stay fixed and a wide table scrolls
        // horizontally.
        TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(jTable);
        tableColumnAdjuster.adjustColumns();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable = new javax.swing.JTable();
        jPanel2 = new javax.swing.JPanel();
        jbAprovarTodas = new info.valnodor.erp.components.button.ButtonSuccess();
        jbAprovarTransacao = new info.valnodor.erp.components.button.ButtonSuccess();
        jbCancelarTransacao = new info.valnodor.erp.components.button.ButtonDanger();
        jbCancelarTodas = new info.valnodor.erp.components.button.ButtonDanger();
        jPanel3 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();

        // Closing releases the window, and a new one is built on each call to get.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Transações Pendentes");
        setMinimumSize(new java.awt.Dimension(660, 336));
        setPreferredSize(new java.awt.Dimension(660, 336));

        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12));
        jPanel1.setLayout(new java.awt.BorderLayout());

        jTable.setFont(new java.awt.Font("Segoe UI", 0, 16)); // NOI18N
        // Without this, JTable would squeeze the columns to fit the viewport and override the
        // widths set by the column adjuster.
        jTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        jTable.setRowHeight(25);
        // Single selection makes getSelectedRow identify exactly one payment for the single-row
        // approve and cancel buttons.
        jTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(jTable);

        jPanel1.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        jPanel2.setPreferredSize(new java.awt.Dimension(456, 50));
        // Centers the four action buttons with 6 pixel gaps in the bottom strip.
        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 6, 6));

        jbAprovarTodas.setText("Aprovar todos");
        jbAprovarTodas.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbAprovarTodasActionPerformed(evt);
            }
        });
        jPanel2.add(jbAprovarTodas);

        jbAprovarTransacao.setText("Aprovar");
        jbAprovarTransacao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbAprovarTransacaoActionPerformed(evt);
            }
        });
        jPanel2.add(jbAprovarTransacao);

        jbCancelarTransacao.setText("Cancelar");
        jbCancelarTransacao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbCancelarTransacaoActionPerformed(evt);
            }
        });
        jPanel2.add(jbCancelarTransacao);

        jbCancelarTodas.setText("Cancelar todos");
        jbCancelarTodas.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbCancelarTodasActionPerformed(evt);
            }
        });
        jPanel2.add(jbCancelarTodas);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        jPanel3.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12));
        jPanel3.setPreferredSize(new java.awt.Dimension(456, 60));
        jPanel3.setLayout(new java.awt.BorderLayout());

        jLabel1.setFont(new java.awt.Font("Segoe UI Semibold", 0, 24)); // NOI18N
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText("Transações Pendentes (TEF)");
        jPanel3.add(jLabel1, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel3, java.awt.BorderLayout.PAGE_START);

        // Sizes the window from the preferred sizes set above, here 660 by 336.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jbAprovarTransacaoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbAprovarTransacaoActionPerformed
        // No row sorter is installed, so this view index is used directly as the model index in
        // getValue below.
        final int linha = jTable.getSelectedRow();
        // With nothing selected (-1) the button does nothing and shows no message.
        if (linha != -1) {
            // "aprovarTransacao" is the same id given to the ToastPromise below and to the bulk
            // approve. Approve and cancel paths are gated by both ids, so they never overlap.
            if (Toast.checkPromiseId("aprovarTransacao") || Toast.checkPromiseId("cancelarTransacao")) {
                return;
            }
            // The Pagamento object is captured here, so the later removal works on the object and
            // not on a row index that may change.
            final Pagamento pagamento = tableModel.getValue(linha);
            String msg = String.format("Cupom: %s\nData: %s %s\nValor: %s",
                    pagamento.getNumero(),
                    DataUtil.asDate(pagamento.getDataEmissao(), "dd/MM/yyyy"),
                    DataUtil.asLocalTime(pagamento.getHoraEmissao(), "HH:mm:ss"),
                    pagamento.getValor());
            // Only a response of 1 starts the work; any other answer leaves the table and the TEF
            // state unchanged.
            int resp = Notificacao.monta(this, true).setTipo(Notificacao.Tipo.SIM_NAO_OPCAO).setMensagem("Deseja realmente aprovar a transação?").setDescricao(msg).get();
            if (resp == 1) {
                String toastMsg = String.format("Aprovando transação cupom %s, aguarde...", pagamento.getNumero());
                // The promise id here matches the one checked above, so while this toast is
                // active, further approve or cancel clicks return early.
                Toast.showPromise(this, toastMsg, ToastLocation.TOP_CENTER, new ToastPromise("aprovarTransacao") {
                    @Override
                    public void execute(PromiseCallback callback) {
                        try {
                            // Each step runs only after the previous one returns. If
                            // finalizaTransacaoTef throws, the controller is not called and the
                            // row stays listed, so the user can try again.
                            TefService.iniciaConfiguracao();
                            // true selects approval; the payment's emission date and time are what
                            // identify the transaction to the TEF service.
                            TefService.finalizaTransacaoTef(true, pagamento.getDataEmissao(), pagamento.getHoraEmissao());
                            pagamentoController.confirmarTransacoesTef(pagamento, true);
                            // Removal happens only after both the TEF call and the controller call
                            // succeed, so a listed row always means the work for it is still open.
                            tableModel.remove(pagamento);
                            callback.done(Toast.Type.SUCCESS, String.format("Transação do cupom %s aprovada com sucesso!", pagamento.getNumero()));
                        } catch (Exception ex) {
                            // The error dialog is shown before the toast is closed with an error
                            // state; the row is left in place.
                            DialogException.open(FrmPrincipal.getInstancia(), "Erro ao aprovar transação", ex).get();
                            callback.done(Toast.Type.ERROR, "Erro ao aprovar transação");
                        }
                    }
                });
            }
        }
    }//GEN-LAST:event_jbAprovarTransacaoActionPerformed

    private void jbCancelarTransacaoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbCancelarTransacaoActionPerformed
        final int linha = jTable.getSelectedRow();
        if (linha != -1) {
            // "cancelarTransacao" is shared with the bulk cancel and its ToastPromise. Approve and
            // cancel use different ids, and each path checks both.
            if (Toast.checkPromiseId("cancelarTransacao") || Toast.checkPromiseId("aprovarTransacao")) {
                return;
            }
            final Pagamento pagamento = tableModel.getValue(linha);
            // Unlike the approve prompt, the question and the payment details are joined in a
            // single message using platform line separators.
            String msg = String.format("Deseja realmente cancelar a transação?%nCupom: %s%nData: %s %s%nValor: %s",
                    pagamento.getNumero(),
                    DataUtil.asDate(pagamento.getDataEmissao(), "dd/MM/yyyy"),
                    DataUtil.asLocalTime(pagamento.getHoraEmissao(), "HH:mm:ss"),
                    pagamento.getValor());
            int resp = Notificacao.monta(this).setTipo(Notificacao.Tipo.SIM_NAO_OPCAO).setMensagem(msg).get();
            if (resp == 1) {
                String toastMsg = String.format("Cancelando transação cupom %s, aguarde...", pagamento.getNumero());
                Toast.showPromise(this, toastMsg, ToastLocation.TOP_CENTER, new ToastPromise("cancelarTransacao") {
                    @Override
                    public void execute(PromiseCallback callback) {
                        try {
                            TefService.iniciaConfiguracao();
                            // false selects cancellation; everything else follows the same order
                            // as the single approval.
                            TefService.finalizaTransacaoTef(false, pagamento.getDataEmissao(), pagamento.getHoraEmissao());
                            pagamentoController.confirmarTransacoesTef(pagamento, false);
                            // As with approval, the row is removed only after both calls succeed.
                            tableModel.remove(pagamento);
                            callback.done(Toast.Type.SUCCESS, String.format("Transação do cupom %s cancelada com sucesso!", pagamento.getNumero()));
                        } catch (Exception ex) {
                            DialogException.open(FrmPrincipal.getInstancia(), "Erro ao cancelar transação", ex).get();
                            callback.done(Toast.Type.ERROR, "Erro ao cancelar transação");
                        }
                    }
                });
            }
        }
    }//GEN-LAST:event_jbCancelarTransacaoActionPerformed

    private void jbAprovarTodasActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbAprovarTodasActionPerformed
        // The check comes before the confirmation prompt, so no question is asked while an action
        // with either id is reported as running.
        if (Toast.checkPromiseId("aprovarTransacao") || Toast.checkPromiseId("cancelarTransacao")) {
            return;
        }
        // Unlike the single-row handlers, no selection is needed; the action covers every row
        // still in the model.
        int resp = Notificacao.monta(this).setTipo(Notificacao.Tipo.SIM_NAO_OPCAO).setMensagem("Deseja realmente aprovar todas transações?").get();
        if (resp == 1) {
            // Uses the same id as the single approval, so the single-row and bulk approvals cannot
            // run at the same time.
            Toast.showPromise(this, "Aprovando transações, aguarde...", ToastLocation.TOP_CENTER, new ToastPromise("aprovarTransacao") {
                @Override
                public void execute(PromiseCallback callback) {
                    try {
                        // TEF setup runs once for the whole batch, not once per payment.
                        TefService.iniciaConfiguracao();
                        // copy, since rows are removed from the model inside the loop
                        for (Pagamento pagamento : new ArrayList<>(tableModel.getData())) {
                            // Updates the toast text so the user can see which coupon is being
                            // processed.
                            callback.update(String.format("Aprovando transação cupom %s, aguarde...", pagamento.getNumero()));
                            TefService.finalizaTransacaoTef(true, pagamento.getDataEmissao(), pagamento.getHoraEmissao());
                            pagamentoController.confirmarTransacoesTef(pagamento, true);
                            tableModel.remove(pagamento);
                        }
                        // Also reached when the table is empty: the loop does nothing and success
                        // is still reported.
                        callback.done(Toast.Type.SUCCESS, "Transações aprovadas com sucesso!");
                    } catch (Exception ex) {
                        DialogException.open(FrmPrincipal.getInstancia(), "Erro ao aprovar transações", ex).get();
                        callback.done(Toast.Type.ERROR, "Erro ao aprovar transações");
                    }
                }
            });
        }
    }//GEN-LAST:event_jbAprovarTodasActionPerformed

    private void jbCancelarTodasActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbCancelarTodasActionPerformed
        // The same gate as bulk approval, with the ids checked in the opposite order; the result
        // is identical.
        if (Toast.checkPromiseId("cancelarTransacao") || Toast.checkPromiseId("aprovarTransacao")) {
            return;
        }
        int resp = Notificacao.monta(this).setTipo(Notificacao.Tipo.SIM_NAO_OPCAO).setMensagem("Deseja realmente cancelar todas transações?").get();
        if (resp == 1) {
            // Shares the id with the single cancel, so no other cancel or approval starts while
            // this batch is running.
            Toast.showPromise(this, "Cancelando transações, aguarde...", ToastLocation.TOP_CENTER, new ToastPromise("cancelarTransacao") {
                @Override
                public void execute(PromiseCallback callback) {
                    try {
                        // Prepared once before the loop, as in bulk approval.
                        TefService.iniciaConfiguracao();
                        // copy, since rows are removed from the model inside the loop
                        for (Pagamento pagamento : new ArrayList<>(tableModel.getData())) {
                            callback.update(String.format("Cancelando transação cupom %s, aguarde...", pagamento.getNumero()));
                            // false cancels each transaction; a failure partway through leaves the
                            // rows already processed removed and the rest listed, as in bulk
                            // approval.
                            TefService.finalizaTransacaoTef(false, pagamento.getDataEmissao(), pagamento.getHoraEmissao());
                            pagamentoController.confirmarTransacoesTef(pagamento, false);
                            tableModel.remove(pagamento);
                        }
                        // Reported even when there were no rows to cancel.
                        callback.done(Toast.Type.SUCCESS, "Transações canceladas com sucesso!");
                    } catch (Exception ex) {
                        DialogException.open(FrmPrincipal.getInstancia(), "Erro ao cancelar transações", ex).get();
                        callback.done(Toast.Type.ERROR, "Erro ao cancelar transações");
                    }
                }
            });
        }
    }//GEN-LAST:event_jbCancelarTodasActionPerformed

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * The table whose model is tableModel; its rows shrink as payments are resolved.
     */
    private javax.swing.JTable jTable;
    /**
     * Bulk approve button wired to jbAprovarTodasActionPerformed; its neighbours below are wired
     * to their matching handlers in initComponents.
     */
    private info.valnodor.erp.components.button.ButtonSuccess jbAprovarTodas;
    private info.valnodor.erp.components.button.ButtonSuccess jbAprovarTransacao;
    private info.valnodor.erp.components.button.ButtonDanger jbCancelarTodas;
    private info.valnodor.erp.components.button.ButtonDanger jbCancelarTransacao;
    // End of variables declaration//GEN-END:variables
}
