/*
 * A Swing internal frame that collects filters for a profitability report and produces it with
 * JasperReports. The filters are an emission-date range, document types, situation, client and an
 * optional grouping by document. On construction the checkbox choices are restored from
 * application properties by obterOpcoes. Each checkbox action writes its choice back, so the
 * options carry over between openings. Pressing Visualizar validates the filters, then a
 * SwingWorker builds a where-clause fragment, fetches Rentabilidade rows through
 * RelatorioController, sorts them, fills REP19.jasper and hands the result to PrinterService. A
 * static field keeps one shared instance, which the close handler clears.
 */
package info.valnodor.erp.view.relatorio;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.datetime.DatePicker;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.option.ToastLocation;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.controller.RelatorioController;
import info.valnodor.erp.dto.relatorio.Rentabilidade;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Report filter frame; obtain it through getInstancia so only one copy is open at a time.
 */
public final class REP19 extends JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger("FrmRelRentabilidade");
    /**
     * Shared instance returned by getInstancia. formInternalFrameClosed sets it back to null, so
     * the next call after a close builds a fresh frame.
     */
    private static REP19 FrmRelRentabilidade;
    private final PessoaController pessoaController = new PessoaController();
    private final RelatorioController relatorioController = new RelatorioController();
    /**
     * Clients loaded once in the constructor. comboxClientes iterates this list, so it must be
     * assigned before that call, or the forEach would throw NullPointerException.
     */
    private List<Pessoa> pessoas;

    /**
     * The order matters here. initComponents must run first because every later step touches the
     * components it creates. The Escape listener is added to each JComponent found in the content
     * pane, so Escape closes the frame from whichever control has focus.
     */
    public REP19() {
        initComponents();

        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> {
                    c.addKeyListener(new KeyAdapter() {
                        @Override
                        public void keyReleased(KeyEvent evt) {
                            // Reacts on key release, not key press; dispose then fires the closed
                            // event that clears the shared instance.
                            if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                                dispose();
                            }
                        }
                    });
                });

        // Preselects the current month, so the date check in jbVisualizarActionPerformed passes
        // without user input.
        dpPeriodoEmissao.selectCurrentMonth();
        pessoas = pessoaController.getAll(Pessoa.TipoPessoa.CLIENTE);
        // Restored after initComponents, so stored properties override the hard-coded initial
        // selections.
        obterOpcoes();
        comboxClientes();
        // Queued on the event thread so the focus request runs after the constructor and any
        // pending UI work have finished.
        SwingUtilities.invokeLater(jftfPeriodoEmissao::grabFocus);
    }

    /**
     * Lazily creates the frame on first use, or after a previous frame was closed and the field
     * reset to null; otherwise returns the same frame.
     */
    public static REP19 getInstancia() {
        if (FrmRelRentabilidade == null) {
            FrmRelRentabilidade = new REP19();
        }
        return FrmRelRentabilidade;
    }

    private void obterOpcoes() {
        // setSelected does not fire an ActionEvent, so restoring the box here does not rerun
        // jcbDocumentosTodosActionPerformed or rewrite its property.
        jcbDocumentosTodos.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.rep10.todos", true));
        if (ErpApplication.EProp.prop().getBoolean("valnodor.rep10.todos", true)) {
            todosDocs(true);
        } else {
            // Each if/else pair sets the box to the stored boolean, for example key "false" →
            // unchecked, key absent → checked.
            if (!ErpApplication.EProp.prop().getBoolean("valnodor.rep10.nfe", true)) {
                jcbNFe.setSelected(false);
            } else {
                jcbNFe.setSelected(true);
            }
            if (!ErpApplication.EProp.prop().getBoolean("valnodor.rep10.nfce", true)) {
                jcbNFCe.setSelected(false);
            } else {
                jcbNFCe.setSelected(true);
            }
            if (!ErpApplication.EProp.prop().getBoolean("valnodor.rep10.pdv", true)) {
                jcbPDV.setSelected(false);
            } else {
                jcbPDV.setSelected(true);
            }
            if (!ErpApplication.EProp.prop().getBoolean("valnodor.rep10.os", true)) {
                jcbOS.setSelected(false);
            } else {
                jcbOS.setSelected(true);
            }
        }
        // Situation options are read outside the documents branch, so they are restored whether or
        // not all documents were chosen.
        if (!ErpApplication.EProp.prop().getBoolean("valnodor.rep10.emitidos", true)) {
            jcbEmitidos.setSelected(false);
        } else {
            jcbEmitidos.setSelected(true);
        }
        if (!ErpApplication.EProp.prop().getBoolean("valnodor.rep10.cancelados", true)) {
            jcbCancelados.setSelected(false);
        } else {
            jcbCancelados.setSelected(true);
        }
    }

    /**
     * Rebuilds the client combo. It clears the items, adds a placeholder Pessoa with id 0, then
     * adds every loaded client in list order. The id 0 placeholder is how
     * jbVisualizarActionPerformed recognises that no client filter applies. Calling it again
     * refills from the same pessoas list; it does not reload clients.
     */
    public void comboxClientes() {
        jcbCliente.removeAllItems();

        // The placeholder is a real Pessoa, so the combo's generic type stays Pessoa and the
        // selected item can always be cast without a type check.
        Pessoa pessoa = new Pessoa();
        pessoa.setId(0L);
        pessoa.setNome("<selecione>");
        pessoa.setTipoPessoa(Pessoa.TipoPessoa.CLIENTE);
        jcbCliente.addItem(pessoa);

        pessoas.forEach(p -> {
            jcbCliente.addItem(p);
        });
    }

    /**
     * Builds and lays out every component, wires each listener to its handler method, and sizes
     * the frame. It must run before any other code reads the component fields.
     */
    @SuppressWarnings("unchecked")
    //<editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        Documentos = new javax.swing.ButtonGroup();
        tipoRel = new javax.swing.ButtonGroup();
        dpPeriodoEmissao = new DatePicker();
        jPanel1 = new javax.swing.JPanel();
        jLabel7 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        jcbCliente = new javax.swing.JComboBox<>();
        jcbQuebraPorDocs = new javax.swing.JCheckBox();
        jcbSituacaoTodos = new javax.swing.JCheckBox();
        jcbCancelados = new javax.swing.JCheckBox();
        jcbEmitidos = new javax.swing.JCheckBox();
        jcbDocumentosTodos = new javax.swing.JCheckBox();
        jcbNFCe = new javax.swing.JCheckBox();
        jcbNFe = new javax.swing.JCheckBox();
        jcbOS = new javax.swing.JCheckBox();
        jcbPDV = new javax.swing.JCheckBox();
        jLabel2 = new javax.swing.JLabel();
        jftfPeriodoEmissao = new javax.swing.JFormattedTextField();
        jPanelFooter = new javax.swing.JPanel();
        jbVisualizar = new info.valnodor.erp.components.button.ButtonVisualizar();
        jbFechar = new info.valnodor.erp.components.button.ButtonFechar();

        // Range mode makes the picker hold a start and a final date, which
        // jbVisualizarActionPerformed reads separately. Binding the formatted text field as editor
        // shows and edits that range in the field.
        dpPeriodoEmissao.setDateSelectionMode(info.valnodor.erp.components.datetime.DatePicker.DateSelectionMode.BETWEEN_DATE_SELECTED);
        dpPeriodoEmissao.setEditor(jftfPeriodoEmissao);
        dpPeriodoEmissao.setUsePanelOption(true);

        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        setTitle("Relatório de Rentabilidade");
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        // Minimum and preferred sizes are equal, so pack() opens the frame at 474×474, and
        // resizing can only enlarge it.
        setMinimumSize(new java.awt.Dimension(474, 474));
        setNormalBounds(new java.awt.Rectangle(0, 0, 0, 0));
        setPreferredSize(new java.awt.Dimension(474, 474));
        setVisible(true);
        // Only the closed event does work here. It resets the shared instance whether the frame
        // was closed by the title-bar button, by Escape or by Fechar.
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
        jPanel1.setMaximumSize(null);

        jLabel7.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel7.setText("Situação:");

        jLabel8.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel8.setText("Documentos:");

        jLabel9.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel9.setText("Cliente:");

        jcbCliente.setPreferredSize(new java.awt.Dimension(49, 30));

        jcbQuebraPorDocs.setText("Quebra Por Documentos");
        jcbQuebraPorDocs.setPreferredSize(new java.awt.Dimension(250, 20));

        jcbSituacaoTodos.setText("Todos");
        jcbSituacaoTodos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbSituacaoTodosActionPerformed(evt);
            }
        });

        // These initial selections are replaced moments later by obterOpcoes in the constructor.
        jcbCancelados.setSelected(true);
        jcbCancelados.setText("Cancelados");
        jcbCancelados.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbCanceladosActionPerformed(evt);
            }
        });

        jcbEmitidos.setSelected(true);
        jcbEmitidos.setText("Emitidos");
        jcbEmitidos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbEmitidosActionPerformed(evt);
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

        jcbOS.setSelected(true);
        jcbOS.setText("Ordem de serviço");
        jcbOS.setFont(new java.awt.Font("Calibri", 0, 14)); // NOI18N
        jcbOS.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbOSActionPerformed(evt);
            }
        });
        jcbOS.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jcbOSPropertyChange(evt);
            }
        });

        jcbPDV.setSelected(true);
        jcbPDV.setText("Pedido de venda");
        jcbPDV.setFont(new java.awt.Font("Calibri", 0, 14)); // NOI18N
        jcbPDV.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbPDVActionPerformed(evt);
            }
        });
        jcbPDV.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jcbPDVPropertyChange(evt);
            }
        });

        jLabel2.setText("Periodo Data de Emissão:");

        jftfPeriodoEmissao.setPreferredSize(new java.awt.Dimension(200, 30));

        // Horizontal layout with two columns: the document label and type boxes on the left, the
        // situation label and boxes 24 pixels to the right. The client combo stretches full width
        // below, and the remaining controls stack in the left column.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jcbCliente, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(jLabel8, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jcbNFe)
                            .addComponent(jcbDocumentosTodos)
                            .addComponent(jcbNFCe, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGap(24, 24, 24)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jcbEmitidos)
                            .addComponent(jcbCancelados)
                            .addComponent(jcbSituacaoTodos)
                            .addComponent(jLabel7))
                        .addContainerGap(247, Short.MAX_VALUE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jcbQuebraPorDocs, javax.swing.GroupLayout.PREFERRED_SIZE, 172, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel9)
                            .addComponent(jcbOS)
                            .addComponent(jcbPDV)
                            .addComponent(jLabel2)
                            .addComponent(jftfPeriodoEmissao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 0, Short.MAX_VALUE))))
        );
        // Vertical order from top: period label and field, then the document/situation rows paired
        // on shared baselines. OS and PDV follow alone, then client label, combo and the grouping
        // checkbox.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(18, 18, 18)
                .addComponent(jLabel2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jftfPeriodoEmissao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel8, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel7))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jcbDocumentosTodos)
                    .addComponent(jcbEmitidos))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jcbNFCe)
                    .addComponent(jcbCancelados))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jcbNFe)
                    .addComponent(jcbSituacaoTodos))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jcbOS)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jcbPDV)
                .addGap(18, 18, 18)
                .addComponent(jLabel9)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jcbCliente, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jcbQuebraPorDocs, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        // The colour comes from the look-and-feel defaults under "Panel.bottom". If the key is
        // undefined, getColor returns null and the panel inherits its parent's background.
        jPanelFooter.setBackground(javax.swing.UIManager.getDefaults().getColor("Panel.bottom"));
        jPanelFooter.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jPanelFooter.setMaximumSize(null);
        jPanelFooter.setPreferredSize(new java.awt.Dimension(228, 50));
        // Alignment value 1 is FlowLayout.CENTER, so the two buttons sit centred with 12-pixel
        // horizontal and 6-pixel vertical gaps.
        jPanelFooter.setLayout(new java.awt.FlowLayout(1, 12, 6));

        jbVisualizar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbVisualizarActionPerformed(evt);
            }
        });
        jPanelFooter.add(jbVisualizar);

        jbFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });
        jPanelFooter.add(jbFechar);

        getContentPane().add(jPanelFooter, java.awt.BorderLayout.SOUTH);

        // pack applies the preferred size set above together with the layouts just configured.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Clearing the static reference lets getInstancia create a new frame next time instead of
     * returning a disposed one.
     */
    private void formInternalFrameClosed(javax.swing.event.InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        FrmRelRentabilidade = null;
    }//GEN-LAST:event_formInternalFrameClosed

    /**
     * Stores the NFe choice on every click, so reopening the frame restores it through
     * obterOpcoes.
     */
    private void jcbNFeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcbNFeActionPerformed
        ErpApplication.EProp.setProp("valnodor.rep10.nfe", String.valueOf(jcbNFe.isSelected()));
    }//GEN-LAST:event_jcbNFeActionPerformed

    /**
     * Persists the all-documents flag, then applies it. Checking it selects and locks all four
     * types. Unchecking it unlocks and clears all four, so the user must pick at least one type
     * before the type check in jbVisualizarActionPerformed will let the report run.
     */
    private void jcbDocumentosTodosActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcbDocumentosTodosActionPerformed
        ErpApplication.EProp.setProp("valnodor.rep10.todos", String.valueOf(jcbDocumentosTodos.isSelected()));
        todosDocs(jcbDocumentosTodos.isSelected());
    }//GEN-LAST:event_jcbDocumentosTodosActionPerformed

    private void jcbDocumentosTodosPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jcbDocumentosTodosPropertyChange
    }//GEN-LAST:event_jcbDocumentosTodosPropertyChange

    private void jcbNFePropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jcbNFePropertyChange
    }//GEN-LAST:event_jcbNFePropertyChange

    private void jcbNFCePropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jcbNFCePropertyChange
    }//GEN-LAST:event_jcbNFCePropertyChange

    private void jcbPDVPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jcbPDVPropertyChange
    }//GEN-LAST:event_jcbPDVPropertyChange

    private void jcbOSPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jcbOSPropertyChange
    }//GEN-LAST:event_jcbOSPropertyChange

    private void jcbNFCeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcbNFCeActionPerformed
        ErpApplication.EProp.setProp("valnodor.rep10.nfce", String.valueOf(jcbNFCe.isSelected()));
    }//GEN-LAST:event_jcbNFCeActionPerformed

    private void jcbPDVActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcbPDVActionPerformed
        ErpApplication.EProp.setProp("valnodor.rep10.pdv", String.valueOf(jcbPDV.isSelected()));

    }//GEN-LAST:event_jcbPDVActionPerformed

    private void jcbOSActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcbOSActionPerformed
        ErpApplication.EProp.setProp("valnodor.rep10.os", String.valueOf(jcbOS.isSelected()));
    }//GEN-LAST:event_jcbOSActionPerformed

    /**
     * Checking the all-situations box selects both situations and locks them. Unchecking unlocks
     * and clears both, so one must be chosen again before the report can run. The resulting states
     * of both boxes are stored, but this box's own state is not.
     */
    private void jcbSituacaoTodosActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcbSituacaoTodosActionPerformed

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
        ErpApplication.EProp.setProp("valnodor.rep10.emitidos", String.valueOf(jcbEmitidos.isSelected()));
        ErpApplication.EProp.setProp("valnodor.rep10.cancelados", String.valueOf(jcbCancelados.isSelected()));
    }//GEN-LAST:event_jcbSituacaoTodosActionPerformed

    private void jcbEmitidosActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcbEmitidosActionPerformed
        ErpApplication.EProp.setProp("valnodor.rep10.emitidos", String.valueOf(jcbEmitidos.isSelected()));
    }//GEN-LAST:event_jcbEmitidosActionPerformed

    private void jcbCanceladosActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcbCanceladosActionPerformed
        ErpApplication.EProp.setProp("valnodor.rep10.cancelados", String.valueOf(jcbCancelados.isSelected()));
    }//GEN-LAST:event_jcbCanceladosActionPerformed

    private void jbFecharActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbFecharActionPerformed
        dispose();
    }//GEN-LAST:event_jbFecharActionPerformed

    /**
     * Checks the filters in order, stopping at the first one that fails with a warning toast: a
     * date range, at least one document type, at least one situation. Once all pass, it shows the
     * progress window, disables the button and runs the query and report fill on a SwingWorker.
     */
    private void jbVisualizarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbVisualizarActionPerformed

        // Without a range the two date strings read below would be empty and the between clause
        // would compare against empty text.
        if (!dpPeriodoEmissao.isDateSelected()) {
            Toast.show(REP19.this, Toast.Type.WARNING, "Selecione um periodo para continuar!", ToastLocation.TOP_CENTER);
            return;
        }

        // Guarantees listaTipoDoc is non-empty; otherwise the joined filter below would be just
        // "()".
        if (!jcbNFe.isSelected() && !jcbNFCe.isSelected() && !jcbOS.isSelected() && !jcbPDV.isSelected()) {
            Toast.show(REP19.this, Toast.Type.WARNING, "Selecione um tipo de documento para continuar!", ToastLocation.TOP_CENTER);
            return;
        }

        // Same guard for the situation list, which would otherwise join to "()".
        if (!jcbEmitidos.isSelected() && !jcbCancelados.isSelected()) {
            Toast.show(REP19.this, Toast.Type.WARNING, "Selecione uma situação para continuar!", ToastLocation.TOP_CENTER);
            return;
        }

        // The button is disabled before the worker starts, so further clicks cannot start a second
        // report while one is running; both exit paths inside the worker re-enable it.
        FrmStatusProgress progress = FrmStatusProgress.get();
        progress.setMensagem("Gerando relatório, aguarde...");
        progress.setVisible(true);
        jbVisualizar.setEnabled(false);
        // No done() override: success and failure are both handled inside doInBackground itself.
        SwingWorker worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {

                // Strings are taken from the picker as given. They are used both in the where
                // clause and as report parameters, so the same text appears in the query and on
                // the report.
                String dataInicio = dpPeriodoEmissao.getSelectedDateStartAsStringOrEmpty();
                String dataFim = dpPeriodoEmissao.getSelectedDateFinalAsStringOrEmpty();

                try {
                    // Every clause appended to where begins with "and" and ends with a space so
                    // the fragments concatenate, and the finished string is passed unchanged to
                    // getRentabilidade.
                    StringBuilder where = new StringBuilder();
                    // Label of the chosen types passed as pTipoNome, for example NFe and OS
                    // selected gives " NFe | OS |".
                    StringBuilder tipoNome = new StringBuilder();

                    List<Integer> listaTipoDoc = new ArrayList<>();


                    // The order of these four checks fixes the order of names in tipoNome and of
                    // codes in the in-list.
                    if (jcbNFe.isSelected()) {
                        tipoNome.append(" NFe |");
                        listaTipoDoc.add(DocUtil.TipoDoc.NFE.getCodigo());
                    }

                    if (jcbNFCe.isSelected()) {
                        tipoNome.append(" NFCe |");
                        listaTipoDoc.add(DocUtil.TipoDoc.NFCE.getCodigo());
                    }

                    if (jcbOS.isSelected()) {
                        tipoNome.append(" OS |");
                        listaTipoDoc.add(DocUtil.TipoDoc.OS.getCodigo());
                    }

                    if (jcbPDV.isSelected()) {
                        tipoNome.append(" PDV |");
                        listaTipoDoc.add(DocUtil.TipoDoc.PDV.getCodigo());
                    }

                    // Joins the type codes with commas inside parentheses. With NFe and PDV
                    // selected and their codes written as a and b, the filter is "(a,b)" and the
                    // clause becomes "and m.tipoDoc in(a,b) ".
                    String filtroTipoDoc = listaTipoDoc.stream()
                            .map(String::valueOf)
                            .collect(Collectors.joining(",", "(", ")"));
                    where.append("and m.tipoDoc in").append(filtroTipoDoc).append(" ");


                    // Emitidos contributes 1 and Cancelados 2, so both selected yields "and
                    // m.situacao in(1,2) " and only Cancelados yields "and m.situacao in(2) ".
                    List<Integer> listaSituacao = new ArrayList<>();

                    if (jcbEmitidos.isSelected()) {
                        listaSituacao.add(1);
                    }

                    if (jcbCancelados.isSelected()) {
                        listaSituacao.add(2);
                    }

                    String filtroSituacao = listaSituacao.stream()
                            .map(String::valueOf)
                            .collect(Collectors.joining(",", "(", ")"));
                    where.append("and m.situacao in").append(filtroSituacao).append(" ");

                    //caso não selecione nenhum cliente especifico, é lista todos
                    Pessoa cliente = (Pessoa) jcbCliente.getSelectedItem();
                    // Id 0 is the placeholder added by comboxClientes, which skips the client
                    // clause and lists every client. Any other id adds for example "and
                    // m.idCliForn = '57' " for id 57.
                    if (cliente.getId() != 0) {
                        where.append("and m.idCliForn = '").append(cliente.getId()).append("' ");
                    }

                    where.append("and m.dataMov between '").append(dataInicio).append("' and '").append(dataFim).append("' ");

                    // With NFe only, code a, both situations, no client and a range from S to F,
                    // the fragment is "and m.tipoDoc in(a) and m.situacao in(1,2) and m.dataMov
                    // between 'S' and 'F' ".
                    List<Rentabilidade> movimentos = relatorioController.getRentabilidade(where.toString());

                    // Default order is category name, then product name. With grouping by document
                    // the order becomes document type, number, series, then product name, so rows
                    // of the same document sit together. Comparator.comparing throws on a null
                    // key, so a null in any compared field fails the sort and lands in the catch
                    // below.
                    Comparator<Rentabilidade> comparator = Comparator.comparing(Rentabilidade::getNomeCategoria)
                            .thenComparing(Rentabilidade::getNomeProduto);

                    if (jcbQuebraPorDocs.isSelected()) {
                        comparator = Comparator.comparing(Rentabilidade::getTipoDoc)
                                .thenComparing(Rentabilidade::getNumero)
                                .thenComparing(Rentabilidade::getSerie)
                                .thenComparing(Rentabilidade::getNomeProduto);
                    }

                    // Sorting happens in memory after the fetch; the query fragment carries no
                    // ordering.
                    movimentos = movimentos.stream().sorted(comparator).collect(Collectors.toList());

                    movimentos.forEach(System.out::println);


                    // The bean data source exposes the sorted list in order, so report fields map
                    // to Rentabilidade getter properties.
                    JRDataSource dataSource = new JRBeanCollectionDataSource(movimentos);

                    // Parameter names must match those declared in REP19.jasper. pQuebraPorDoc is
                    // passed as a Boolean, the other three as Strings.
                    HashMap<String, Object> parametros = new HashMap<>();
                    parametros.put("pDataInicial", dataInicio);
                    parametros.put("pDataFinal", dataFim);
                    parametros.put("pTipoNome", tipoNome.toString());
                    parametros.put("pQuebraPorDoc", jcbQuebraPorDocs.isSelected());


                    JasperPrint jpPrint;
                    // try-with-resources closes the compiled report stream once the fill returns.
                    // A missing resource gives a null stream, and the resulting failure is handled
                    // by the catch below.
                    try (InputStream jasper = getClass().getResourceAsStream("/JasperReports/Reports/REP19.jasper")) {
                        jpPrint = JasperFillManager.fillReport(
                                jasper,
                                parametros,
                                dataSource);
                    }

                    // Re-enabled before the preview opens, so the button is usable again as soon
                    // as the report is filled.
                    jbVisualizar.setEnabled(true);

                    // Hands the filled report and the window title to PrinterService, which takes
                    // over display from here.
                    PrinterService.dialog(jpPrint, "Relatório de Rentabilidade");

                } catch (Exception ex) {
                    // Any exception during query, sort or fill closes the progress window,
                    // re-enables the button and opens an error dialog titled "Problemas ao exibir
                    // relatório" with the exception.
                    progress.dispose();
                    jbVisualizar.setEnabled(true);
                    DialogException.open("Problemas ao exibir relatório", ex).get();

                }
                // Void result: everything the worker produces has already been handed to
                // PrinterService or the error dialog.
                return null;
            }

        };
        // execute starts doInBackground on a worker thread and returns at once, so the click
        // handler ends while the report is still being built.
        worker.execute();

    }//GEN-LAST:event_jbVisualizarActionPerformed

    /**
     * Applies the all-documents choice to the four type boxes. true selects all four and disables
     * them so they cannot be unticked individually; false enables all four and clears them. Either
     * way the four resulting states are stored under their property keys. obterOpcoes and
     * jcbDocumentosTodosActionPerformed both call it, so it also persists choices during startup.
     */
    public void todosDocs(boolean todos) {
        if (todos) {
            jcbNFe.setSelected(true);
            jcbNFCe.setSelected(true);
            jcbOS.setSelected(true);
            jcbPDV.setSelected(true);

            jcbNFe.setEnabled(false);
            jcbNFCe.setEnabled(false);
            jcbOS.setEnabled(false);
            jcbPDV.setEnabled(false);

        } else {
            jcbNFe.setEnabled(true);
            jcbNFCe.setEnabled(true);
            jcbOS.setEnabled(true);
            jcbPDV.setEnabled(true);

            jcbNFe.setSelected(false);
            jcbNFCe.setSelected(false);
            jcbOS.setSelected(false);
            jcbPDV.setSelected(false);
        }
        // Writing the keys here keeps the stored type choices consistent with the all-documents
        // flag, so the next obterOpcoes sees matching values.
        ErpApplication.EProp.setProp("valnodor.rep10.nfe", String.valueOf(jcbNFe.isSelected()));
        ErpApplication.EProp.setProp("valnodor.rep10.nfce", String.valueOf(jcbNFCe.isSelected()));
        ErpApplication.EProp.setProp("valnodor.rep10.pdv", String.valueOf(jcbPDV.isSelected()));
        ErpApplication.EProp.setProp("valnodor.rep10.os", String.valueOf(jcbOS.isSelected()));
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup Documentos;
    /**
     * Holds the emission period; its start and final dates feed both the where clause and the
     * report parameters.
     */
    private info.valnodor.erp.components.datetime.DatePicker dpPeriodoEmissao;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanelFooter;
    private info.valnodor.erp.components.button.ButtonFechar jbFechar;
    private info.valnodor.erp.components.button.ButtonVisualizar jbVisualizar;
    private javax.swing.JCheckBox jcbCancelados;
    /**
     * Items are Pessoa objects; index 0 is always the id 0 placeholder after comboxClientes runs.
     */
    private javax.swing.JComboBox<Pessoa> jcbCliente;
    private javax.swing.JCheckBox jcbDocumentosTodos;
    private javax.swing.JCheckBox jcbEmitidos;
    private javax.swing.JCheckBox jcbNFCe;
    private javax.swing.JCheckBox jcbNFe;
    private javax.swing.JCheckBox jcbOS;
    private javax.swing.JCheckBox jcbPDV;
    /**
     * When checked, switches the sort to document order and passes pQuebraPorDoc as true to the
     * report.
     */
    private javax.swing.JCheckBox jcbQuebraPorDocs;
    private javax.swing.JCheckBox jcbSituacaoTodos;
    private javax.swing.JFormattedTextField jftfPeriodoEmissao;
    private javax.swing.ButtonGroup tipoRel;
    // End of variables declaration//GEN-END:variables

}
