/*
 * Runs an internal frame for TEF administration: one tab holds buttons that start card-terminal
 * operations, and the other lists payments inside a date range. getInstancia hands out one shared
 * instance, which is dropped when the frame closes so that the next call builds a fresh one. Each
 * operation button disables the five operation buttons and runs TefService.inicializaTef on a
 * SwingWorker thread. It passes a new Pagamento stamped with the current date and time and a
 * Funcoes code, then re-enables the buttons when the worker ends. carregarPagamentos fills the
 * list from PagamentoController during construction and again on each Buscar click, using the two
 * date pickers as the range.
 */
package info.valnodor.erp.view.preferencia;

import br.com.swconsultoria.clisitef.enums.Funcoes;

import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.controller.PagamentoController;
import info.valnodor.erp.entity.Pagamento;
import info.valnodor.erp.service.dfe.TefService;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.view.FrmPrincipal;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrmTefAdmin extends javax.swing.JInternalFrame {

    private final static Logger log = LoggerFactory.getLogger(FrmTefAdmin.class);
    /**
     * Instance returned by getInstancia. formInternalFrameClosed sets it back to null, so
     * getInstancia does not hand back a frame that has already been closed.
     */
    private static FrmTefAdmin frmTefAdmin;
    AnnotationResolver resolverPagamento = new AnnotationResolver(Pagamento.class);
    /**
     * Each comma-separated entry names a Pagamento property, optionally followed by a colon and
     * the column heading. The order of the entries is the column order of jTable, and it must
     * match property names that resolverPagamento can resolve on Pagamento.
     */
    final ObjectTableModel<Pagamento> tableModelPagamento = new ObjectTableModel<>(resolverPagamento, "dataEmissao,horaEmissao,numero:Número,serie:Série,nomeFormaPag:Forma Pgto.,tpPag,bandeira,cAut:Autorização,nsuHost:NSU Host,nsuSitef:NSU SiTef,valor");
    private final PagamentoController pagamentoController = new PagamentoController();

    /**
     * Creates the frame on the first call and returns that same object on later calls until the
     * frame is closed. After a close, the next call constructs a new frame, which runs the initial
     * payment load again.
     */
    public static FrmTefAdmin getInstancia() {
        if (frmTefAdmin == null) {
            frmTefAdmin = new FrmTefAdmin();
        }

        return frmTefAdmin;
    }

    /**
     * Creates new form FrmTefAdmin
     */
    public FrmTefAdmin() {
        // This call must come first, because every following line uses components that
        // initComponents creates.
        initComponents();

        // carregarPagamentos appends getDate() straight into the filter text. Because
        // StringBuilder writes a null object as the word null, an empty picker would put that word
        // into the query. Disallowing empty dates keeps both ends of the range present.
        dpMovimentoInicio.getSettings().setAllowEmptyDates(false);
        dpMovimentoFinal.getSettings().setAllowEmptyDates(false);

        // The model is set before the renderer loop because jTable.getColumnCount comes from the
        // model's column spec. Setting the model afterwards would leave the loop with no columns,
        // or the wrong ones.
        jTable.setModel(tableModelPagamento);
        tableModelPagamento.setEditableDefault(true);
        // One renderer is shared by all columns. The default for Object only covers columns whose
        // class has no more specific renderer. Assigning it to each column as well makes JTable
        // use it for every column, since a column renderer takes precedence over the class
        // defaults.
        final StripedCellRenderer renderer = new StripedCellRenderer();
        jTable.setDefaultRenderer(Object.class, renderer);
        IntStream.range(0, jTable.getColumnCount())
                .forEach(i -> jTable.getColumnModel().getColumn(i).setCellRenderer(renderer));

        // Loads payments for the pickers' initial range, so the report tab is filled before the
        // user clicks Buscar.
        carregarPagamentos();

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanel4 = new javax.swing.JPanel();
        jbMenuTef = new info.valnodor.erp.components.EButtonPadrao();
        jbCancelarPagamento = new info.valnodor.erp.components.EButtonPadrao();
        jbCancelarPagamentoPix = new info.valnodor.erp.components.EButtonPadrao();
        jbCargaTabelasPinpad = new info.valnodor.erp.components.EButtonPadrao();
        jbReimprimirComprovante = new info.valnodor.erp.components.EButtonPadrao();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable = new info.valnodor.erp.components.ETable();
        jPanel3 = new javax.swing.JPanel();
        dpMovimentoInicio = new info.valnodor.erp.components.EDatePicker();
        jLabel1 = new javax.swing.JLabel();
        jbBuscar = new info.valnodor.erp.components.EButtonPadrao();
        dpMovimentoFinal = new info.valnodor.erp.components.EDatePicker();
        jLabel2 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        eButtonPadrao1 = new info.valnodor.erp.components.EButtonPadrao();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("TEF Admin");
        // getResource returns null for a missing icon, and an ImageIcon built from a null URL
        // fails. Each icon path here therefore has to exist on the classpath, or construction of
        // the frame stops.
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        setMinimumSize(new java.awt.Dimension(780, 400));
        setNormalBounds(new java.awt.Rectangle(0, 0, 0, 0));
        setPreferredSize(new java.awt.Dimension(780, 400));
        // Only the closed event is handled. It fires after dispose, which is how the shared
        // instance gets cleared.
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
        // The gaps are in pixels: the tabbed pane fills the center and the bar with the close
        // button sits at the south edge.
        getContentPane().setLayout(new java.awt.BorderLayout(8, 8));

        jPanel4.setBorder(javax.swing.BorderFactory.createEmptyBorder(16, 12, 12, 12));

        jbMenuTef.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/Top Menu.png"))); // NOI18N
        jbMenuTef.setText("Menu TEF");
        jbMenuTef.setPreferredSize(new java.awt.Dimension(130, 40));
        jbMenuTef.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbMenuTefActionPerformed(evt);
            }
        });
        jPanel4.add(jbMenuTef);

        jbCancelarPagamento.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/No Credit Cards.png"))); // NOI18N
        jbCancelarPagamento.setText("Cancelar Pagamento Crédito/Débito");
        jbCancelarPagamento.setPreferredSize(new java.awt.Dimension(265, 40));
        jbCancelarPagamento.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbCancelarPagamentoActionPerformed(evt);
            }
        });
        jPanel4.add(jbCancelarPagamento);

        jbCancelarPagamentoPix.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/Pix.png"))); // NOI18N
        jbCancelarPagamentoPix.setText("Cancelar Pagamento PIX");
        jbCancelarPagamentoPix.setPreferredSize(new java.awt.Dimension(210, 40));
        jbCancelarPagamentoPix.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbCancelarPagamentoPixActionPerformed(evt);
            }
        });
        jPanel4.add(jbCancelarPagamentoPix);

        jbCargaTabelasPinpad.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/POS Terminal.png"))); // NOI18N
        jbCargaTabelasPinpad.setText("Carga de tabelas pinpad");
        jbCargaTabelasPinpad.setPreferredSize(new java.awt.Dimension(210, 40));
        jbCargaTabelasPinpad.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbCargaTabelasPinpadActionPerformed(evt);
            }
        });
        jPanel4.add(jbCargaTabelasPinpad);

        jbReimprimirComprovante.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_print_20px.png"))); // NOI18N
        jbReimprimirComprovante.setText("Re-imprimir ultimo comprovante");
        jbReimprimirComprovante.setPreferredSize(new java.awt.Dimension(267, 40));
        jbReimprimirComprovante.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbReimprimirComprovanteActionPerformed(evt);
            }
        });
        jPanel4.add(jbReimprimirComprovante);

        jTabbedPane1.addTab("Operações", jPanel4);

        jPanel1.setLayout(new java.awt.BorderLayout());

        // With auto-resize off, columns keep the widths that TableColumnAdjuster computes in
        // carregarPagamentos, and wide content scrolls horizontally instead of being squeezed.
        jTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        jScrollPane1.setViewportView(jTable);

        jPanel1.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jPanel3.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        jPanel3.setPreferredSize(new java.awt.Dimension(734, 75));

        dpMovimentoInicio.setPreferredSize(new java.awt.Dimension(99, 30));

        jLabel1.setText("Movimento:");

        jbBuscar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_search_20px_1.png"))); // NOI18N
        jbBuscar.setText("Buscar");
        jbBuscar.setPreferredSize(new java.awt.Dimension(120, 30));
        jbBuscar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbBuscarActionPerformed(evt);
            }
        });

        dpMovimentoFinal.setPreferredSize(new java.awt.Dimension(99, 30));

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel2.setText("até");

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // The first row holds only the Movimento label. The second row holds start picker, the
        // word até, end picker and Buscar. The stretchable gap, with a preferred size of 635,
        // absorbs extra width so that Buscar stays at the right edge.
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGap(16, 16, 16)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 66, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(dpMovimentoInicio, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(dpMovimentoFinal, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 635, Short.MAX_VALUE)
                        .addComponent(jbBuscar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // The baseline group lines up the pickers, label and button text on one line. The top gap
        // can grow up to Short.MAX_VALUE, which pushes the controls toward the bottom of the
        // 75-pixel-high panel.
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap(10, Short.MAX_VALUE)
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(dpMovimentoInicio, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(dpMovimentoFinal, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2)
                    .addComponent(jbBuscar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(4, 4, 4))
        );

        jPanel1.add(jPanel3, java.awt.BorderLayout.NORTH);

        jTabbedPane1.addTab("Relatório de transações", jPanel1);

        getContentPane().add(jTabbedPane1, java.awt.BorderLayout.CENTER);

        jPanel2.setBackground(javax.swing.UIManager.getDefaults().getColor("Panel.bottom"));
        jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jPanel2.setPreferredSize(new java.awt.Dimension(815, 50));

        eButtonPadrao1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_cancel_20px.png"))); // NOI18N
        eButtonPadrao1.setText("Fechar (Esc)");
        eButtonPadrao1.setPreferredSize(new java.awt.Dimension(120, 30));
        eButtonPadrao1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                eButtonPadrao1ActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // The leading container gap grows as needed and keeps the close button against the right
        // edge of the bottom bar.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap(861, Short.MAX_VALUE)
                .addComponent(eButtonPadrao1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(eButtonPadrao1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 8, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        // Sizes the frame from the preferred sizes set above, including the 780 by 400 preferred
        // size of the frame itself.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Runs after dispose, whether closing comes from the title-bar control or the Fechar button.
     * It clears the shared reference so that getInstancia builds a new frame next time.
     */
    private void formInternalFrameClosed(javax.swing.event.InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        frmTefAdmin = null;
    }//GEN-LAST:event_formInternalFrameClosed

    /**
     * dispose triggers the closed event, which resets the shared instance through
     * formInternalFrameClosed.
     */
    private void eButtonPadrao1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_eButtonPadrao1ActionPerformed
        dispose();
    }//GEN-LAST:event_eButtonPadrao1ActionPerformed

    /**
     * Opens the general management function of the TEF library. As with the other operation
     * handlers, the five operation buttons stay disabled until the worker's done method runs. That
     * prevents a second operation from starting while one is in progress.
     */
    private void jbMenuTefActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbMenuTefActionPerformed
        habilitarCampos(false);
        // The TEF call runs in doInBackground, off the event dispatch thread, so the frame keeps
        // repainting while the terminal interaction lasts.
        SwingWorker worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                // A fresh Pagamento carries the current date and time into inicializaTef. Nothing
                // else is set on it here, and its contents are not used by this frame after the
                // call.
                final Pagamento pag = new Pagamento();
                pag.setDataEmissao(LocalDate.now());
                pag.setHoraEmissao(LocalTime.now());
                TefService.inicializaTef(FrmPrincipal.getInstancia(), pag, Funcoes.GERENCIAL);
                return null;
            }

            // SwingWorker calls done on the event dispatch thread once doInBackground has
            // finished, whether it returned normally or threw. The buttons therefore come back
            // even when the TEF call fails.
            @Override
            protected void done() {
                habilitarCampos(true);
            }
        };

        // execute schedules the worker and returns at once, so this handler ends while the TEF
        // operation is still running.
        worker.execute();
    }//GEN-LAST:event_jbMenuTefActionPerformed

    /**
     * Starts a card-payment cancellation through the same disable, background call, re-enable
     * sequence, passing Funcoes.CANCELAMENTO.
     */
    private void jbCancelarPagamentoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbCancelarPagamentoActionPerformed
        habilitarCampos(false);
        SwingWorker worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                final Pagamento pag = new Pagamento();
                pag.setDataEmissao(LocalDate.now());
                pag.setHoraEmissao(LocalTime.now());
                TefService.inicializaTef(FrmPrincipal.getInstancia(), pag, Funcoes.CANCELAMENTO);
                return null;
            }

            @Override
            protected void done() {
                habilitarCampos(true);
            }
        };

        worker.execute();
    }//GEN-LAST:event_jbCancelarPagamentoActionPerformed

    /**
     * Same sequence as the other operation buttons, passing Funcoes.CANCELAMENTO_CARTEIRA_DIGITAL
     * for the PIX cancellation.
     */
    private void jbCancelarPagamentoPixActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbCancelarPagamentoPixActionPerformed
        habilitarCampos(false);
        SwingWorker worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                final Pagamento pag = new Pagamento();
                pag.setDataEmissao(LocalDate.now());
                pag.setHoraEmissao(LocalTime.now());
                TefService.inicializaTef(FrmPrincipal.getInstancia(), pag, Funcoes.CANCELAMENTO_CARTEIRA_DIGITAL);
                return null;
            }

            @Override
            protected void done() {
                habilitarCampos(true);
            }
        };

        worker.execute();

    }//GEN-LAST:event_jbCancelarPagamentoPixActionPerformed

    /**
     * Same sequence, passing Funcoes.CARGA_TABELA_PIPAD to load tables into the pinpad.
     */
    private void jbCargaTabelasPinpadActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbCargaTabelasPinpadActionPerformed
        habilitarCampos(false);
        SwingWorker worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                final Pagamento pag = new Pagamento();
                pag.setDataEmissao(LocalDate.now());
                pag.setHoraEmissao(LocalTime.now());
                TefService.inicializaTef(FrmPrincipal.getInstancia(), pag, Funcoes.CARGA_TABELA_PIPAD);
                return null;
            }

            @Override
            protected void done() {
                habilitarCampos(true);
            }
        };

        worker.execute();
    }//GEN-LAST:event_jbCargaTabelasPinpadActionPerformed

    /**
     * Same sequence, passing Funcoes.REIMPRESSAO_ULTIMO to reprint the last receipt.
     */
    private void jbReimprimirComprovanteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbReimprimirComprovanteActionPerformed
        habilitarCampos(false);
        SwingWorker worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                final Pagamento pag = new Pagamento();
                pag.setDataEmissao(LocalDate.now());
                pag.setHoraEmissao(LocalTime.now());
                TefService.inicializaTef(FrmPrincipal.getInstancia(), pag, Funcoes.REIMPRESSAO_ULTIMO);

                return null;
            }

            @Override
            protected void done() {
                habilitarCampos(true);
            }
        };

        worker.execute();
    }//GEN-LAST:event_jbReimprimirComprovanteActionPerformed

    /**
     * Reloads the table from the current picker values. Buscar is not part of habilitarCampos, so
     * it stays clickable while a TEF operation runs.
     */
    private void jbBuscarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbBuscarActionPerformed
        carregarPagamentos();
    }//GEN-LAST:event_jbBuscarActionPerformed

    /**
     * Toggles exactly the five TEF operation buttons. It is called on the event dispatch thread,
     * from the click handlers and from each worker's done method. A new operation button has to be
     * added here to be locked during operations too.
     */
    private void habilitarCampos(boolean habilida) {
        jbMenuTef.setEnabled(habilida);
        jbCancelarPagamento.setEnabled(habilida);
        jbCancelarPagamentoPix.setEnabled(habilida);
        jbCargaTabelasPinpad.setEnabled(habilida);
        jbReimprimirComprovante.setEnabled(habilida);
    }

    /**
     * Queries payments for the picked range, replaces the table contents, refits the column widths
     * and selects the first row. It runs on the event dispatch thread, both in the constructor and
     * on Buscar.
     */
    private void carregarPagamentos() {

        // The fragment starts with and, then the date condition, and ends with the sort order.
        // Both dates are written inside quotes. BETWEEN includes both ends, so picking the same
        // day twice lists that one day. The sort puts the newest date first and, within a day, the
        // latest time first.
        final StringBuilder where = new StringBuilder();
        where.append("and p.dataEmissao BETWEEN '").append(dpMovimentoInicio.getDate());
        where.append("' AND '").append(dpMovimentoFinal.getDate()).append("' ");
        where.append("order by p.dataEmissao desc, p.horaEmissao desc");

        // The fragment is passed to pagamentoController.getPagamentos, which builds the list from
        // it.
        List<Pagamento> pagamentos = pagamentoController.getPagamentos(where);
        // Clearing first makes each search replace the rows. Without it, repeated Buscar clicks
        // would append duplicates of rows already shown.
        tableModelPagamento.clear();
        tableModelPagamento.addAll(pagamentos);

        // Widths are measured after the new rows are added, because the adjuster sizes columns
        // from the content currently in the table.
        final TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(jTable);
        tableColumnAdjuster.adjustColumns();

        // Selects the newest payment, which is the first row under the sort order. The check skips
        // an empty result, where row 0 does not exist.
        if (jTable.getRowCount() > 0) {
            jTable.changeSelection(0, 0, false, false);
        }

    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private info.valnodor.erp.components.EDatePicker dpMovimentoFinal;
    private info.valnodor.erp.components.EDatePicker dpMovimentoInicio;
    private info.valnodor.erp.components.EButtonPadrao eButtonPadrao1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTabbedPane jTabbedPane1;
    private info.valnodor.erp.components.ETable jTable;
    private info.valnodor.erp.components.EButtonPadrao jbBuscar;
    private info.valnodor.erp.components.EButtonPadrao jbCancelarPagamento;
    private info.valnodor.erp.components.EButtonPadrao jbCancelarPagamentoPix;
    private info.valnodor.erp.components.EButtonPadrao jbCargaTabelasPinpad;
    private info.valnodor.erp.components.EButtonPadrao jbMenuTef;
    private info.valnodor.erp.components.EButtonPadrao jbReimprimirComprovante;
    // End of variables declaration//GEN-END:variables
}
