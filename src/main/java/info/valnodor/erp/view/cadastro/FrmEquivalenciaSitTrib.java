/*
 * Edits the current company's tax-situation equivalences in an internal frame; each row holds an
 * origin CFOP, an origin situation and a destination situation. Rows are loaded and saved as a
 * whole list through EquivalenciaSitTribController. getInstancia shares one frame, and
 * formInternalFrameClosed clears it. Whether Salvar is enabled acts as the unsaved-changes flag:
 * adicionar, remover and a finished cell edit turn it on, a save for which saveAll returns false
 * turns it off, and fechar prompts only while it is on. salvar drops rows with any blank field and
 * passes the rest through ErpUtil.distinctList.
 */
package info.valnodor.erp.view.cadastro;

import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.components.EButton;
import info.valnodor.erp.components.ETable;
import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.controller.EquivalenciaSitTribController;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.EquivalenciaSitTrib;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrmEquivalenciaSitTrib extends javax.swing.JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger("FrmEquivalenciaSitTrib");
    /**
     * The shared frame, null before the first getInstancia call and again after close.
     */
    private static FrmEquivalenciaSitTrib frmEquivalenciaSitTrib;
    private final EquivalenciaSitTribController equivalenciaSitTribController = new EquivalenciaSitTribController();
    AnnotationResolver resolverEquivalencia = new AnnotationResolver(EquivalenciaSitTrib.class);
    /**
     * Three columns bound by "property:header" pairs: index 0 is cfopOrigem, 1 is sittribOrigem
     * and 2 is sittribDestino. The setColEditable indices and the column 1 used in changeSelection
     * (origin situation) depend on this order.
     */
    final ObjectTableModel<EquivalenciaSitTrib> tableModelEquivalencia = new ObjectTableModel<EquivalenciaSitTrib>(resolverEquivalencia,
            "cfopOrigem:CFOP Origem (xml),sittribOrigem:Sit. Trib. Origem,sittribDestino:Sit. Trib. Destino");

    /**
     * Creates the frame only when none exists. Afterwards it returns the same frame until it is
     * closed.
     */
    public static FrmEquivalenciaSitTrib getInstancia() {
        if (frmEquivalenciaSitTrib == null) {
            frmEquivalenciaSitTrib = new FrmEquivalenciaSitTrib();
        }
        return frmEquivalenciaSitTrib;
    }

    /**
     * The steps run in a required order. Components must exist before the Escape listeners are
     * added, and the model must be installed before the renderer loop reads getColumnCount (3
     * here). The data is loaded last.
     */
    public FrmEquivalenciaSitTrib() {
        initComponents();

        // Esc fecha a janela a partir de qualquer componente
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> c.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    fechar();
                }
            }
        }));

        // Swaps out the empty placeholder model set in initComponents.
        jTable.setModel(tableModelEquivalencia);
        tableModelEquivalencia.setColEditable(0, true);
        tableModelEquivalencia.setColEditable(1, true);
        tableModelEquivalencia.setColEditable(2, true);

        StripedCellRenderer renderer = new StripedCellRenderer();
        jTable.setDefaultRenderer(Object.class, renderer);
        // Applies the renderer to each of the three columns on top of the default, so columns
        // reporting a class other than Object render the same way.
        IntStream.range(0, jTable.getColumnCount()).forEach(index -> jTable.getColumnModel().getColumn(index).setCellRenderer(renderer));
        jTable.setAlinhamentoDeEdicao(0);

        carregarTabela();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jbAdicionar = new info.valnodor.erp.components.EButton();
        jbRemover = new info.valnodor.erp.components.EButton();
        jPanel2 = new javax.swing.JPanel();
        jbSalvar = new EButton();
        jbFechar = new EButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        // Builds the button rows and the table in the same layout as the other equivalence frame.
        jTable = new ETable();

        setClosable(true);
        setIconifiable(true);
        setTitle("Equivalencia Nat. Oper.");
        setToolTipText("");
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        setMinimumSize(new java.awt.Dimension(436, 372));
        setPreferredSize(new java.awt.Dimension(436, 372));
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
        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel3.setOpaque(false);
        jPanel3.setPreferredSize(new java.awt.Dimension(50, 50));
        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 12, 10));

        jbAdicionar.setForeground(new java.awt.Color(76, 175, 80));
        jbAdicionar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_add_20px_1.png"))); // NOI18N
        jbAdicionar.setText("Adicionar");
        jbAdicionar.setBackgroundHover(true);
        jbAdicionar.setPreferredSize(new java.awt.Dimension(130, 30));
        jbAdicionar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbAdicionarActionPerformed(evt);
            }
        });
        jPanel3.add(jbAdicionar);

        jbRemover.setForeground(new java.awt.Color(235, 139, 104));
        jbRemover.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_minus_20px.png"))); // NOI18N
        jbRemover.setText("Remover");
        jbRemover.setBackgroundHover(true);
        jbRemover.setPreferredSize(new java.awt.Dimension(130, 30));
        jbRemover.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbRemoverActionPerformed(evt);
            }
        });
        jPanel3.add(jbRemover);

        jPanel1.add(jPanel3, java.awt.BorderLayout.NORTH);

        jPanel2.setBackground(javax.swing.UIManager.getColor("Panel.bottom"));
        jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(16, 16, 16, 16));
        jPanel2.setOpaque(false);
        jPanel2.setPreferredSize(new java.awt.Dimension(65, 65));
        jPanel2.setLayout(new java.awt.GridLayout(1, 0, 12, 12));

        jbSalvar.setText("Salvar");
        jbSalvar.setBackgroundHover(true);
        jbSalvar.setBorderLineShow(true);
        // Disabled at start so that closing right after loading does not prompt.
        jbSalvar.setEnabled(false);
        jbSalvar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbSalvarActionPerformed(evt);
            }
        });
        jPanel2.add(jbSalvar);

        jbFechar.setForeground(new java.awt.Color(226, 110, 76));
        jbFechar.setText("Fechar (Esc)");
        jbFechar.setBackgroundHover(true);
        jbFechar.setBorderLineShow(true);
        jbFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });
        jPanel2.add(jbFechar);

        jPanel1.add(jPanel2, java.awt.BorderLayout.SOUTH);

        // A placeholder with four empty rows and no columns, overwritten in the constructor.
        jTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {

            }
        ));
        jTable.setRowHeight(35);
        // Edit completions arrive here and mark the table dirty.
        jTable.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jTablePropertyChange(evt);
            }
        });
        jScrollPane2.setViewportView(jTable);

        jPanel1.add(jScrollPane2, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Lets getInstancia build a fresh frame after this one is closed.
     */
    private void formInternalFrameClosed(javax.swing.event.InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        frmEquivalenciaSitTrib = null;
    }//GEN-LAST:event_formInternalFrameClosed

    /**
     * The "tableCellEditor" property changes both when editing starts and when it stops. Only the
     * stop, when isEditing is false, enables Salvar, and this happens even when the edit was
     * cancelled.
     */
    private void jTablePropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jTablePropertyChange
        if ("tableCellEditor".equals(evt.getPropertyName())) {
            if (!jTable.isEditing()) {
                jbSalvar.setEnabled(true);
            }
        }
    }//GEN-LAST:event_jTablePropertyChange

    private void jbSalvarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbSalvarActionPerformed
        salvar();
    }//GEN-LAST:event_jbSalvarActionPerformed

    private void jbAdicionarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbAdicionarActionPerformed
        adicionar();
    }//GEN-LAST:event_jbAdicionarActionPerformed

    private void jbRemoverActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbRemoverActionPerformed
        remover();
    }//GEN-LAST:event_jbRemoverActionPerformed

    private void jbFecharActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbFecharActionPerformed
        fechar();
    }//GEN-LAST:event_jbFecharActionPerformed

    // <editor-fold defaultstate="collapsed" desc="Declaração Manual de Variaveis">
    // Declaração Manual de Variaveis
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane2;
    private ETable jTable;
    private EButton jbAdicionar;
    private EButton jbFechar;
    private EButton jbRemover;
    private EButton jbSalvar;
    // Fim da Declaração Manual de Variaveis
    // </editor-fold>

    private void carregarTabela() {
        // Clearing first means each load shows exactly the controller's list, with no leftovers.
        List<EquivalenciaSitTrib> equivalencia = equivalenciaSitTribController.getAll();
        tableModelEquivalencia.clear();
        tableModelEquivalencia.addAll(equivalencia);
        jTable.requestFocus();
        // If the list is empty, nothing is selected. Otherwise the first row's origin-situation
        // cell is selected.
        if (!equivalencia.isEmpty()) {
            jTable.changeSelection(0, 1, false, false);
        }
    }

    private void salvar() {
        // A row is kept only if all three fields pass isNotBlank, which rejects null, empty and
        // whitespace-only text. For example, ("*", "00", "") is dropped and ("*", "00", "60") is
        // kept.
        List<EquivalenciaSitTrib> equivalencias = tableModelEquivalencia.getData().stream()
                .filter(eq -> StringUtils.isNotBlank(eq.getCfopOrigem())
                && StringUtils.isNotBlank(eq.getSittribOrigem())
                && StringUtils.isNotBlank(eq.getSittribDestino()))
                .collect(Collectors.toList());

        // The three getters are passed with the filtered list to ErpUtil.distinctList, and its
        // result is the list saveAll receives.
        equivalencias = ErpUtil.distinctList(equivalencias, EquivalenciaSitTrib::getCfopOrigem,
                EquivalenciaSitTrib::getSittribOrigem, EquivalenciaSitTrib::getSittribDestino);

        // The table model is not reloaded after saving.
        // Salvar is disabled only after a successful save (saveAll returns true on failure) so
        // that fechar closes without a prompt afterwards.
        if (!equivalenciaSitTribController.saveAll(equivalencias)) {
            jbSalvar.setEnabled(false);
        }
    }

    private void remover() {
        // With no row selected (-1), nothing changes, not even the dirty flag.
        int linha = jTable.getSelectedRow();
        if (linha == -1) {
            return;
        }
        try {
            // Set before the removal, so a removal that throws still leaves Salvar enabled.
            jbSalvar.setEnabled(true);

            // The row count is read after the removal.
            tableModelEquivalencia.remove(linha);
            int count = tableModelEquivalencia.getRowCount();

            // After the removal, the row above the removed index is selected, or index 0 if the
            // first row was removed. For example, removing row 4 of 5 selects row 3. Removing row
            // 0 of 2 selects the former row 1, now at index 0. When no rows remain, count is 0 and
            // nothing is selected.
            if (count >= 1 && linha != 0) {
                jTable.changeSelection(linha - 1, 1, false, false);
            } else if (count >= 1 && linha == 0) {
                jTable.changeSelection(linha, 1, false, false);
            }

            jTable.requestFocus();
        } catch (Exception ex) {
            // Exceptions from removing or reselecting become an error dialog instead of escaping
            // the action handler.
            DialogException.open("Problemas ao remover item da tela", ex).get();
        }
    }

    private void adicionar() {
        // The new row takes the current company's id.
        Empresa empresa = FrmPrincipal.getEmpresaAtual();
        jbSalvar.setEnabled(true);
        // cfopOrigem starts as "*", which isNotBlank accepts. The row therefore survives salvar
        // once both situation fields are filled in.
        tableModelEquivalencia.add(new EquivalenciaSitTrib(empresa.getId(), "*", "", ""));
        jTable.requestFocus();
        jTable.descerAteUltimaLinha();
    }

    /**
     * Salvar being disabled means nothing is pending, so the frame disposes directly. Otherwise
     * the user must confirm discarding the changes.
     */
    private void fechar() {
        if (!jbSalvar.isEnabled()) {
            dispose();
        } else {
            int retorno = JOptionPane.showConfirmDialog(this, "Deseja fechar sem salvar as alterações?", "Atenção", JOptionPane.YES_NO_OPTION);
            // Answering No or closing the dialog keeps the frame open.
            if (retorno == JOptionPane.YES_OPTION) {
                dispose();
            }
        }
    }
}
