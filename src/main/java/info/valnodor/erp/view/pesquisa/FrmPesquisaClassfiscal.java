/*
 * Shows a modal dialog that searches fiscal classifications (NCM) one page at a time and hands the
 * chosen one back to the caller. get() builds one shared dialog on first use and shows it modally.
 * It then returns the static selection that inserir() sets from the highlighted row before
 * closing. Every reload goes through initPagination(), which counts matching rows, derives the
 * page count, fetches one page in a SwingWorker and refills the table on the event thread. Typing
 * in the search box, the page-size combo, the navigation buttons and F5 all set the page field as
 * needed and then call initPagination().
 */
package info.valnodor.erp.view.pesquisa;

import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;
import com.towel.swing.table.TableFilter;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.controller.ClassfiscalController;
import info.valnodor.erp.entity.Classfiscal;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Paging state lives in instance fields that each handler changes before calling initPagination().
 * The selection and the Swing components are static, so they belong to the single dialog that
 * get() creates.
 */
public final class FrmPesquisaClassfiscal extends javax.swing.JDialog {

    private final static Logger log = LoggerFactory.getLogger(FrmPesquisaClassfiscal.class.getSimpleName());
    /**
     * Created lazily by get() and reused on later calls instead of building a new dialog.
     */
    private static FrmPesquisaClassfiscal instance;
    private final ClassfiscalController classfiscalController = new ClassfiscalController();
    /**
     * Stays null until inserir() stores a row, and is set back to null when the window-closed
     * event arrives.
     */
    private static Classfiscal classfiscalSelecionada = null;
    AnnotationResolver annotationResolver = new AnnotationResolver(Classfiscal.class);
    /**
     * The table columns come from the Classfiscal fields named in the string, in that order: ncm
     * first, then descricao.
     */
    final ObjectTableModel<Classfiscal> tableModel = new ObjectTableModel(annotationResolver,"ncm,descricao");
    /**
     * One-based number of the page currently shown.
     */
    Integer page = 1;
    /**
     * Replaced on every load by the value chosen in jcbPaginas, so this starting value only
     * matters before the first load.
     */
    Integer rowCountPerPage = 30;
    /**
     * Recomputed on every load and becomes 0 when no row matches the search.
     */
    Integer totalPage = 1;
    Integer totalData = 0;

    /**
     * Blocks the caller until the dialog closes, then returns whatever inserir() stored, or null.
     */
    public static Classfiscal get() {
        if (instance == null) {
            instance = new FrmPesquisaClassfiscal(FrmPrincipal.getInstancia(), true);
        }
        // Recentred on each call because the same dialog instance is shown again and again.
        instance.setLocationRelativeTo(FrmPrincipal.getInstancia());
        instance.setVisible(true);
        return classfiscalSelecionada;
    }

    public FrmPesquisaClassfiscal(final java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // A key listener is attached to every JComponent in the content pane, so the shortcuts
        // work wherever the focus is.
        ErpUtil.findComponents(getRootPane().getContentPane(), javax.swing.JComponent.class)
                .forEach(c -> c.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyReleased(java.awt.event.KeyEvent evt) {
                        // F5 reloads the current page without resetting page, for example after
                        // the data has changed.
                        if (evt.getKeyCode() == KeyEvent.VK_F5) {
                            initPagination();
                        }
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                            dispose();
                        }
                        // Shortcut combinations such as Ctrl+C are left alone, so they don't move
                        // the focus.
                        boolean isNaoTemModificador = !evt.isAltDown() && !evt.isControlDown() && !evt.isShiftDown() && !evt.isMetaDown();
                        // A letter or digit typed while the table has focus sends the focus to the
                        // search field, so the user can keep filtering.
                        if ((c instanceof javax.swing.JTable) && Character.isLetterOrDigit(evt.getKeyChar()) && isNaoTemModificador) {
                            jtfBusca.grabFocus();
                        }
                        // Up or Down in the search field moves the focus to the table, so the
                        // result rows can be browsed.
                        if (c instanceof javax.swing.JTextField && (evt.getKeyCode() == KeyEvent.VK_UP || evt.getKeyCode() == KeyEvent.VK_DOWN) && isNaoTemModificador) {
                            jTable.grabFocus();
                        }
                    }

                    @Override
                    public void keyPressed(KeyEvent evt) {
                        // Enter is handled on key press in every component, the search field
                        // included, and picks the selected row.
                        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            inserir();
                        }
                    }
                }));
        jTable.setModel(tableModel);
        new TableFilter(jTable);
        StripedCellRenderer renderer = new StripedCellRenderer();
        jTable.setDefaultRenderer(Object.class, renderer);
        // The striped renderer is set both as the default and on each existing column, so the
        // per-column setting wins over any type-specific renderer.
        IntStream.range(0, jTable.getColumnCount()).forEach((int index) -> jTable.getColumnModel().getColumn(index).setCellRenderer(renderer));
        // Debounces the search box. Typing "8471" quickly restarts the timer after each character,
        // so only one query runs, 500 ms after the last keystroke.
        Timer timer = new Timer(500, null);
        timer.setRepeats(false);
        timer.addActionListener(e -> {
            // A new search text changes the result set, so paging starts again from the first
            // page.
            page = 1;
            initPagination();
        });
        DocumentListener listener = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                timer.restart();
            }

            public void removeUpdate(DocumentEvent e) {
                timer.restart();
            }

            public void changedUpdate(DocumentEvent e) {
                timer.restart();
            }
        };
        jtfBusca.getDocument().addDocumentListener(listener);
        // The stored page size defaults to "30", the combo's first item. Any other value is
        // selected in the combo, which fires jcbPaginasItemStateChanged and loads there. Otherwise
        // the load is started here, so the first load happens once either way.
        String qtdPagina = ErpApplication.EProp.prop().getString("consulta.classfiscal.qtdpagina","30");
        if(!"30".equals(qtdPagina)) {
           jcbPaginas.setSelectedItem(qtdPagina);
        }else{
           initPagination();
        }

        // Deferred with invokeLater so the focus request runs after construction has finished.
        SwingUtilities.invokeLater(() -> jtfBusca.requestFocus());
    }

    public void initPagination() {
        CardLayout cl = (CardLayout) jPanel5.getLayout();
        // The count and page query run off the event thread, while table updates are pushed back
        // to it.
        final SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                // Switches the card to the loading panel while the queries run.
                cl.show(jPanel5, "carregando");
                StringBuilder where = new StringBuilder();
                // single quotes are doubled so the search text stays inside the SQL literal
                String busca = jtfBusca.getText().trim().replace("'", "''");
                if (StringUtils.isNotBlank(busca)) {
                    where.append(" WHERE ncm LIKE '%").append(busca).append("%' ");
                    where.append(" OR descricao LIKE '%").append(busca).append("%' ");
                }
                // The count uses the same WHERE clause as the page query, so the page total
                // matches the filtered rows.
                totalData = classfiscalController.count(where);
                rowCountPerPage = Integer.valueOf(jcbPaginas.getSelectedItem().toString());
                // Example: 95 matching rows at 30 per page gives ceil(3.17) = 4 pages. With 0 rows
                // the result is 0.
                Double totalPageD = Math.ceil(totalData.doubleValue() / rowCountPerPage.doubleValue());
                totalPage = totalPageD.intValue();
                // First and previous are disabled only on page 1, and next and last are disabled
                // only when page equals totalPage.
                if (page.equals(1)) {
                    jbPrimeiraPagina.setEnabled(false);
                    jbAnteriorPagina.setEnabled(false);
                } else {
                    jbPrimeiraPagina.setEnabled(true);
                    jbAnteriorPagina.setEnabled(true);
                }
                if (page.equals(totalPage)) {
                    jbUltimaPagina.setEnabled(false);
                    jbProximaPagina.setEnabled(false);
                } else {
                    jbUltimaPagina.setEnabled(true);
                    jbProximaPagina.setEnabled(true);
                }
                // Covers a page past the end, for example page 4 when a narrower search leaves 1
                // page, by falling back to page 1.
                if (page > totalPage) {
                    page = 1;
                }
                // Fetches only the rows of the requested page, using the same filter and the
                // current page size.
                List<Classfiscal> classfiscal = classfiscalController.findAll(where, page, rowCountPerPage);
                // invokeAndWait makes the model changes happen on the event thread and finish
                // before done() runs.
                SwingUtilities.invokeAndWait(() -> {
                    tableModel.clear();
                    tableModel.addAll(classfiscal);
                    TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(jTable);
                    tableColumnAdjuster.adjustColumns();
                });
                return null;
            }

            @Override
            protected void done() {
                try {
                    get();
                    // Selecting the first row lets Enter or a double-click pick the top match
                    // right away, and an empty result leaves nothing selected.
                    if(jTable.getRowCount()>0){
                      jTable.changeSelection(0, 0, false, false);
                    }
                    // Switches back from the loading panel to the table.
                    cl.show(jPanel5, "tabela");
                    // Shows the page as "Página current/total", for example "Página 2/4".
                    jlStatusPagina.setText("Página " + page + "/" + totalPage);
                } catch (Exception ex) {
                    // Any failure from the count, the query or the table refresh is shown to the
                    // user in an error dialog.
                    DialogException.open("Problemas ao consultar ncms", ex).get();
                }
            }
        };
        worker.execute();
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jPanel5 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable = new javax.swing.JTable();
        panelCarregando1 = new info.valnodor.erp.components.panel.PanelCarregando();
        jPanel1 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jtfBusca = new javax.swing.JTextField();
        jPanel3 = new javax.swing.JPanel();
        jlStatusPagina = new javax.swing.JLabel();
        jPanel4 = new javax.swing.JPanel();
        jbPrimeiraPagina = new info.valnodor.erp.components.button.ButtonEsquerdaDuplo();
        jbAnteriorPagina = new info.valnodor.erp.components.button.ButtonEsquerda();
        jcbPaginas = new javax.swing.JComboBox<>();
        jbProximaPagina = new info.valnodor.erp.components.button.ButtonDireita();
        jbUltimaPagina = new info.valnodor.erp.components.button.ButtonDireitaDuplo();

        jLabel1.setText("jLabel1");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Consulta de Class. fiscal (NCM)");
        setMinimumSize(new java.awt.Dimension(770, 300));
        setPreferredSize(new java.awt.Dimension(770, 300));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        jPanel5.setLayout(new java.awt.CardLayout());

        jTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        jTable.setGridColor(new java.awt.Color(204, 204, 204));
        jTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTable);
        if (jTable.getColumnModel().getColumnCount() > 0) {
            jTable.getColumnModel().getColumn(0).setMinWidth(110);
            jTable.getColumnModel().getColumn(0).setPreferredWidth(110);
            jTable.getColumnModel().getColumn(0).setMaxWidth(110);
            jTable.getColumnModel().getColumn(1).setMinWidth(120);
            jTable.getColumnModel().getColumn(1).setMaxWidth(2000);
            jTable.getColumnModel().getColumn(2).setMinWidth(0);
            jTable.getColumnModel().getColumn(2).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(2).setMaxWidth(0);
        }

        jPanel5.add(jScrollPane1, "tabela");
        jPanel5.add(panelCarregando1, "carregando");

        getContentPane().add(jPanel5, java.awt.BorderLayout.CENTER);

        jPanel1.setPreferredSize(new java.awt.Dimension(72, 40));
        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel2.setLayout(new java.awt.BorderLayout());
        jPanel2.add(jtfBusca, java.awt.BorderLayout.CENTER);

        jPanel1.add(jPanel2, java.awt.BorderLayout.CENTER);

        jPanel3.setPreferredSize(new java.awt.Dimension(390, 150));

        jlStatusPagina.setFont(new java.awt.Font("Segoe UI Semibold", 0, 12)); // NOI18N
        jlStatusPagina.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jlStatusPagina.setText("Página 1/4");
        jlStatusPagina.setPreferredSize(new java.awt.Dimension(80, 16));

        jPanel4.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 0, 1, 0));
        jPanel4.setPreferredSize(new java.awt.Dimension(290, 32));
        jPanel4.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 3, 1));

        jbPrimeiraPagina.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbPrimeiraPaginaActionPerformed(evt);
            }
        });
        jPanel4.add(jbPrimeiraPagina);

        jbAnteriorPagina.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbAnteriorPaginaActionPerformed(evt);
            }
        });
        jPanel4.add(jbAnteriorPagina);

        jcbPaginas.setFont(new java.awt.Font("Segoe UI Historic", 0, 12)); // NOI18N
        jcbPaginas.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "30", "50", "80", "100", "150", "200", "250", "300", "350", "400", "500", "600", "700", "800", "900", "1000", "2000", "3000", "4000", "5000", "10000", "20000", "50000" }));
        jcbPaginas.setFocusable(false);
        jcbPaginas.setPreferredSize(new java.awt.Dimension(75, 30));
        jcbPaginas.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jcbPaginasItemStateChanged(evt);
            }
        });
        jPanel4.add(jcbPaginas);

        jbProximaPagina.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbProximaPaginaActionPerformed(evt);
            }
        });
        jPanel4.add(jbProximaPagina);

        jbUltimaPagina.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbUltimaPaginaActionPerformed(evt);
            }
        });
        jPanel4.add(jbUltimaPagina);

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addComponent(jlStatusPagina, javax.swing.GroupLayout.PREFERRED_SIZE, 78, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(10, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel4, javax.swing.GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jlStatusPagina, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        jPanel1.add(jPanel3, java.awt.BorderLayout.EAST);

        getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

        pack();
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * A double-click on a row picks it, the same as pressing Enter.
     */
    private void jTableMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableMouseClicked
        eventos(evt);
    }//GEN-LAST:event_jTableMouseClicked

    private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        // Closing by Escape, the window button or after a pick all reach this handler.
        classfiscalSelecionada = null;
    }//GEN-LAST:event_formWindowClosed

    private void jcbPaginasItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jcbPaginasItemStateChanged
            // A combo change fires DESELECTED for the old item and SELECTED for the new one, so
            // filtering on SELECTED reloads only once. The new size is also saved, so the next
            // session starts with it.
            if(evt.getStateChange() == ItemEvent.SELECTED ){
                ErpApplication.EProp.setProp("consulta.classfiscal.qtdpagina",jcbPaginas.getSelectedItem().toString());
                // A different page size changes the page boundaries, so the view goes back to the
                // first page.
                page = 1;
                initPagination();
            }
    }//GEN-LAST:event_jcbPaginasItemStateChanged

    private void jbPrimeiraPaginaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbPrimeiraPaginaActionPerformed
        page = 1;
        initPagination();
    }//GEN-LAST:event_jbPrimeiraPaginaActionPerformed

    private void jbAnteriorPaginaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbAnteriorPaginaActionPerformed
        // The guard keeps page from going below 1.
        if (page > 1) {
            page--;
            initPagination();
        }
    }//GEN-LAST:event_jbAnteriorPaginaActionPerformed

    private void jbProximaPaginaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbProximaPaginaActionPerformed
        // The guard keeps page at or below totalPage, so with no results (totalPage 0) the button
        // does nothing.
        if (page < totalPage) {
            page++;
            initPagination();
        }
    }//GEN-LAST:event_jbProximaPaginaActionPerformed

    private void jbUltimaPaginaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbUltimaPaginaActionPerformed
        // When totalPage is 0 because nothing matched, this still asks for page 1 instead of page
        // 0.
        page = Math.max(totalPage, 1);
        initPagination();
    }//GEN-LAST:event_jbUltimaPaginaActionPerformed

    private void eventos(java.awt.event.MouseEvent evt) {
        if (evt.getClickCount() == 2) {
            inserir();
        }
    }

    public void inserir() {
        // getSelectedRow returns -1 when no row is selected, which leads to the warning below.
        int linha = jTable.getSelectedRow();

        if (linha < 0) {
            JOptionPane.showMessageDialog(rootPane, "Selecione um NCM!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
        } else {
            // Stores the pick in the static field that get() returns, then dispose() ends the
            // modal wait.
            classfiscalSelecionada = tableModel.getValue(linha);
            dispose();
        }
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    public static javax.swing.JLabel jLabel1;
    public static javax.swing.JPanel jPanel1;
    public static javax.swing.JPanel jPanel2;
    public static javax.swing.JPanel jPanel3;
    public static javax.swing.JPanel jPanel4;
    public static javax.swing.JPanel jPanel5;
    public static javax.swing.JScrollPane jScrollPane1;
    public static javax.swing.JTable jTable;
    public static info.valnodor.erp.components.button.ButtonEsquerda jbAnteriorPagina;
    public static info.valnodor.erp.components.button.ButtonEsquerdaDuplo jbPrimeiraPagina;
    public static info.valnodor.erp.components.button.ButtonDireita jbProximaPagina;
    public static info.valnodor.erp.components.button.ButtonDireitaDuplo jbUltimaPagina;
    public static javax.swing.JComboBox<String> jcbPaginas;
    public static javax.swing.JLabel jlStatusPagina;
    public static javax.swing.JTextField jtfBusca;
    public static info.valnodor.erp.components.panel.PanelCarregando panelCarregando1;
    // End of variables declaration//GEN-END:variables
}
