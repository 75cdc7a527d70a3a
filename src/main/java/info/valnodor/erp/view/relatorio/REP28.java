/*
 * Builds a report-request frame that collects an emission period, document types (NFe, NFCe),
 * statuses and a colour option, then fills the REP28.jasper report in the background and hands the
 * result to the print service. The constructor builds the widgets, selects the current month and
 * restores the checkbox states from the application property store. Most checkbox handlers write
 * their new state back to that store at once. The Visualizar button copies the current selections
 * on the event thread, and a SwingWorker turns them into report parameters, fills the report over
 * a database connection and passes it to PrinterService. A static field holds at most one open
 * frame, which is cleared when the frame closes.
 */
package info.valnodor.erp.view.relatorio;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonVisualizar;
import info.valnodor.erp.components.datetime.DatePicker;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.option.ToastLocation;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Report frame for sales by CFOP. It collects an emission period, document types and statuses,
 * then fills and shows REP28.jasper. Each checkbox choice is saved under an "valnodor.rep28.*"
 * property and restored on the next open.
 */
public final class REP28 extends javax.swing.JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger("FrmRelVen_Vendas");
    /**
     * Single cached frame returned by getInstancia; it is set back to null in
     * formInternalFrameClosed, so after a close the next call builds a fresh frame and re-reads
     * the saved options.
     */
    private static REP28 rep28;

    public REP28() {
        initComponents();
        // Pressing Escape in any component already inside the content pane closes
        // the frame. Components added later do not get this listener.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach(c -> c.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    dispose();
                }
            }
        }));
        // Selecting the current month on open means the period check in
        // jbVisualizarActionPerformed passes unless the user clears the dates.
        dpPeriodoEmissao.selectCurrentMonth();
        // Runs after initComponents so the saved values override the designer defaults; any
        // property that is absent reads as true, so a first run starts with every box ticked.
        obterOpcoes();

        // Deferred with invokeLater so the focus request runs after the frame has been added and
        // shown, not while it is still being built.
        SwingUtilities.invokeLater(() -> jftfPeriodoEmissao.grabFocus());
    }

    /**
     * Not synchronized, so it is meant to be called from the event thread; a second call while the
     * frame is open returns the same object instead of a new window.
     */
    public static REP28 getInstancia() {
        if (rep28 == null) {
            rep28 = new REP28();
        }
        return rep28;
    }

    private void obterOpcoes() {
        jcbDocumentosTodos.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.rep28.todos", true));
        jcbColorido.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.rep28.colorido", true));
        if (!ErpApplication.EProp.prop().getBoolean("valnodor.rep28.todos", true)) {
            if (!ErpApplication.EProp.prop().getBoolean("valnodor.rep28.nfe", true)) {
                jcbNFe.setSelected(false);
            } else {
                jcbNFe.setSelected(true);
            }
            if (!ErpApplication.EProp.prop().getBoolean("valnodor.rep28.nfce", true)) {
                jcbNFCe.setSelected(false);
            } else {
                jcbNFCe.setSelected(true);
            }
        } else {
            todosDocs(true);
        }
        // The Emitidos and Cancelados states are restored one by one; jcbSituacaoTodos has no
        // saved key and starts unticked, so both status boxes stay enabled on open.
        if (!ErpApplication.EProp.prop().getBoolean("valnodor.rep28.emitidos", true)) {
            jcbEmitidos.setSelected(false);
        } else {
            jcbEmitidos.setSelected(true);
        }
        if (!ErpApplication.EProp.prop().getBoolean("valnodor.rep28.cancelados", true)) {
            jcbCancelados.setSelected(false);
        } else {
            jcbCancelados.setSelected(true);
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        Documentos = new ButtonGroup();
        tipoRel = new ButtonGroup();
        dpPeriodoEmissao = new DatePicker();
        jPanel1 = new JPanel();
        jLabel6 = new JLabel();
        jSeparator1 = new JSeparator();
        jLabel7 = new JLabel();
        jcbNFe = new JCheckBox();
        jcbNFCe = new JCheckBox();
        jcbDocumentosTodos = new JCheckBox();
        jLabel8 = new JLabel();
        jLabel9 = new JLabel();
        jcbSituacaoTodos = new JCheckBox();
        jcbEmitidos = new JCheckBox();
        jcbCancelados = new JCheckBox();
        jcbColorido = new JCheckBox();
        jftfPeriodoEmissao = new JFormattedTextField();
        jPanelFooter = new JPanel();
        jbVisualizar = new ButtonVisualizar();
        jbFechar = new ButtonFechar();

        // BETWEEN mode makes the picker hold a start and an end date; both are read as strings
        // when the report is requested.
        dpPeriodoEmissao.setDateSelectionMode(DatePicker.DateSelectionMode.BETWEEN_DATE_SELECTED);
        // The formatted field is the picker's editor, so typing in it and picking from the popup
        // change the same selection.
        dpPeriodoEmissao.setEditor(jftfPeriodoEmissao);
        dpPeriodoEmissao.setUsePanelOption(true);

        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        setTitle("Relatório de Vendas Por CFOP - REP28");
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        setMinimumSize(new java.awt.Dimension(491, 301));
        setNormalBounds(new java.awt.Rectangle(0, 0, 0, 0));
        setPreferredSize(new java.awt.Dimension(491, 301));
        setVisible(true);
        // Only the closed event does anything; it is what resets the cached instance.
        addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameActivated(InternalFrameEvent evt) {
            }
            public void internalFrameClosed(InternalFrameEvent evt) {
                formInternalFrameClosed(evt);
            }
            public void internalFrameClosing(InternalFrameEvent evt) {
            }
            public void internalFrameDeactivated(InternalFrameEvent evt) {
            }
            public void internalFrameDeiconified(InternalFrameEvent evt) {
            }
            public void internalFrameIconified(InternalFrameEvent evt) {
            }
            public void internalFrameOpened(InternalFrameEvent evt) {
            }
        });

        jPanel1.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        jPanel1.setPreferredSize(new java.awt.Dimension(463, 150));

        jLabel6.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel6.setText("Periodo Data de Emissão:");

        jLabel7.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel7.setText("Documentos:");

        jcbNFe.setSelected(true);
        jcbNFe.setText("Nota Fiscal (NFe)");
        jcbNFe.setFont(new java.awt.Font("Calibri", 0, 14)); // NOI18N
        jcbNFe.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbNFeActionPerformed(evt);
            }
        });
        jcbNFe.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jcbNFePropertyChange(evt);
            }
        });

        jcbNFCe.setSelected(true);
        jcbNFCe.setText("Nota Fiscal Consumidor (NFCe)");
        jcbNFCe.setFont(new java.awt.Font("Calibri", 0, 14)); // NOI18N
        jcbNFCe.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbNFCeActionPerformed(evt);
            }
        });
        jcbNFCe.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jcbNFCePropertyChange(evt);
            }
        });

        jcbDocumentosTodos.setSelected(true);
        jcbDocumentosTodos.setText("Todos");
        jcbDocumentosTodos.setFont(new java.awt.Font("Calibri", 0, 14)); // NOI18N
        jcbDocumentosTodos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbDocumentosTodosActionPerformed(evt);
            }
        });
        jcbDocumentosTodos.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jcbDocumentosTodosPropertyChange(evt);
            }
        });

        jLabel8.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel8.setText("Situação:");

        jLabel9.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel9.setText("Adicionais:");

        jcbSituacaoTodos.setText("Todos");
        jcbSituacaoTodos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbSituacaoTodosActionPerformed(evt);
            }
        });

        jcbEmitidos.setSelected(true);
        jcbEmitidos.setText("Emitidos");
        jcbEmitidos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbEmitidosActionPerformed(evt);
            }
        });

        jcbCancelados.setSelected(true);
        jcbCancelados.setText("Cancelados");
        jcbCancelados.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbCanceladosActionPerformed(evt);
            }
        });

        jcbColorido.setText("Impressão colorida");
        jcbColorido.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbColoridoActionPerformed(evt);
            }
        });

        // The layout below sizes this field with PREFERRED_SIZE, so this 200x30 value fixes its
        // width and height in the panel.
        this.jftfPeriodoEmissao.setPreferredSize(new Dimension(200, 30));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Two columns: the left holds the period label and field, the documents label and the
        // three document boxes; the right holds the status row, the additional-options label and
        // the colour box.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 193, GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING, false)
                        .addComponent(jLabel6)
                        .addComponent(jcbNFCe, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jcbNFe, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jcbDocumentosTodos, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(jftfPeriodoEmissao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jLabel9)
                    .addComponent(jcbColorido)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jcbSituacaoTodos)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jcbEmitidos)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jcbCancelados)))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 1, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(9, Short.MAX_VALUE))
        );
        // Rows: period and status first, then an 18-pixel gap, then documents beside the
        // additional options, with the NFCe box on its own last row.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel6)
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGap(33, 33, 33)
                                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jftfPeriodoEmissao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel8)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jcbSituacaoTodos, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jcbEmitidos)
                            .addComponent(jcbCancelados))))
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel7)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jcbDocumentosTodos)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jcbNFe))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel9)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jcbColorido)))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jcbNFCe)
                .addContainerGap(15, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        // UIManager.getColor returns null when the look and feel has no "Panel.bottom" key, and a
        // null background makes the footer take its parent's colour.
        jPanelFooter.setBackground(UIManager.getColor("Panel.bottom"));
        jPanelFooter.setMaximumSize(null);
        jPanelFooter.setPreferredSize(new java.awt.Dimension(569, 50));
        // Buttons are centred with 12 pixels between them and 6 pixels above and below.
        jPanelFooter.setLayout(new FlowLayout(FlowLayout.CENTER, 12, 6));

        jbVisualizar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbVisualizarActionPerformed(evt);
            }
        });
        jPanelFooter.add(jbVisualizar);

        jbFechar.setPreferredSize(new java.awt.Dimension(150, 35));
        jbFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });
        jPanelFooter.add(jbFechar);

        getContentPane().add(jPanelFooter, java.awt.BorderLayout.SOUTH);

        // Sizes the frame to its components' preferred sizes; the minimum size set above still
        // limits how small the user can drag it.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void formInternalFrameClosed(InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        // Clearing the static reference here lets getInstancia build a new frame; both the Fechar
        // button and the Escape key reach this through dispose.
        rep28 = null;
    }//GEN-LAST:event_formInternalFrameClosed

    private void jcbNFeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbNFeActionPerformed
        // Stored as the text "true" or "false", which obterOpcoes reads back with getBoolean.
        ErpApplication.EProp.setProp("valnodor.rep28.nfe", String.valueOf(jcbNFe.isSelected()));
    }//GEN-LAST:event_jcbNFeActionPerformed

    private void jcbDocumentosTodosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbDocumentosTodosActionPerformed
        ErpApplication.EProp.setProp("valnodor.rep28.todos", String.valueOf(jcbDocumentosTodos.isSelected()));
        todosDocs(jcbDocumentosTodos.isSelected());
    }//GEN-LAST:event_jcbDocumentosTodosActionPerformed

    private void jcbDocumentosTodosPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_jcbDocumentosTodosPropertyChange
    }//GEN-LAST:event_jcbDocumentosTodosPropertyChange

    private void jcbNFePropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_jcbNFePropertyChange
    }//GEN-LAST:event_jcbNFePropertyChange

    private void jcbNFCePropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_jcbNFCePropertyChange
    }//GEN-LAST:event_jcbNFCePropertyChange

    private void jcbNFCeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbNFCeActionPerformed
        ErpApplication.EProp.setProp("valnodor.rep28.nfce", String.valueOf(jcbNFCe.isSelected()));
    }//GEN-LAST:event_jcbNFCeActionPerformed

    /**
     * Ticking forces both status boxes on and locks them; unticking unlocks and clears both, so
     * the user then starts with no status selected. Both new states are saved in either case.
     */
    private void jcbSituacaoTodosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbSituacaoTodosActionPerformed
        if (jcbSituacaoTodos.isSelected()) {
            jcbEmitidos.setSelected(true);
            jcbCancelados.setSelected(true);
            jcbEmitidos.setEnabled(false);
            jcbCancelados.setEnabled(false);
        } else {
            jcbEmitidos.setEnabled(true);
            jcbCancelados.setEnabled(true);
            jcbEmitidos.setSelected(false);
            jcbCancelados.setSelected(false);
        }
        ErpApplication.EProp.setProp("valnodor.rep28.emitidos", String.valueOf(jcbEmitidos.isSelected()));
        ErpApplication.EProp.setProp("valnodor.rep28.cancelados", String.valueOf(jcbCancelados.isSelected()));
    }//GEN-LAST:event_jcbSituacaoTodosActionPerformed

    private void jcbEmitidosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbEmitidosActionPerformed
        ErpApplication.EProp.setProp("valnodor.rep28.emitidos", String.valueOf(jcbEmitidos.isSelected()));
    }//GEN-LAST:event_jcbEmitidosActionPerformed

    private void jcbCanceladosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbCanceladosActionPerformed
        ErpApplication.EProp.setProp("valnodor.rep28.cancelados", String.valueOf(jcbCancelados.isSelected()));
    }//GEN-LAST:event_jcbCanceladosActionPerformed

    private void jcbColoridoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbColoridoActionPerformed
        ErpApplication.EProp.setProp("valnodor.rep28.colorido", String.valueOf(jcbColorido.isSelected()));
    }//GEN-LAST:event_jcbColoridoActionPerformed

    private void jbVisualizarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbVisualizarActionPerformed
        // Without a selected period the request stops here with a warning toast and no worker is
        // started.
        if (!dpPeriodoEmissao.isDateSelected()) {
            Toast.show(this, Toast.Type.WARNING, "Selecione um periodo para continuar!", ToastLocation.TOP_CENTER);
            return;
        }
        // The company is read on the event thread; if it is null, the getId call inside the worker
        // throws, and the catch block closes the progress window and shows the error dialog.
        Empresa empresa = FrmPrincipal.getEmpresaAtual();
        FrmStatusProgress progress = FrmStatusProgress.get();
        // The period and checkbox states are copied into final locals here so the background
        // thread uses these values and never reads the Swing components itself.
        final String dataInicio = dpPeriodoEmissao.getSelectedDateStartAsStringOrEmpty();
        final String dataFim = dpPeriodoEmissao.getSelectedDateFinalAsStringOrEmpty();
        final boolean nfe = jcbNFe.isSelected();
        final boolean nfce = jcbNFCe.isSelected();
        final boolean emitidos = jcbEmitidos.isSelected();
        final boolean cancelados = jcbCancelados.isSelected();
        SwingWorker worker = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {

                // The connection is closed when this try block exits, which is after
                // PrinterService.dialog returns on success, or before the catch block runs on
                // failure.
                try (Connection conn = Database.get()) {

                    // The label text grows in checkbox order; with both boxes ticked it becomes "
                    // NFe | NFCe |", with only NFCe " NFCe |", and with none it stays empty.
                    StringBuilder tipoNome = new StringBuilder();
                    List<Integer> listaTipoDoc = new ArrayList<>();
                    if (nfe) {
                        tipoNome.append(" NFe |");
                        listaTipoDoc.add(DocUtil.TipoDoc.NFE.getCodigo());
                    }
                    if (nfce) {
                        tipoNome.append(" NFCe |");
                        listaTipoDoc.add(DocUtil.TipoDoc.NFCE.getCodigo());
                    }

                    // Emitidos adds code 1 and Cancelados adds code 2; unticking both leaves the
                    // list empty.
                    List<Integer> listaSituacao = new ArrayList<>();
                    if (emitidos) {
                        listaSituacao.add(1);
                    }
                    if (cancelados) {
                        listaSituacao.add(2);
                    }


                    final HashMap<String, Object> parametros = new HashMap<>();
                    parametros.put("pDataInicial", dataInicio);
                    parametros.put("pDataFinal", dataFim);
                    parametros.put("pEmpresa", empresa.getId());
                    // The lists become int arrays for the report; with both document boxes ticked
                    // pTipoDoc holds the NFE code, then the NFCE code. An empty selection yields
                    // an empty array, not null.
                    parametros.put("pTipoDoc", listaTipoDoc.stream().mapToInt(Number::intValue).toArray());
                    parametros.put("pTipoNome", tipoNome.toString());
                    parametros.put("pSituacao", listaSituacao.stream().mapToInt(Number::intValue).toArray());

                    JasperPrint jpPrint = JasperFillManager.fillReport(JasperUtil.loadReport("REP28.jasper"), parametros, conn);
                    // The progress window is disposed and the button re-enabled on the event
                    // thread as the print dialog opens, so the progress window stays open only
                    // while the report is being filled.
                    SwingUtilities.invokeLater(() -> {
                        progress.dispose();
                        jbVisualizar.setEnabled(true);
                    });
                    // Receives the filled report and this frame's component name; the progress
                    // close queued just above may run while this call is still in progress.
                    PrinterService.dialog(jpPrint, REP28.this.getName());
                } catch (Exception ex) {
                    // The failure path mirrors the success path, so the progress window is closed
                    // and the button re-enabled on both.
                    SwingUtilities.invokeLater(() -> {
                        progress.dispose();
                        jbVisualizar.setEnabled(true);
                    });
                    // The exception is handled here and not rethrown, so the worker still
                    // completes normally with null.
                    DialogException.open("Problemas ao exibir relatório", ex).get();
                }
                return null;
            }
        };
        // The button is disabled before the worker starts, so a second click cannot start a second
        // fill until one of the two invokeLater blocks enables it again.
        jbVisualizar.setEnabled(false);
        progress.setMensagem("Gerando relatório, aguarde...");
        // The worker is started before the progress window is shown; if that window is modal,
        // setVisible does not return until the worker disposes it, which happens on both paths.
        worker.execute();
        progress.setVisible(true);

    }//GEN-LAST:event_jbVisualizarActionPerformed

    /**
     * dispose fires internalFrameClosed, which clears the cached instance in
     * formInternalFrameClosed.
     */
    private void jbFecharActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbFecharActionPerformed
        dispose();
    }//GEN-LAST:event_jbFecharActionPerformed


    /**
     * Passing true ticks and locks both document boxes; passing false unlocks and clears them, so
     * the user must then tick at least one or the report gets an empty pTipoDoc. Both resulting
     * states are saved each time.
     */
    public void todosDocs(boolean todos) {
        if (todos) {
            jcbNFe.setSelected(true);
            jcbNFCe.setSelected(true);
            jcbNFe.setEnabled(false);
            jcbNFCe.setEnabled(false);
        } else {
            jcbNFe.setEnabled(true);
            jcbNFCe.setEnabled(true);
            jcbNFe.setSelected(false);
            jcbNFCe.setSelected(false);
        }
        ErpApplication.EProp.setProp("valnodor.rep28.nfe", String.valueOf(jcbNFe.isSelected()));
        ErpApplication.EProp.setProp("valnodor.rep28.nfce", String.valueOf(jcbNFCe.isSelected()));
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup Documentos;
    /**
     * Holds the emission period; its start and end strings become pDataInicial and pDataFinal.
     */
    private DatePicker dpPeriodoEmissao;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanelFooter;
    private JSeparator jSeparator1;
    private ButtonFechar jbFechar;
    private ButtonVisualizar jbVisualizar;
    /**
     * Its state becomes status code 2 in pSituacao and is kept under the "cancelados" key.
     */
    private JCheckBox jcbCancelados;
    /**
     * Only saved and restored in the code shown; no report parameter is built from it.
     */
    private JCheckBox jcbColorido;
    private JCheckBox jcbDocumentosTodos;
    /**
     * Its state becomes status code 1 in pSituacao and is kept under the "emitidos" key.
     */
    private JCheckBox jcbEmitidos;
    private JCheckBox jcbNFCe;
    private JCheckBox jcbNFe;
    /**
     * Master status box; it writes no key of its own and is not restored on open.
     */
    private JCheckBox jcbSituacaoTodos;
    /**
     * Editor of dpPeriodoEmissao and the component that takes focus when the frame opens.
     */
    private JFormattedTextField jftfPeriodoEmissao;
    private ButtonGroup tipoRel;

    // End of variables declaration//GEN-END:variables
}
