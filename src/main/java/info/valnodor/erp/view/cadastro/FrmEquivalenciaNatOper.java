/*
 * Edits the current company's CFOP origin-to-destination pairs in an internal frame, loading them
 * through EquivalenciaNatOperController and saving the whole list back with saveAll. getInstancia
 * hands out one shared frame, and formInternalFrameClosed clears it so the next call builds a new
 * one. Whether Salvar is enabled serves as the unsaved-changes flag: adicionar, remover and a
 * finished cell edit turn it on, and a save for which saveAll returns false turns it off. fechar
 * asks for confirmation only while the flag is on. Before saving, rows with a blank field are
 * dropped and the rest go through ErpUtil.distinctList.
 */
package info.valnodor.erp.view.cadastro;

import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.components.EButton;
import info.valnodor.erp.components.ETable;
import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.controller.EquivalenciaNatOperController;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.EquivalenciaNatOper;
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

public class FrmEquivalenciaNatOper extends javax.swing.JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger("FrmEquivalenciaNatOper");
    /**
     * The shared frame, null until the first getInstancia call and again after the frame closes.
     */
    private static FrmEquivalenciaNatOper frmEquivalenciaNatOper;
    private final EquivalenciaNatOperController equivalenciaNatOperController = new EquivalenciaNatOperController();
    AnnotationResolver resolverEquivalencia = new AnnotationResolver(EquivalenciaNatOper.class);
    /**
     * Each "property:header" pair binds one column to a getter and setter on the entity, in order:
     * column 0 is cfopOrigem and column 1 is cfopDestino. The indices used by setColEditable and
     * changeSelection rely on this order.
     */
    final ObjectTableModel<EquivalenciaNatOper> tableModelEquivalencia = new ObjectTableModel<EquivalenciaNatOper>(resolverEquivalencia,
            "cfopOrigem:CFOP Origem (xml),cfopDestino:CFOP Destino");

    /**
     * Builds the frame lazily on first use, then returns that same frame until
     * formInternalFrameClosed resets the field to null.
     */
    public static FrmEquivalenciaNatOper getInstancia() {
        if (frmEquivalenciaNatOper == null) {
            frmEquivalenciaNatOper = new FrmEquivalenciaNatOper();
        }
        return frmEquivalenciaNatOper;
    }

    /**
     * initComponents must run first because the later steps use jTable and the buttons it creates.
     * setModel must come before the renderer loop so that getColumnCount reads the two columns of
     * the real model, not the placeholder model.
     */
    public FrmEquivalenciaNatOper() {
        initComponents();

        // Esc fecha a janela a partir de qualquer componente
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class)
                .stream()
                .forEach(c -> c.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    fechar();
                }
            }
        }));

        // Replaces the placeholder DefaultTableModel that initComponents installs.
        jTable.setModel(tableModelEquivalencia);
        tableModelEquivalencia.setColEditable(0, true);
        tableModelEquivalencia.setColEditable(1, true);

        StripedCellRenderer renderer = new StripedCellRenderer();
        jTable.setDefaultRenderer(Object.class, renderer);
        // Setting the renderer on each column as well as the default covers columns whose class is
        // not plain Object. The stream runs once per column, twice here.
        IntStream.range(0, jTable.getColumnCount()).forEach(index -> jTable.getColumnModel().getColumn(index).setCellRenderer(renderer));
        jTable.setAlinhamentoDeEdicao(0);

        // Loads the saved rows last, after the model and renderers are in place.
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
        jPanel2.setPreferredSize(new java.awt.Dimension(65, 65));
        jPanel2.setLayout(new java.awt.GridLayout(1, 0, 12, 12));

        jbSalvar.setText("Salvar");
        jbSalvar.setBackgroundHover(true);
        jbSalvar.setBorderLineShow(true);
        // Salvar starts disabled, so a frame that has only been loaded closes without asking.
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

        // A placeholder model with four empty rows and no columns; the constructor replaces it
        // with tableModelEquivalencia.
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
        // This listener is what marks the table dirty after a cell edit; see jTablePropertyChange.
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
     * Without this reset, getInstancia would keep returning the disposed frame.
     */
    private void formInternalFrameClosed(javax.swing.event.InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        frmEquivalenciaNatOper = null;
    }//GEN-LAST:event_formInternalFrameClosed

    /**
     * JTable fires "tableCellEditor" both when an editor is installed and when it is removed.
     * isEditing being false means an edit has just ended, whether it was committed or cancelled,
     * so Salvar turns on even if the value did not change.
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
        // Clears the model before adding the controller's list, so reloading never duplicates
        // rows.
        List<EquivalenciaNatOper> equivalencia = equivalenciaNatOperController.getAll();
        tableModelEquivalencia.clear();
        tableModelEquivalencia.addAll(equivalencia);
        jTable.requestFocus();
        // The guard avoids selecting in an empty table. Otherwise row 0, column 1 (CFOP Destino)
        // is selected.
        if (!equivalencia.isEmpty()) {
            jTable.changeSelection(0, 1, false, false);
        }
    }

    private void salvar() {
        // StringUtils.isNotBlank rejects null, empty and whitespace-only text. For example,
        // ("5102", " ") is dropped and ("5102", "1102") is kept. Rows added by adicionar but never
        // filled in are therefore never saved.
        List<EquivalenciaNatOper> aliquotas = tableModelEquivalencia.getData().stream()
                .filter(aliq -> StringUtils.isNotBlank(aliq.getCfopOrigem())
                && StringUtils.isNotBlank(aliq.getCfopDestino()))
                .collect(Collectors.toList());

        // The filtered list, together with both getters, goes through ErpUtil.distinctList, and
        // its result is what saveAll receives.
        aliquotas = ErpUtil.distinctList(aliquotas, EquivalenciaNatOper::getCfopOrigem,
                EquivalenciaNatOper::getCfopDestino);

        // The table model is not reloaded after saving.
        // Salvar is disabled only after a successful save (saveAll returns true on failure) so
        // that fechar then closes without asking.
        if (!equivalenciaNatOperController.saveAll(aliquotas)) {
            jbSalvar.setEnabled(false);
        }
    }

    private void remover() {
        // getSelectedRow returns -1 when no row is selected. In that case nothing is removed and
        // the dirty flag is left as it was.
        int linha = jTable.getSelectedRow();
        if (linha == -1) {
            return;
        }
        try {
            // Marking the table dirty before the removal keeps Salvar on even if the removal
            // throws.
            jbSalvar.setEnabled(true);

            // The row count is taken after the removal.
            tableModelEquivalencia.remove(linha);
            int count = tableModelEquivalencia.getRowCount();

            // Moves the selection to the row above the removed one, or keeps index 0 when the
            // first row went. For example, with three rows, removing row 2 leaves count 2 and
            // selects row 1, while removing row 0 selects the former row 1, now at index 0.
            // Removing the only row leaves count 0, so nothing is selected.
            if (count >= 1 && linha != 0) {
                jTable.changeSelection(linha - 1, 1, false, false);
            } else if (count >= 1 && linha == 0) {
                jTable.changeSelection(linha, 1, false, false);
            }

            jTable.requestFocus();
        } catch (Exception ex) {
            // Errors from the model or the selection are shown through DialogException instead of
            // escaping the button handler.
            DialogException.open("Problemas ao remover item da tela", ex).get();
        }
    }

    private void adicionar() {
        // The new row takes the current company's id and empty CFOPs. salvar discards it unless
        // both CFOPs are filled in.
        Empresa empresa = FrmPrincipal.getEmpresaAtual();

        jbSalvar.setEnabled(true);
        tableModelEquivalencia.add(new EquivalenciaNatOper(empresa.getId(), "", ""));
        jTable.requestFocus();
        jTable.descerAteUltimaLinha();
    }

    /**
     * Closes at once when Salvar is disabled. Otherwise the user confirms losing the unsaved rows
     * first.
     */
    private void fechar() {
        if (!jbSalvar.isEnabled()) {
            dispose();
        } else {
            int retorno = JOptionPane.showConfirmDialog(this, "Deseja fechar sem salvar as alterações?", "Atenção", JOptionPane.YES_NO_OPTION);
            // Answering No or closing the dialog leaves the frame open.
            if (retorno == JOptionPane.YES_OPTION) {
                dispose();
            }
        }
    }
}
