/*
 * Lets a user build a stock-adjustment list of products in a table, edit their new stock, minimum
 * stock, cost, margin and sale price, and post every row as stock movements in one call. Rows come
 * from a typed product code, a search dialog, or a semicolon-separated file read on a background
 * worker. Each row keeps its Produto entity in a hidden last column, and saving and removing rows
 * both depend on that column. Cell edits are reformatted and the sale price is recomputed once an
 * edit ends. A password-gated action runs a per-product movement validation over every product on
 * a separate thread.
 */
package info.valnodor.erp.view.cadastro;

import info.valnodor.erp.components.ETable;
import info.valnodor.erp.components.button.ButtonExcluir;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonNovo;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.components.button.ButtonPrimary;
import info.valnodor.erp.components.button.ButtonSalvar;
import info.valnodor.erp.components.filechooser.api.JnaFileChooser;
import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.components.util.RequestFocusListener;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.ProdutoController;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.util.CalcUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.pesquisa.FrmPesquisaProdutos;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal frame holding the adjustment grid; only one instance is handed out through
 * getInstancia, and the table and search field are static, so whatever frame was built last owns
 * them.
 */
public class FrmAjusteEstoque extends javax.swing.JInternalFrame {
    private static final Logger log = LoggerFactory.getLogger(FrmAjusteEstoque.class);
    /**
     * Cached frame returned by getInstancia; cleared when the frame closes so the next call builds
     * a fresh one.
     */
    private static FrmAjusteEstoque instancia;
    TableColumn col;
    /**
     * Persists the adjustment rows as movement documents in a single ajusteEstoque call from the
     * save worker.
     */
    private DocController docController = new DocController();
    /**
     * Looks up products by typed or imported code, lists every product for validation, and runs
     * the per-product validation.
     */
    private ProdutoController produtoController = new ProdutoController();
    /**
     * Holds the trimmed text last entered in the validation password dialog, or null after a
     * mismatch.
     */
    private String senhaExecutar = null;

    /**
     * Builds the components first, because the renderers below are attached to the columns that
     * initComponents creates.
     */
    public FrmAjusteEstoque() {
        initComponents();
        jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A column with its own renderer takes precedence over the table default, so after the
        // loop below this default is used only by columns added later.
        jTable.setDefaultRenderer(Object.class, new StripedCellRenderer());
        // Gives each of the eleven columns a wrapping text-area renderer; col ends up holding the
        // last column, the hidden Produto one.
        for (int i = 0; i < jTable.getColumnCount(); i++) {
            col = jTable.getColumnModel().getColumn(i);
            col.setCellRenderer(new TextAreaCellRenderer());
        }
    }

    /**
     * Lazily creates the frame on first call and returns the same one until
     * formInternalFrameClosed clears it.
     */
    public static FrmAjusteEstoque getInstancia() {
        if (instancia == null) {
            instancia = new FrmAjusteEstoque();
        }
        return instancia;
    }

    /**
     * Builds the search bar (north), the product grid (center) and the action bar (south), and
     * wires every listener to the handler methods below.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jtfPesquisar = new javax.swing.JTextField();
        jbBuscar = new ButtonPesquisar();
        jbExcluir = new ButtonExcluir();
        jbAdicionar = new ButtonNovo();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable = new ETable();
        jPanel2 = new javax.swing.JPanel();
        jbSalvar = new ButtonSalvar();
        jbFechar = new ButtonFechar();
        jbImportarCsv = new ButtonPrimary();
        jbValidarMovimentacao = new ButtonPrimary();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Ajuste de Estoque");
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        setMinimumSize(new java.awt.Dimension(915, 455));
        setPreferredSize(new java.awt.Dimension(1070, 455));
        // Only the closed event does work; it releases the cached instance so a reopened frame
        // starts with an empty grid.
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

        jPanel1.setPreferredSize(new java.awt.Dimension(1054, 50));

        jtfPesquisar.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jtfPesquisarKeyPressed(evt);
            }
        });

        jbBuscar.setText("Buscar (F1)");
        jbBuscar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbBuscarActionPerformed(evt);
            }
        });

        jbExcluir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbExcluirActionPerformed(evt);
            }
        });

        jbAdicionar.setText("Adicionar (Enter)");
        jbAdicionar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbAdicionarActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jtfPesquisar, javax.swing.GroupLayout.DEFAULT_SIZE, 569, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jbBuscar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jbAdicionar, javax.swing.GroupLayout.PREFERRED_SIZE, 180, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jbExcluir, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jtfPesquisar, javax.swing.GroupLayout.DEFAULT_SIZE, 38, Short.MAX_VALUE)
                                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                .addComponent(jbBuscar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jbExcluir, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jbAdicionar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap())
        );

        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

        // Eleven columns; the code looks them up by these exact header names through getColumn, so
        // renaming a header breaks those lookups with an IllegalArgumentException from
        // getColumnIndex.
        jTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{

                },
                new String[]{
                        "Código", "Referência", "Descrição", "Marca", "UN", "Estoque Atual", "Estoque Mínimo", "Valor Custo", "Margem Lucro", "Valor Venda", "Produto"
                }
        ) {
            // Only indices 5 to 9 (Estoque Atual through Valor Venda) can be edited; code,
            // description and the hidden Produto column stay read-only.
            boolean[] canEdit = new boolean[]{
                    false, false, false, false, false, true, true, true, true, true, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        jTable.setColumnSelectionAllowed(true);
        jTable.setGridColor(new java.awt.Color(204, 204, 204));
        // With reordering off, view and model column indices stay equal, which the save worker
        // relies on when it passes getColumn indices to the DefaultTableModel in done().
        jTable.getTableHeader().setReorderingAllowed(false);
        jTable.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jTableFocusLost(evt);
            }
        });
        jTable.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jTablePropertyChange(evt);
            }
        });
        jTable.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jTableKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(jTable);
        // Single cell selection, so formataValores and calculoVlrVenda always act on one row.
        jTable.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        if (jTable.getColumnModel().getColumnCount() > 0) {
            jTable.getColumnModel().getColumn(0).setMinWidth(50);
            jTable.getColumnModel().getColumn(0).setPreferredWidth(50);
            jTable.getColumnModel().getColumn(0).setMaxWidth(50);
            jTable.getColumnModel().getColumn(1).setMinWidth(70);
            jTable.getColumnModel().getColumn(1).setPreferredWidth(70);
            jTable.getColumnModel().getColumn(1).setMaxWidth(70);
            jTable.getColumnModel().getColumn(3).setMinWidth(80);
            jTable.getColumnModel().getColumn(3).setPreferredWidth(80);
            jTable.getColumnModel().getColumn(3).setMaxWidth(80);
            jTable.getColumnModel().getColumn(4).setMinWidth(40);
            jTable.getColumnModel().getColumn(4).setPreferredWidth(40);
            jTable.getColumnModel().getColumn(4).setMaxWidth(40);
            jTable.getColumnModel().getColumn(5).setMinWidth(90);
            jTable.getColumnModel().getColumn(5).setPreferredWidth(90);
            jTable.getColumnModel().getColumn(5).setMaxWidth(90);
            jTable.getColumnModel().getColumn(6).setMinWidth(100);
            jTable.getColumnModel().getColumn(6).setPreferredWidth(100);
            jTable.getColumnModel().getColumn(6).setMaxWidth(100);
            jTable.getColumnModel().getColumn(7).setMinWidth(90);
            jTable.getColumnModel().getColumn(7).setPreferredWidth(90);
            jTable.getColumnModel().getColumn(7).setMaxWidth(90);
            jTable.getColumnModel().getColumn(8).setMinWidth(80);
            jTable.getColumnModel().getColumn(8).setPreferredWidth(80);
            jTable.getColumnModel().getColumn(8).setMaxWidth(80);
            jTable.getColumnModel().getColumn(9).setMinWidth(90);
            jTable.getColumnModel().getColumn(9).setPreferredWidth(90);
            jTable.getColumnModel().getColumn(9).setMaxWidth(90);
            // Width zero hides the Produto column while keeping the entity in the model for
            // saving, duplicate checks and removal after save.
            jTable.getColumnModel().getColumn(10).setMinWidth(0);
            jTable.getColumnModel().getColumn(10).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(10).setMaxWidth(0);
        }

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        // Bottom bar colour comes from the look-and-feel key Panel.bottom; if the key is absent
        // the background stays the default.
        jPanel2.setBackground(javax.swing.UIManager.getColor("Panel.bottom"));
        jPanel2.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jPanel2.setPreferredSize(new java.awt.Dimension(833, 50));

        jbSalvar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbSalvarActionPerformed(evt);
            }
        });

        jbFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });

        jbImportarCsv.setText("");
        jbImportarCsv.setSvgIconPath("icons/svg/csv.svg");
        jbImportarCsv.setTooltipExibir(true);
        jbImportarCsv.setTooltipText("Importar CSV");
        jbImportarCsv.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbImportarCsvActionPerformed(evt);
            }
        });

        jbValidarMovimentacao.setText("");
        jbValidarMovimentacao.setSvgIconPath("icons/svg/calculate.svg");
        jbValidarMovimentacao.setTooltipExibir(true);
        jbValidarMovimentacao.setTooltipText("Validar Movimentação");
        jbValidarMovimentacao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbValidarMovimentacaoActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                                .addComponent(jbValidarMovimentacao, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jbImportarCsv, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 617, Short.MAX_VALUE)
                                .addComponent(jbSalvar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(2, 2, 2)
                                .addComponent(jbFechar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                .addComponent(jbSalvar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jbFechar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addComponent(jbImportarCsv, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jbValidarMovimentacao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGap(64, 64, 64))
        );

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        pack();
    }

    /**
     * Opens the product search dialog and adds the chosen product, or does nothing if the dialog
     * returns empty.
     */
    private void pesquisarProduto() {
        Optional<Produto> produto = FrmPesquisaProdutos.getProduto(true);
        carregaProduto(produto);
    }

    /**
     * Removes the selected row from the model; an empty table does nothing, and a table with no
     * selection shows a message and returns focus to the search field.
     */
    private void excluir() {
        if (jTable.getRowCount() > 0) {
            int linha = jTable.getSelectedRow();
            if (linha < 0) {
                JOptionPane.showMessageDialog(this, "Selecione o item que deseja Excluir!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                jtfPesquisar.requestFocus();
            } else {
                // Moves the selection to the row's first column before removing it from the model.
                jTable.changeSelection(linha, 0, false, false);
                ((DefaultTableModel) jTable.getModel()).removeRow(linha);
                jtfPesquisar.requestFocus();
            }
        }
    }

    /**
     * Keyboard shortcuts for the search field; each key is tested separately, so one handler
     * covers Enter, F1, Ctrl+F4, Escape and F12.
     */
    private void jtfPesquisarKeyPressed(java.awt.event.KeyEvent evt) {
        // Enter adds only when the field is not empty; whitespace-only text still reaches
        // adicionar, which then ignores it because it checks isNotBlank.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER && !jtfPesquisar.getText().equals("")) {
            adicionar();
        }

        if (evt.getKeyCode() == KeyEvent.VK_F1) {
            pesquisarProduto();
        }

        // Ctrl+F4 and Escape both go through sairAjuste, which asks for confirmation only while
        // rows are present.
        if (evt.getKeyCode() == KeyEvent.VK_F4 && evt.isControlDown()) {
            sairAjuste();
        }

        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            sairAjuste();
        }

        // F12 triggers the save button itself, so the same confirmation and worker run as a mouse
        // click.
        if (evt.getKeyCode() == KeyEvent.VK_F12) {
            jbSalvar.doClick();
        }
    }

    /**
     * JTable fires tableCellEditor when an edit starts and when it ends; checking isEditing keeps
     * only the end, after the typed value is in the model.
     */
    private void jTablePropertyChange(java.beans.PropertyChangeEvent evt) {// GEN-FIRST:event_jTablePropertyChange
        if ("tableCellEditor".equals(evt.getPropertyName()) && !jTable.isEditing()) {
            // Each call reformats the selected row only, so a value typed in Valor Custo, for
            // example, is rewritten in the DF2 pattern before the sale price is recomputed from
            // it.
            formataValores("Estoque Atual", FormatterUtil.DF2);
            formataValores("Estoque Mínimo", FormatterUtil.DF2);
            formataValores("Valor Custo", FormatterUtil.DF2);
            formataValores("Valor Venda", FormatterUtil.DF2);
            formataValores("Margem Lucro", FormatterUtil.DF2);
            // calcula
            calculoVlrVenda();
        }
    }// GEN-LAST:event_jTablePropertyChange

    private void jTableFocusLost(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jTableFocusLost
        // Asks the JTable to end an in-progress cell edit when focus moves away, which in turn
        // fires the tableCellEditor change handled above.
        jTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }// GEN-LAST:event_jTableFocusLost

    /**
     * Table shortcuts mirror the search field, except that Delete removes the selected row instead
     * of Enter adding one.
     */
    private void jTableKeyPressed(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_F1) {
            pesquisarProduto();
        }

        // Delete goes through excluir, so an empty table ignores the key and a missing selection
        // shows a message.
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            excluir();
        }

        if (evt.getKeyCode() == KeyEvent.VK_F4 && evt.isControlDown()) {
            sairAjuste();
        }

        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            sairAjuste();
        }

        if (evt.getKeyCode() == KeyEvent.VK_F12) {
            jbSalvar.doClick();
        }
    }

    /**
     * Cleared on close so getInstancia does not return a disposed frame.
     */
    private void formInternalFrameClosed(javax.swing.event.InternalFrameEvent evt) {// GEN-FIRST:event_formInternalFrameClosed
        instancia = null;
    }// GEN-LAST:event_formInternalFrameClosed

    /**
     * Confirms, then builds one MovDoc per row on a worker and posts them together; an empty grid
     * just returns focus to the search field.
     */
    private void jbSalvarActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jbSalvarActionPerformed
        if (jTable.getRowCount() == 0) {
            jtfPesquisar.requestFocus();
        } else {
            String[] options = new String[]{"Sim", "Não"};
            // The option dialog returns the button index, so 0 is Sim; Não gives 1 and closing the
            // dialog gives -1, and both skip saving.
            int response = JOptionPane.showOptionDialog(this, "Deseja realmente realizar o ajuste de estoque?", "Atenção",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
                    null, //do not use a custom Icon
                    options, //the titles of buttons
                    options[0]); //default button title

            if (response == 0) {
                SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
                    // Collects the row entities that were read so done() can remove exactly those
                    // rows, leaving any row added while the save was running.
                    private final List<Produto> produtosSalvos = new ArrayList<>();
                    // Kept as a field so done() can close the progress dialog opened in
                    // doInBackground, even when the background step failed.
                    private FrmStatusProgress progress;

                    @Override
                    protected Void doInBackground() throws Exception {
                        progress = FrmStatusProgress.get();
                        progress.setMensagem("Se preparando para o ajuste, aguarde...");
                        progress.setVisible(true);
                        List<MovDoc> movdocs = new ArrayList<>();
                        // Rows are read on the event thread.
                        SwingUtilities.invokeAndWait(() -> IntStream.range(0, jTable.getRowCount())
                                .forEach(i -> {
                                    MovDoc movdoc = new MovDoc();
                                    // Cells hold formatted text, so each value is turned to a
                                    // String and parsed back to BigDecimal with
                                    // FormatterUtil.currency.
                                    BigDecimal estNovo = FormatterUtil.currency(String.valueOf(jTable.getValueAt(i, getColumn("Estoque Atual"))));
                                    BigDecimal estMin = FormatterUtil.currency(String.valueOf(jTable.getValueAt(i, getColumn("Estoque Mínimo"))));
                                    BigDecimal vlrCusto = FormatterUtil.currency(String.valueOf(jTable.getValueAt(i, getColumn("Valor Custo"))));
                                    BigDecimal vlrMargem = FormatterUtil.currency(String.valueOf(jTable.getValueAt(i, getColumn("Margem Lucro"))));
                                    BigDecimal vlrVenda = FormatterUtil.currency(String.valueOf(jTable.getValueAt(i, getColumn("Valor Venda"))));
                                    // The hidden column's entity is updated in place with the
                                    // edited values before it is attached to the movement.
                                    Produto produto = (Produto) jTable.getValueAt(i, getColumn("Produto"));
                                    produto.setEstoqueNovo(estNovo);
                                    produto.setEstoqueMin(estMin);
                                    produto.setVlrMargem(vlrMargem);
                                    produto.setVlrVenda(vlrVenda);
                                    produto.setVlrCusto(vlrCusto);
                                    movdoc.setProduto(produto);
                                    produtosSalvos.add(produto);
                                    movdoc.setIdProduto(produto.getId());
                                    movdoc.setNomeProduto(produto.getNome());
                                    // Unit of measure is blank when the product has none.
                                    movdoc.setUnMed(produto.getUn().isPresent() ? produto.getUn().get().getUnMed() : "");
                                    // Sequence numbers start at 1 and follow the current row
                                    // order.
                                    movdoc.setSequencia(i + 1);
                                    // The previous stock comes from the entity as loaded, not from
                                    // the table cell, which holds the new value.
                                    movdoc.setEstAnterior(produto.getEstoqueAtual());
                                    movdoc.setEstAtual(estNovo);
                                    movdoc.setVlrUnitario(vlrCusto);
                                    // BigDecimal.compareTo returns -1, 0 or 1, so the cases are
                                    // exact: current 10 and new 7 gives an S movement of 3,
                                    // current 10 and new 12 gives an E movement of 2.
                                    switch (estNovo.compareTo(produto.getEstoqueAtual())) {
                                        case -1:
                                            movdoc.setTipo(DocUtil.Tipo.S);
                                            movdoc.setQuantidade(produto.getEstoqueAtual().subtract(estNovo));
                                            movdoc.setMovEstoque(true);
                                            break;
                                        case 1:
                                            movdoc.setTipo(DocUtil.Tipo.E);
                                            movdoc.setQuantidade(estNovo.subtract(produto.getEstoqueAtual()));
                                            movdoc.setMovEstoque(true);
                                            break;
                                        default:
                                            // Equal stock still produces a document, typed S with
                                            // quantity zero and movEstoque false, so the other
                                            // edited values are saved with it.
                                            movdoc.setTipo(DocUtil.Tipo.S);
                                            movdoc.setQuantidade(BigDecimal.ZERO);
                                            movdoc.setMovEstoque(false);
                                            break;
                                    }
                                    movdocs.add(movdoc);
                                }));
                        // All rows go in a single call. If it throws, the table keeps its rows
                        // and done() shows the error.
                        docController.ajusteEstoque(movdocs);
                        return null;
                    }

                    @Override
                    protected void done() {
                        // Null when doInBackground failed before FrmStatusProgress.get returned.
                        if (progress != null) {
                            progress.dispose();
                        }
                        try {
                            get();
                            // limpa tabela (only the rows that were saved)
                            DefaultTableModel table = (DefaultTableModel) jTable.getModel();
                            // Walks backwards so removing a row does not shift the indices still
                            // to be visited.
                            for (int i = table.getRowCount() - 1; i >= 0; i--) {
                                // ArrayList.contains compares with the Produto's equals; after a
                                // failed get() this loop is skipped and every row stays.
                                if (produtosSalvos.contains(table.getValueAt(i, getColumn("Produto")))) {
                                    table.removeRow(i);
                                }
                            }
                        } catch (Exception ex) {
                            DialogException.open("Problemas ao realizar o ajuste de estoque", ex).get();
                        }
                        // Re-enabled after success and after failure, since both paths reach here.
                        jbSalvar.setEnabled(true);
                    }
                };
                // Disabled before the worker starts so a second click or F12 cannot post the same
                // rows twice while it runs.
                jbSalvar.setEnabled(false);
                worker.execute();
            }
            jtfPesquisar.requestFocus();
        }
    }// GEN-LAST:event_jbSalvarActionPerformed

    private void jbFecharActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jbFecharActionPerformed
        sairAjuste();
    }// GEN-LAST:event_jbFecharActionPerformed

    private void jbBuscarActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jbBuscarActionPerformed
        pesquisarProduto();
    }// GEN-LAST:event_jbBuscarActionPerformed

    private void jbExcluirActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jbExcluirActionPerformed
        excluir();
    }// GEN-LAST:event_jbExcluirActionPerformed

    /**
     * An empty field only regains focus; any other text goes to adicionar, which still rejects
     * blank-only input.
     */
    private void jbAdicionarActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jbAdicionarActionPerformed
        if (jtfPesquisar.getText().equals("")) {
            jtfPesquisar.requestFocus();
        } else {
            adicionar();
        }
    }// GEN-LAST:event_jbAdicionarActionPerformed

    /**
     * Imports a file in which each line is product code;quantity, adding one row per found code on
     * a background worker with a determinate progress bar.
     */
    private void jbImportarCsvActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jbImportarCsvActionPerformed
        JnaFileChooser fileChooser = new JnaFileChooser();
        // The chooser opens in the JVM working directory.
        fileChooser.setCurrentDirectory(System.getProperty("user.dir"));
        fileChooser.setTitle("Selecione um arquivo para importar:");
        fileChooser.addFilter("Excel separado por ponto e virgula", "csv");
        fileChooser.addFilter("Arquivo de texto", "txt");
        // showOpenDialog returns true only when a file was chosen; cancelling does nothing.
        if (fileChooser.showOpenDialog(this)) {
            File selectedFile = fileChooser.getSelectedFile();
            SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
                @Override
                protected Void doInBackground() throws Exception {
                    FrmStatusProgress progress = FrmStatusProgress.get();
                    try {
                        FrmStatusProgress.jpbProgress.setIndeterminate(false);
                        progress.setMensagem("Obtendo informações do arquivo, aguarde...");
                        progress.setVisible(true);
                        // Counted first so the progress bar has a maximum; an unreadable file
                        // counts as 0 lines.
                        int totalDeLinhas = countLineBufferedReader(selectedFile.getPath());
                        int contagemExecutadas = 0;
                        FrmStatusProgress.jpbProgress.setMaximum(totalDeLinhas);
                        // Read as ISO-8859-1 regardless of the platform default.
                        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(Files.newInputStream(selectedFile.toPath()), StandardCharsets.ISO_8859_1))) {
                            // The whole file is loaded into memory before any line is processed.
                            List<String> arquivoParaImportar = bufferedReader.lines().collect(Collectors.toList());
                            for (String linha : arquivoParaImportar) {
                                // Splits on semicolons and trims each field; String.split drops
                                // trailing empty fields, so a line such as 123; yields one field
                                // and get(1) throws.
                                List<String> colunas = Stream.of(linha.split(";"))
                                        .map(StringUtils::trimToEmpty)
                                        .collect(Collectors.toList());
                                // A throw here, such as from a short line or an unparsable
                                // quantity, ends the import at that line and opens the error
                                // dialog; rows already added stay.
                                carregaProduto(colunas.get(0), FormatterUtil.currency(colunas.get(1)));
                                // atualizar progreso
                                FrmStatusProgress.jpbProgress.setValue(contagemExecutadas);
                                progress.setMensagem("Adicionando itens " + contagemExecutadas + " / " + totalDeLinhas + ", aguarde...");
                                contagemExecutadas++;
                            }
                        }
                        progress.dispose();
                    } catch (Exception ex) {
                        progress.dispose();
                        DialogException.open("Problemas ao obter informações do arquivo/produto", ex).get();
                    }
                    return null;
                }
            };
            worker.execute();
        }
    }// GEN-LAST:event_jbImportarCsvActionPerformed

    /**
     * Asks for a password and, when it matches, runs validarMovimentacaoProduto for every product
     * on a separate thread with a progress dialog.
     */
    private void jbValidarMovimentacaoActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jbValidarMovimentacaoActionPerformed
        JLabel jlSenha = new JLabel("Digite a senha para executar script!");
        JTextField jtfSenha = new JPasswordField();
        // The listener puts focus in the password field when the dialog shows it.
        jtfSenha.addAncestorListener(new RequestFocusListener(false));

        Object[] ob = {jlSenha, jtfSenha};

        // OK_CANCEL_OPTION, so only OK continues; Cancel or closing the dialog leaves
        // senhaExecutar unchanged.
        int confirma = JOptionPane.showConfirmDialog(rootPane, ob, "Editor SQL", JOptionPane.OK_CANCEL_OPTION);

        if (confirma == JOptionPane.OK_OPTION) {
            // Text is trimmed and the comparison below is on its lowercase form, so letter case
            // and surrounding spaces do not matter.
            senhaExecutar = jtfSenha.getText().trim();
            if (senhaExecutar.toLowerCase().equals("senha_placeholder")) {
                // thread para não travar tela
                new Thread(() -> {
                    // The button stays disabled until the loop finishes or fails, blocking a
                    // second run.
                    jbValidarMovimentacao.setEnabled(false);
                    FrmStatusProgress progress = FrmStatusProgress.get();
                    progress.setMensagem("Ajustando movimentação de produtos, aguarde...");
                    progress.setVisible(true);
                    try {
                    // All products are loaded first, then validated one by one by id.
                    List<Produto> produtos = produtoController.getAllBasic();
                    // Used as the bar maximum; the counter below is incremented before each call,
                    // so the bar reaches this value on the last product.
                    int totalProdutos = (int) produtos.stream().count();
                    FrmStatusProgress.jpbProgress.setIndeterminate(false);
                    FrmStatusProgress.jpbProgress.setValue(0);
                    FrmStatusProgress.jpbProgress.setMaximum(totalProdutos);
                    int contador = 0;
                    for (Produto produto : produtos) {
                        contador++;
                        // A throw from any product stops the loop there; products already
                        // processed are not rolled back by this code.
                        produtoController.validarMovimentacaoProduto(produto.getId());
                        progress.setMensagem("Ajustando movimentação de produtos " + contador + " / " + totalProdutos + ", aguarde...");
                        FrmStatusProgress.jpbProgress.setValue(contador);
                    }
                    progress.dispose();
                    jbValidarMovimentacao.setEnabled(true);
                    JOptionPane.showMessageDialog(this, "Realizada validação com sucesso!", "Sucesso!", JOptionPane.INFORMATION_MESSAGE);
                    } catch (Exception ex) {
                        progress.dispose();
                        jbValidarMovimentacao.setEnabled(true);
                        DialogException.open("Problemas ao validar movimentação de produtos", ex).get();
                    }
                }).start();
            } else {
                // A wrong password clears the stored text and shows nothing.
                senhaExecutar = null;
            }
        }
    }// GEN-LAST:event_jbValidarMovimentacaoActionPerformed

    /**
     * Counts the lines of a file for the import progress bar.
     */
    public static int countLineBufferedReader(String fileName) {
        int lines = 0;
        // Opened with the platform default charset, unlike the ISO-8859-1 reader used for the
        // import itself.
        try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
            while (reader.readLine() != null) lines++;
        } catch (IOException ignored) {
        }
        // Returns the lines counted before any IOException, so 0 when the file cannot be opened.
        return lines;
    }

    /**
     * Maps a header name to a view column index; with reordering off this equals the model index.
     */
    private int getColumn(String name) {
        return jTable.getColumnModel().getColumnIndex(name);
    }

    /**
     * Recomputes Valor Venda for the selected row from its cost and margin through
     * CalcUtil.getValorVenda.
     */
    public void calculoVlrVenda() {
        try {
            int linha = jTable.getSelectedRow();
            if (linha >= 0) {
                BigDecimal vlrCusto = FormatterUtil.currency(String.valueOf(jTable.getValueAt(linha, getColumn("Valor Custo"))));
                BigDecimal vlrMargem = FormatterUtil.currency(String.valueOf(jTable.getValueAt(linha, getColumn("Margem Lucro"))));
                // Only a positive margin triggers the calculation; zero or negative leaves the
                // typed sale price as it is.
                if (vlrMargem.compareTo(BigDecimal.ZERO) == 1) {
                    BigDecimal vlrVenda = CalcUtil.getValorVenda(vlrCusto, vlrMargem);
                    // Writing the cell does not start an edit, so it does not fire the
                    // tableCellEditor change again.
                    jTable.setValueAt(FormatterUtil.currency(vlrVenda), linha, getColumn("Valor Venda"));
                }
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Erro ao calcular margem de lucro!\nErro:" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Reparses one cell of the selected row and writes it back in the given DecimalFormat.
     */
    public void formataValores(final String nomeColuna, final DecimalFormat df) {
        try {
            if (jTable.getSelectedRow() >= 0) {
                int linha = jTable.getSelectedRow();
                int coluna = jTable.getColumnModel().getColumnIndex(nomeColuna);
                // The variable name aside, this reads whichever column nomeColuna names.
                BigDecimal estoqueAtual = FormatterUtil.currency(String.valueOf(jTable.getValueAt(linha, coluna)));
                // Parsed value is rebuilt through the FormatterUtil builder with the pattern and
                // stored as the new cell value.
                jTable.setValueAt(FormatterUtil.build(estoqueAtual).setDecimalFormat(df).get(), linha, coluna);
            }
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Adds the product as a new row with its stored stock, or, if its code is already listed, adds
     * one to that row's Estoque Atual instead.
     */
    private void carregaProduto(Optional<Produto> optProduto) {
        optProduto.ifPresent(produto -> {
            DefaultTableModel tabela = (DefaultTableModel) jTable.getModel();
            boolean existeProduto = false;
            // Matching is by numeric code, so a row shown as 00042 matches product id 42.
            for (int i = 0; i < jTable.getRowCount(); i++) {
                // Parses the zero-padded code cell back to a Long to compare with the product id.
                Long codigo = Long.parseLong(String.valueOf(jTable.getValueAt(i, getColumn("Código"))));
                if (codigo.longValue() == produto.getId().longValue()) {
                    existeProduto = true;
                    BigDecimal qtdNova = FormatterUtil.currency(String.valueOf(jTable.getValueAt(i, getColumn("Estoque Atual"))));
                    // A repeat scan raises the new stock by one, for example 5,00 becomes 6,00.
                    qtdNova = qtdNova.add(BigDecimal.ONE);
                    jTable.setValueAt(FormatterUtil.currency(qtdNova), i, getColumn("Estoque Atual"));
                }
            }
            // New rows show the code padded to five digits, for example id 42 as 00042, and carry
            // the entity in the last column.
            if (!existeProduto) {
                tabela.addRow(new Object[]{
                        String.format("%05d", produto.getId()),
                        produto.getReferencia(),
                        produto.getNome(),
                        produto.getMarca(),
                        produto.getUn().isPresent() ? produto.getUn().get().getUnMed() : "",
                        FormatterUtil.currency(produto.getEstoqueAtual()),
                        FormatterUtil.currency(produto.getEstoqueMin()),
                        FormatterUtil.currency(produto.getVlrCusto()),
                        FormatterUtil.currency(produto.getVlrMargem()),
                        FormatterUtil.currency(produto.getVlrVenda()),
                        produto
                });
            }

            // limpa campo
            jtfPesquisar.setText("");
            // seleciona linha mais recente
            jTable.changeSelection(jTable.getRowCount() - 1, 2, false, false);
        });
    }

    /**
     * Same as the other carregaProduto, but a newly added row starts with the imported quantity; a
     * code already in the table only adds one to that row.
     */
    private void carregaProduto(String pesquisar, BigDecimal estoque) {
        if (StringUtils.isNotBlank(pesquisar)) {
            // An unknown code returns empty and the line is skipped without a message.
            Optional<Produto> optProduto = produtoController.findById(pesquisar);
            optProduto.ifPresent(produto -> {
                DefaultTableModel tabela = (DefaultTableModel) jTable.getModel();
                boolean existeProduto = false;
                for (int i = 0; i < jTable.getRowCount(); i++) {
                    Long codigo = Long.parseLong(String.valueOf(jTable.getValueAt(i, getColumn("Código"))));
                    if (codigo.longValue() == produto.getId().longValue()) {
                        existeProduto = true;
                        BigDecimal qtdNova = FormatterUtil.currency(String.valueOf(jTable.getValueAt(i, getColumn("Estoque Atual"))));
                        qtdNova = qtdNova.add(BigDecimal.ONE);
                        jTable.setValueAt(FormatterUtil.currency(qtdNova), i, getColumn("Estoque Atual"));
                    }
                }
                if (!existeProduto) {
                    // The imported quantity replaces the product's stored stock in Estoque Atual;
                    // the other values come from the entity.
                    tabela.addRow(new Object[]{
                            String.format("%05d", produto.getId()),
                            produto.getReferencia(),
                            produto.getNome(),
                            produto.getMarca(),
                            produto.getUn().isPresent() ? produto.getUn().get().getUnMed() : "",
                            FormatterUtil.currency(estoque),
                            FormatterUtil.currency(produto.getEstoqueMin()),
                            FormatterUtil.currency(produto.getVlrCusto()),
                            FormatterUtil.currency(produto.getVlrMargem()),
                            FormatterUtil.currency(produto.getVlrVenda()),
                            produto
                    });
                }

                // limpa campo
                jtfPesquisar.setText("");
                // seleciona linha mais recente
                jTable.changeSelection(jTable.getRowCount() - 1, 2, false, false);
            });
        }
    }

    /**
     * Looks up the search text as a product code and adds the match; a code not found leaves the
     * table and the field unchanged.
     */
    public void adicionar() {
        String pesquisar = jtfPesquisar.getText();
        if (StringUtils.isNotBlank(pesquisar)) {
            // busca o produto pelo código digitado
            Optional<Produto> produto = produtoController.findById(pesquisar);
            // carregaProduto clears the search field and selects the last row only when a product
            // was found.
            carregaProduto(produto);
        }
    }

    /**
     * Closes the frame, asking first when rows are present so unsaved adjustments are not lost by
     * accident.
     */
    private void sairAjuste() {
        // verifica se tem registros na tabela
        if (jTable.getModel().getRowCount() > 0) {
            // Only Yes disposes; No or closing the dialog keeps the frame and its rows.
            int result = JOptionPane.showConfirmDialog(this, "Deseja realmente sair do ajuste de estoque?", "Atenção", JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                dispose();
            }
        } else {
            dispose();
        }
    }

    /**
     * Renders each cell as a word-wrapping text area with alternating row colours and grows the
     * row height to fit the wrapped text.
     */
    private final class TextAreaCellRenderer extends JTextArea implements TableCellRenderer {

        public TextAreaCellRenderer() {
            setLineWrap(true);
            setWrapStyleWord(true);
            setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11));
            setMargin(new java.awt.Insets(5, 5, 5, 5));
        }

        /**
         * Called for every painted cell, so the colours, text and size are set again each time.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            // Light or dark palette is chosen on each paint from ErpUtil.isModoEscuro.
            boolean isModoEscuro = ErpUtil.isModoEscuro();

            if (isModoEscuro) {
                // Even rows use the first shade and odd rows the second, for example row 0 in
                // light mode gets background 247,247,247.
                if (row % 2 == 0) {
                    setForeground(new java.awt.Color(247, 247, 247));  // Text color
                    setBackground(new java.awt.Color(40, 44, 52));     // Background color
                } else {
                    setForeground(new java.awt.Color(247, 247, 247));  // Text color
                    setBackground(new java.awt.Color(33, 37, 43));     // Background color
                }
            } else {
                if (row % 2 == 0) {
                    setForeground(new java.awt.Color(56, 56, 56));     // Text color
                    setBackground(new java.awt.Color(247, 247, 247));  // Background color
                } else {
                    setForeground(new java.awt.Color(56, 56, 56));     // Text color
                    setBackground(new java.awt.Color(237, 237, 237));   // Background color
                }
            }

            // Selection colours override the striping.
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            }

            setText((value == null) ? "" : value.toString());
            // Width is fixed to the column width first so getPreferredSize reports the wrapped
            // height.
            setSize(table.getColumnModel().getColumn(column).getWidth(), getPreferredSize().height);
            // Row height only grows here, never shrinks, so a row stays tall after its text gets
            // shorter.
            if (table.getRowHeight(row) < getPreferredSize().height) {
                table.setRowHeight(row, getPreferredSize().height);
            }

            return this;
        }
    }

    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Static, so each newly built frame replaces this reference and other classes can reach the
     * grid through the class.
     */
    public static javax.swing.JTable jTable;
    private ButtonNovo jbAdicionar;
    private ButtonPesquisar jbBuscar;
    private ButtonExcluir jbExcluir;
    private ButtonFechar jbFechar;
    private ButtonPrimary jbImportarCsv;
    private ButtonSalvar jbSalvar;
    private ButtonPrimary jbValidarMovimentacao;
    /**
     * Static like jTable; search and add read its text and every added row clears it.
     */
    public static javax.swing.JTextField jtfPesquisar;
    // End of variables declaration//GEN-END:variables
}
