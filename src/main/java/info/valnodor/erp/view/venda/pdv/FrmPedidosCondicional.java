/*
 * Loads a document's item list into a lower "pedido" table and lets the user move quantities, one
 * unit at a time, into an upper "devolvidos" table and back. The user moves items with arrow
 * buttons, double clicks, or Enter in a barcode field. open builds the modal dialog, and the
 * constructor fills pedido through carregarTabela. Each move reads a row and delegates to
 * adicionaProdutoDevolvido or recuperaProdutoPedido. The two table models are the only working
 * state: quantities and values are stored as formatted text and parsed back with
 * FormatterUtil.currency on every read. finalizar turns the devolvidos rows into Condicional
 * objects, saves them through DocController, marks the document ALTERAR, closes the dialog, and
 * then opens a sales screen or reloads the order list.
 */
package info.valnodor.erp.view.venda.pdv;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonPrimary;
import info.valnodor.erp.components.button.ButtonSuccess;
import info.valnodor.erp.components.label.ELabel;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.ToastPromise;
import info.valnodor.erp.components.modal.toast.option.ToastLocation;
import info.valnodor.erp.components.renderer.PDVCondicionalCellRenderer;
import info.valnodor.erp.components.util.DialogLayerUtil;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.venda.Condicional;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Modal dialog whose two table models hold every pending change until finalizar. Rows are
 * addressed by header name through getColumnPedido and getColumnDevolvidos, not by fixed index.
 */
public final class FrmPedidosCondicional extends JDialog {

    private static final Logger log = LoggerFactory.getLogger(FrmPedidosCondicional.class.getSimpleName());
    /**
     * Used twice: carregarTabela reads the item list through it, and finalizar saves the returned
     * items through it.
     */
    private final DocController docController = new DocController();
    /**
     * Set by the constructor and read by finalizar, which passes it to saveCondicional, sets its
     * state to ALTERAR and hands it to the next screen.
     */
    private Doc doc;
    private ELabel eLabel1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JTabbedPane jTabbedPane1;
    private JTabbedPane jTabbedPane2;
    private JTable jTableDevolvidos;
    private JTable jTablePedido;
    private ButtonPrimary jbDevItem;
    private ButtonPrimary jbDevTotal;
    private ButtonFechar jbFechar;
    private ButtonSuccess jbFinalizar;
    private ButtonPrimary jbPedItem;
    private JLabel jlTitulo;
    private JTextField jtfPesquisar;

    /**
     * Builds the dialog as modal over the main window and registers it with DialogLayerUtil before
     * showing it. Because the dialog is modal, setVisible blocks here until the dialog is
     * disposed.
     */
    public static void open(Doc doc) {
        FrmPrincipal parent = FrmPrincipal.getInstancia();
        FrmPedidosCondicional dialog = new FrmPedidosCondicional(parent, true, doc);
        DialogLayerUtil.registrar(parent, dialog);
        dialog.setVisible(true);
    }

    /**
     * initComponents must run first, because every later line uses the components it creates.
     * carregarTabela runs last, once the renderers are set on both tables.
     */
    public FrmPedidosCondicional(java.awt.Frame parent, boolean modal, Doc doc) {
        super(parent, modal);
        initComponents();
        // Replaces the screen centring done at the end of initComponents with centring over the
        // parent window.
        super.setLocationRelativeTo(parent);
        this.doc = doc;
        // The number is zero-padded to at least five digits, so number 42 with series 1 gives
        // "Devolução de Condicional n° 00042/1"; a number above 99999 prints in full.
        jlTitulo.setText("Devolução de Condicional n° " + String.format("%05d", doc.getNumero()) + "/" + doc.getSerie());
        // Each table gets its own renderer instance, used for every column whose class resolves to
        // Object.
        jTableDevolvidos.setDefaultRenderer(Object.class, new PDVCondicionalCellRenderer());
        jTablePedido.setDefaultRenderer(Object.class, new PDVCondicionalCellRenderer());
        // The focus request is queued on the event thread, so it runs after the constructor
        // returns rather than while the dialog is still being built.
        SwingUtilities.invokeLater(() -> jtfPesquisar.requestFocus());
        // Only the pedido table is filled here; devolvidos starts empty and grows only through the
        // move methods.
        carregarTabela(doc);
    }

    /**
     * Builds the layout: the title across the top, then the devolvidos tab, the two arrow buttons
     * and the pedido tab stacked in the centre, and the barcode field with the action buttons
     * along the bottom.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        jPanel1 = new JPanel();
        jlTitulo = new JLabel();
        jPanel3 = new JPanel();
        jTabbedPane1 = new JTabbedPane();
        jScrollPane1 = new JScrollPane();
        jTableDevolvidos = new JTable();
        jTabbedPane2 = new JTabbedPane();
        jScrollPane2 = new JScrollPane();
        jTablePedido = new JTable();
        jPanel2 = new JPanel();
        jbPedItem = new ButtonPrimary();
        jbDevItem = new ButtonPrimary();
        jPanel4 = new JPanel();
        jtfPesquisar = new JTextField();
        jbFinalizar = new ButtonSuccess();
        jbFechar = new ButtonFechar();
        jbDevTotal = new ButtonPrimary();
        eLabel1 = new ELabel();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Devolução de Condicional");
        setMinimumSize(new java.awt.Dimension(985, 525));
        jPanel1.setPreferredSize(new java.awt.Dimension(653, 50));
        jPanel1.setLayout(new java.awt.BorderLayout());
        jlTitulo.setFont(new java.awt.Font("Segoe UI Symbol", 1, 25));
        jlTitulo.setHorizontalAlignment(SwingConstants.CENTER);
        jlTitulo.setText("Devolução de Condicional n° 00000000");
        jPanel1.add(jlTitulo, java.awt.BorderLayout.CENTER);
        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);
        jPanel3.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        jTabbedPane1.setPreferredSize(new java.awt.Dimension(456, 160));
        // Every cell is read-only, so rows change only through addRow, setValueAt and removeRow in
        // this class. These header strings are the keys that getColumnDevolvidos looks up, so
        // renaming one breaks every read of that column.
        jTableDevolvidos.setModel(new DefaultTableModel(new Object[][]{}, new String[]{"Seq.", "Código", "Barras", "Descrição", "Quantidade", "Valor"}) {
            boolean[] canEdit = new boolean[]{false, false, false, false, false, false};

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        jTableDevolvidos.setGridColor(new Color(204, 204, 204));
        jTableDevolvidos.setSelectionBackground(new Color(36, 130, 204));
        jTableDevolvidos.setSelectionForeground(new Color(251, 251, 251));
        // A double left click moves one unit of the selected returned row back to pedido through
        // recuperarItem.
        jTableDevolvidos.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jTableDevolvidosMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTableDevolvidos);
        // Fixes the width of every column except Descrição (index 3), which takes whatever width
        // remains.
        if (jTableDevolvidos.getColumnModel().getColumnCount() > 0) {
            jTableDevolvidos.getColumnModel().getColumn(0).setMinWidth(50);
            jTableDevolvidos.getColumnModel().getColumn(0).setPreferredWidth(50);
            jTableDevolvidos.getColumnModel().getColumn(0).setMaxWidth(50);
            jTableDevolvidos.getColumnModel().getColumn(1).setMinWidth(60);
            jTableDevolvidos.getColumnModel().getColumn(1).setPreferredWidth(60);
            jTableDevolvidos.getColumnModel().getColumn(1).setMaxWidth(60);
            jTableDevolvidos.getColumnModel().getColumn(2).setMinWidth(130);
            jTableDevolvidos.getColumnModel().getColumn(2).setPreferredWidth(130);
            jTableDevolvidos.getColumnModel().getColumn(2).setMaxWidth(130);
            jTableDevolvidos.getColumnModel().getColumn(4).setMinWidth(70);
            jTableDevolvidos.getColumnModel().getColumn(4).setPreferredWidth(70);
            jTableDevolvidos.getColumnModel().getColumn(4).setMaxWidth(70);
            jTableDevolvidos.getColumnModel().getColumn(5).setMinWidth(100);
            jTableDevolvidos.getColumnModel().getColumn(5).setPreferredWidth(100);
            jTableDevolvidos.getColumnModel().getColumn(5).setMaxWidth(100);
        }
        jTabbedPane1.addTab("Itens Devolvidos", jScrollPane1);
        jTabbedPane2.setPreferredSize(new java.awt.Dimension(456, 140));
        // Same six headers, in the same order as devolvidos. Rows are added as arrays in this
        // order (sequence, code, barcode, description, quantity, value), so both models must keep
        // this column order.
        jTablePedido.setModel(new DefaultTableModel(new Object[][]{}, new String[]{"Seq.", "Código", "Barras", "Descrição", "Quantidade", "Valor"}) {
            boolean[] canEdit = new boolean[]{false, false, false, false, false, false};

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        jTablePedido.setGridColor(new Color(204, 204, 204));
        jTablePedido.setSelectionBackground(new Color(46, 141, 216));
        jTablePedido.setSelectionForeground(new Color(245, 245, 245));
        // Column dragging is disabled only on this table. The name lookups return view indexes,
        // and getValueAt and setValueAt take view indexes too, so reads stay correct on devolvidos
        // even if its columns are dragged.
        jTablePedido.getTableHeader().setReorderingAllowed(false);
        // A double left click moves one unit of the selected pedido row to devolvidos through
        // devolverItem.
        jTablePedido.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jTablePedidoMouseClicked(evt);
            }
        });
        jScrollPane2.setViewportView(jTablePedido);
        if (jTablePedido.getColumnModel().getColumnCount() > 0) {
            jTablePedido.getColumnModel().getColumn(0).setMinWidth(50);
            jTablePedido.getColumnModel().getColumn(0).setPreferredWidth(50);
            jTablePedido.getColumnModel().getColumn(0).setMaxWidth(50);
            jTablePedido.getColumnModel().getColumn(1).setMinWidth(60);
            jTablePedido.getColumnModel().getColumn(1).setPreferredWidth(60);
            jTablePedido.getColumnModel().getColumn(1).setMaxWidth(60);
            jTablePedido.getColumnModel().getColumn(2).setMinWidth(130);
            jTablePedido.getColumnModel().getColumn(2).setPreferredWidth(130);
            jTablePedido.getColumnModel().getColumn(2).setMaxWidth(130);
            jTablePedido.getColumnModel().getColumn(4).setMinWidth(70);
            jTablePedido.getColumnModel().getColumn(4).setPreferredWidth(70);
            jTablePedido.getColumnModel().getColumn(4).setMaxWidth(70);
            jTablePedido.getColumnModel().getColumn(5).setMinWidth(100);
            jTablePedido.getColumnModel().getColumn(5).setPreferredWidth(100);
            jTablePedido.getColumnModel().getColumn(5).setMaxWidth(100);
        }
        jTabbedPane2.addTab("Itens do Pedido", jScrollPane2);
        jPanel2.setOpaque(false);
        jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 5));
        // This button sits between the two tabs and points down, toward pedido. It calls
        // recuperarItem, moving a unit from the selected devolvidos row back to pedido.
        jbPedItem.setText("");
        jbPedItem.setSvgIconPath("icons/svg/keyboard_arrow_down.svg");
        jbPedItem.setSvgIconScale("lg");
        jbPedItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbPedItemActionPerformed(evt);
            }
        });
        jPanel2.add(jbPedItem);
        // This button points up, toward devolvidos, and moves a unit from the selected pedido row
        // through devolverItem.
        jbDevItem.setText("");
        jbDevItem.setSvgIconPath("icons/svg/keyboard_arrow_up.svg");
        jbDevItem.setSvgIconScale("lg");
        jbDevItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbDevItemActionPerformed(evt);
            }
        });
        jPanel2.add(jbDevItem);
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 955, Short.MAX_VALUE)
                .addComponent(jTabbedPane2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                        .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 165, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTabbedPane2, GroupLayout.DEFAULT_SIZE, 176, Short.MAX_VALUE)
                        .addContainerGap()
                )
        );
        getContentPane().add(jPanel3, BorderLayout.CENTER);
        jPanel4.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jPanel4.setPreferredSize(new java.awt.Dimension(653, 50));
        jtfPesquisar.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12));
        jtfPesquisar.setPreferredSize(new java.awt.Dimension(160, 35));
        // Both key listeners act only while the barcode field has focus, so the Enter, F5, F12 and
        // Esc shortcuts are read from this field alone.
        jtfPesquisar.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfPesquisarKeyPressed(evt);
            }

            public void keyTyped(KeyEvent evt) {
                jtfPesquisarKeyTyped(evt);
            }
        });
        // F12 in the barcode field triggers this button through doClick in jtfPesquisarKeyPressed.
        jbFinalizar.setText("Finalizar (F12)");
        jbFinalizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbFinalizarActionPerformed(evt);
            }
        });
        jbFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });
        // F5 in the barcode field triggers this button through doClick. Its handler asks for
        // confirmation before moving every unit.
        jbDevTotal.setText("Devolver Todos (F5)");
        jbDevTotal.setSvgIconPath("icons/svg/autorenew.svg");
        jbDevTotal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbDevTotalActionPerformed(evt);
            }
        });
        // Shows only a barcode scanner icon beside the search field.
        eLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        eLabel1.setPreferredSize(new java.awt.Dimension(100, 35));
        eLabel1.setSvgIconPath("icons/svg/barcode_scanner.svg");
        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel4Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(eLabel1, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfPesquisar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 260, Short.MAX_VALUE)
                        .addComponent(jbDevTotal, GroupLayout.PREFERRED_SIZE, 206, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbFinalizar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                )
        );
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel4Layout.createSequentialGroup()
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jbFinalizar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                )
                                .addComponent(jbDevTotal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jtfPesquisar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        )
                        .addGap(0, 3, Short.MAX_VALUE)
                )
                .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(eLabel1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                        .addContainerGap()
                )
        );
        getContentPane().add(jPanel4, BorderLayout.SOUTH);
        // pack sizes the dialog from the preferred sizes, never below the 985 by 525 minimum set
        // above.
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Enter with a blank field still moves something: devolverItem falls back to the selected
     * pedido row when the code is blank. The field is cleared after either path.
     */
    private void jtfPesquisarKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            var codigo = jtfPesquisar.getText().trim();
            devolverItem(codigo);
            jtfPesquisar.setText("");
        }
        if (evt.getKeyCode() == KeyEvent.VK_F5) {
            // doClick runs the button's own handler, so the shortcuts take the same path as a
            // mouse click, confirmation dialog included.
            jbDevTotal.doClick();
        }
        if (evt.getKeyCode() == KeyEvent.VK_F12) {
            jbFinalizar.doClick();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            // Closes without saving; any moves made in the tables are discarded with the dialog.
            dispose();
        }
    }

    /**
     * Any typed character other than a digit, comma or asterisk is consumed before it reaches the
     * field, so letters cannot be typed into the barcode search.
     */
    private void jtfPesquisarKeyTyped(KeyEvent evt) {
        final String caracteres = "0987654321,*";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }

    private void jTablePedidoMouseClicked(MouseEvent evt) {
        // Only a double click with the left button moves an item; single clicks just change the
        // selection.
        if (evt.getClickCount() == 2 && evt.getButton() == MouseEvent.BUTTON1) {
            devolverItem(null);
        }
    }

    private void jTableDevolvidosMouseClicked(MouseEvent evt) {
        if (evt.getClickCount() == 2 && evt.getButton() == MouseEvent.BUTTON1) {
            recuperarItem();
        }
    }

    /**
     * With nothing left in pedido, finishing becomes a total return. That path asks for
     * confirmation and reloads the order list instead of reopening a sales screen; otherwise
     * finalizar(false) saves what was returned.
     */
    private void jbFinalizarActionPerformed(ActionEvent evt) {
        if (jTablePedido.getRowCount() == 0) {
            jbDevTotal.doClick();
        } else {
            finalizar(false);
        }
    }

    /**
     * Same effect as Esc: the dialog is disposed and nothing is saved.
     */
    private void jbFecharActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void jbDevTotalActionPerformed(ActionEvent evt) {
        // Answering No or closing the prompt leaves both tables untouched.
        int resp = JOptionPane.showConfirmDialog(this, "Deseja devolver todos os itens?", "Devolução Total", JOptionPane.YES_NO_OPTION);
        if (resp != JOptionPane.YES_OPTION) {
            return;
        }
        // The buttons are disabled for the duration of the task. They are re-enabled only in the
        // branch that finishes the return.
        Toast.showPromise(this, "Devolvendo todos os itens...", ToastLocation.TOP_CENTER, new ToastPromise() {
            @Override
            public void execute(PromiseCallback callback) {
                habilitarCampos(false);
                // Each devolverItem call moves at most one unit from the selected row, so a row is
                // revisited until its quantity is gone; quantities 3 and 1 take four passes.
                // Reselecting row 0 on every pass keeps devolverItem on its selection path.
                if (jTablePedido.getRowCount() > 0) {
                    do {
                        jTablePedido.setRowSelectionInterval(0, 0);
                        devolverItem(null);
                    } while (jTablePedido.getRowCount() > 0);
                }
                callback.update("Gravando devoluções...");
                // When the loop has emptied pedido, finalizar(true) saves with the table-empty
                // flag set to true and then reloads the order list.
                if (jTablePedido.getRowCount() == 0) {
                    finalizar(true);
                    habilitarCampos(true);
                }
            }
        });
    }

    private void jbDevItemActionPerformed(ActionEvent evt) {
        // A null code makes devolverItem use the selected pedido row.
        devolverItem(null);
    }

    private void jbPedItemActionPerformed(ActionEvent evt) {
        // Moves one unit of the selected devolvidos row back to pedido.
        recuperarItem();
    }

    private void devolverItem(String codBarrasPesquisa) {
        // A non-blank code moves one unit of the first pedido row whose Barras cell equals it
        // exactly and leaves the selection as it was. A code with no match does nothing. A null or
        // blank code uses the selected row instead, and does nothing when no row is selected.
        if (!StringUtils.isBlank(codBarrasPesquisa)) {
            for (int linha = 0; linha < jTablePedido.getRowCount(); linha++) {
                String barras = (String) jTablePedido.getValueAt(linha, getColumnPedido("Barras"));
                if (codBarrasPesquisa.equals(barras)) {
                    final var sequencia = Integer.valueOf(String.valueOf(jTablePedido.getValueAt(linha, getColumnPedido("Seq."))));
                    final var idProduto = Long.parseLong(String.valueOf(jTablePedido.getValueAt(linha, getColumnPedido("Código"))));
                    final var codBarras = String.valueOf(jTablePedido.getValueAt(linha, getColumnPedido("Barras")));
                    final var nomeProduto = String.valueOf(jTablePedido.getValueAt(linha, getColumnPedido("Descrição")));
                    // Quantity and value come back from formatted text. quantidade is the whole
                    // row's quantity, which adicionaProdutoDevolvido caps at one unit.
                    final var quantidade = FormatterUtil.currency(String.valueOf(jTablePedido.getValueAt(linha, getColumnPedido("Quantidade"))));
                    final var valor = FormatterUtil.currency(String.valueOf(jTablePedido.getValueAt(linha, getColumnPedido("Valor"))));
                    adicionaProdutoDevolvido(sequencia, idProduto, codBarras, nomeProduto, quantidade, valor);
                    return;
                }
            }
            return; // não encontrou item.
        }
        int linha = jTablePedido.getSelectedRow();
        if (linha == -1) {
            return;
        }
        {
            final var sequencia = Integer.valueOf(String.valueOf(jTablePedido.getValueAt(linha, getColumnPedido("Seq."))));
            final var idProduto = Long.parseLong(String.valueOf(jTablePedido.getValueAt(linha, getColumnPedido("Código"))));
            final var codBarras = String.valueOf(jTablePedido.getValueAt(linha, getColumnPedido("Barras")));
            final var nomeProduto = String.valueOf(jTablePedido.getValueAt(linha, getColumnPedido("Descrição")));
            final var quantidade = FormatterUtil.currency(String.valueOf(jTablePedido.getValueAt(linha, getColumnPedido("Quantidade"))));
            final var valor = FormatterUtil.currency(String.valueOf(jTablePedido.getValueAt(linha, getColumnPedido("Valor"))));
            adicionaProdutoDevolvido(sequencia, idProduto, codBarras, nomeProduto, quantidade, valor);
            // Focus returns to the table so the next key press or double click acts on the new
            // selection.
            jTablePedido.requestFocus();
            // The selection is re-placed using the row count after any removal. With one row left,
            // row 0 is selected; otherwise the same index if it still exists, else the row above.
            // Example: three rows, last one (index 2, quantity 1) moved, two remain, last index 1
            // is below 2, so index 1 is selected. An empty table gives last index -1 and nothing
            // is selected.
            final var rowCountPedido = jTablePedido.getRowCount();
            final var rowCountPedidoDown = rowCountPedido - 1;
            if (rowCountPedido == 1) {
                jTablePedido.changeSelection(0, 1, false, false);
            } else if (rowCountPedidoDown >= linha) {
                jTablePedido.changeSelection(linha, 1, false, false);
            } else if (rowCountPedidoDown != -1 && rowCountPedidoDown <= linha) {
                jTablePedido.changeSelection(linha - 1, 1, false, false);
            }
        }
    }

    /**
     * Evento utilizado para devolver o item selecionado na tabela de pedido para
     * tabela de devolvidos.
     *
     * @param sequencia   Número da sequencia do item selecionado.
     * @param idProduto   Código do produto selecionado.
     * @param nomeProduto Nome do produto selecionado.
     * @param quantidade  Quantidade do produto selecionado.
     * @param valor       Valor do produtio selecionado.
     */
    private void adicionaProdutoDevolvido(final int sequencia,
                                          final Long idProduto,
                                          final String codBarras,
                                          final String nomeProduto,
                                          final BigDecimal quantidade,
                                          final BigDecimal valor) {
        // Each call moves one unit, or the whole quantidade when it is less than one: that amount
        // is added to devolvidos and taken from pedido. Cells hold formatted text, so every
        // value is parsed back through FormatterUtil.currency(String) before any arithmetic.
        DefaultTableModel tableDevolvidos = (DefaultTableModel) jTableDevolvidos.getModel();
        DefaultTableModel tablePedido = (DefaultTableModel) jTablePedido.getModel();
        // For example, a pedido quantity of 0.5 moves 0.5, while a quantity of 3 moves 1.
        final var unidade = quantidade.min(BigDecimal.ONE);
        // This adds the same row as the not-found branch below: the moved quantity and the unit
        // value passed in.
        if (jTableDevolvidos.getRowCount() == 0) {
            tableDevolvidos.addRow(new Object[]{
                    sequencia,
                    idProduto,
                    codBarras,
                    nomeProduto,
                    FormatterUtil.currency(unidade),
                    FormatterUtil.currency(valor)
            });
        } else {
            // The first row matching sequence, code and barcode gets the unit added, so 2 becomes
            // 3. The code is compared as a primitive long against the unboxed id, so equal ids
            // match by value.
            boolean existeNaTabelaDevolvidos = false;
            for (int linha = 0; linha < jTableDevolvidos.getRowCount(); linha++) {
                final var seqDevolvido = Integer.valueOf(String.valueOf(jTableDevolvidos.getValueAt(linha, getColumnDevolvidos("Seq."))));
                final var codigo = Long.parseLong(String.valueOf(jTableDevolvidos.getValueAt(linha, getColumnDevolvidos("Código"))));
                final var barras = String.valueOf(jTableDevolvidos.getValueAt(linha, getColumnDevolvidos("Barras")));
                final var descricao = String.valueOf(jTableDevolvidos.getValueAt(linha, getColumnDevolvidos("Descrição")));
                var qtd = FormatterUtil.currency(String.valueOf(jTableDevolvidos.getValueAt(linha, getColumnDevolvidos("Quantidade"))));
                final var vlrVenda = FormatterUtil.currency(String.valueOf(jTableDevolvidos.getValueAt(linha, getColumnDevolvidos("Valor"))));
                if (seqDevolvido == sequencia && codigo == idProduto && barras.equals(codBarras)) {
                    qtd = qtd.add(unidade);
                    jTableDevolvidos.setValueAt(FormatterUtil.currency(qtd), linha, getColumnDevolvidos("Quantidade"));
                    existeNaTabelaDevolvidos = true;
                    break;
                }
            }
            if (!existeNaTabelaDevolvidos) {
                tableDevolvidos.addRow(new Object[]{
                        sequencia,
                        idProduto,
                        codBarras,
                        nomeProduto,
                        FormatterUtil.currency(unidade),
                        FormatterUtil.currency(valor)
                });
            }
        }
        // The pedido row is found by sequence, code, description and value, which is a different
        // key than the search above. Value uses compareTo, so scale differences such as 10.0 and
        // 10.00 still match. A row whose quantity is one or less is removed; any other row drops
        // by one, e.g. 3 becomes 2.
        for (int linha = 0; linha < jTablePedido.getRowCount(); linha++) {
            final var seqPedido = Integer.valueOf(String.valueOf(jTablePedido.getValueAt(linha, getColumnPedido("Seq."))));
            final var codigo = Long.parseLong(String.valueOf(jTablePedido.getValueAt(linha, getColumnPedido("Código"))));
            final var barras = String.valueOf(jTablePedido.getValueAt(linha, getColumnPedido("Barras")));
            final var descricao = String.valueOf(jTablePedido.getValueAt(linha, getColumnPedido("Descrição")));
            var qtd = FormatterUtil.currency(String.valueOf(jTablePedido.getValueAt(linha, getColumnPedido("Quantidade"))));
            final var vlrVenda = FormatterUtil.currency(String.valueOf(jTablePedido.getValueAt(linha, getColumnPedido("Valor"))));
            if (seqPedido == sequencia && codigo == idProduto && descricao.equals(nomeProduto) && valor.compareTo(vlrVenda) == 0) {
                // The threshold is one, not unidade: a row of 0.5 is removed whole, which matches
                // the 0.5 just added to devolvidos.
                if (qtd.compareTo(BigDecimal.ONE) <= 0) {
                    tablePedido.removeRow(linha);
                } else {
                    qtd = qtd.subtract(BigDecimal.ONE);
                    jTablePedido.setValueAt(FormatterUtil.currency(qtd), linha, getColumnPedido("Quantidade"));
                }
                break;
            }
        }
    }

    private void recuperarItem() {
        // Works on the selection only; there is no barcode search in this direction.
        int linha = jTableDevolvidos.getSelectedRow();
        if (linha == -1) {
            return;
        }
        {
            final var sequencia = Integer.valueOf(String.valueOf(jTableDevolvidos.getValueAt(linha, getColumnDevolvidos("Seq."))));
            final var idProduto = Long.parseLong(String.valueOf(jTableDevolvidos.getValueAt(linha, getColumnDevolvidos("Código"))));
            final var codBarras = String.valueOf(jTableDevolvidos.getValueAt(linha, getColumnDevolvidos("Barras")));
            final var nomeProduto = String.valueOf(jTableDevolvidos.getValueAt(linha, getColumnDevolvidos("Descrição")));
            // quantidade is the whole devolvidos row's quantity; recuperaProdutoPedido caps the
            // move at one unit.
            final var quantidade = FormatterUtil.currency(String.valueOf(jTableDevolvidos.getValueAt(linha, getColumnDevolvidos("Quantidade"))));
            final var valor = FormatterUtil.currency(String.valueOf(jTableDevolvidos.getValueAt(linha, getColumnDevolvidos("Valor"))));
            recuperaProdutoPedido(sequencia, idProduto, codBarras, nomeProduto, quantidade, valor);
            // Focus returns to devolvidos so the next double click or button acts on the re-placed
            // selection.
            jTableDevolvidos.requestFocus();
            // Same re-selection rule as in devolverItem, applied to devolvidos after any row was
            // removed there.
            final var rowCountDevolvidos = jTableDevolvidos.getRowCount();
            final var rowCountDevolvidoDown = rowCountDevolvidos - 1;
            if (rowCountDevolvidos == 1) {
                jTableDevolvidos.changeSelection(0, 1, false, false);
            } else if (rowCountDevolvidoDown >= linha) {
                jTableDevolvidos.changeSelection(linha, 1, false, false);
            } else if (rowCountDevolvidoDown != -1 && rowCountDevolvidoDown <= linha) {
                jTableDevolvidos.changeSelection(linha - 1, 1, false, false);
            }
        }
    }

    /**
     * Evento utilizado para recuperar o item selecionado na tabela de devolvidos
     * para tabela de pedido.
     *
     * @param sequencia   Número da sequencia do item selecionado.
     * @param idProduto   Código do produto selecionado.
     * @param nomeProduto Nome do produto selecionado.
     * @param quantidade  Quantidade do produto selecionado.
     * @param valor       Valor do produtio selecionado.
     */
    private void recuperaProdutoPedido(final int sequencia,
                                       final Long idProduto,
                                       final String codBarras,
                                       final String nomeProduto,
                                       final BigDecimal quantidade,
                                       final BigDecimal valor) {
        // This mirrors adicionaProdutoDevolvido in the other direction. One unit, or the whole
        // quantidade when less than one, is added to pedido and taken from devolvidos, with the
        // same matching keys and the same removal rule.
        DefaultTableModel tableDevolvidos = (DefaultTableModel) jTableDevolvidos.getModel();
        DefaultTableModel tablePedido = (DefaultTableModel) jTablePedido.getModel();
        final var unidade = quantidade.min(BigDecimal.ONE);
        // An empty pedido table, such as after everything was returned, gets a new row without
        // searching.
        if (jTablePedido.getRowCount() == 0) {
            tablePedido.addRow(new Object[]{
                    sequencia,
                    idProduto,
                    codBarras,
                    nomeProduto,
                    FormatterUtil.currency(unidade),
                    FormatterUtil.currency(valor)
            });
        } else {
            boolean existeNaTabelaPedido = false;
            // If the original pedido row still exists, the unit is added back to it. If that row
            // was removed, a new row is appended at the end, so pedido rows can end up in a
            // different order than carregarTabela loaded them.
            for (int linha = 0; linha < jTablePedido.getRowCount(); linha++) {
                final var seqPedido = Integer.valueOf(String.valueOf(jTablePedido.getValueAt(linha, getColumnPedido("Seq."))));
                final var codigo = Long.parseLong(String.valueOf(jTablePedido.getValueAt(linha, getColumnPedido("Código"))));
                final var barras = String.valueOf(jTablePedido.getValueAt(linha, getColumnPedido("Barras")));
                final var descricao = String.valueOf(jTablePedido.getValueAt(linha, getColumnPedido("Descrição")));
                var qtd = FormatterUtil.currency(String.valueOf(jTablePedido.getValueAt(linha, getColumnPedido("Quantidade"))));
                final var vlrVenda = FormatterUtil.currency(String.valueOf(jTablePedido.getValueAt(linha, getColumnPedido("Valor"))));
                if (seqPedido == sequencia && codigo == idProduto && barras.equals(codBarras)) {
                    qtd = qtd.add(unidade);
                    jTablePedido.setValueAt(FormatterUtil.currency(qtd), linha, getColumnPedido("Quantidade"));
                    existeNaTabelaPedido = true;
                    break;
                }
            }
            if (!existeNaTabelaPedido) {
                tablePedido.addRow(new Object[]{
                        sequencia,
                        idProduto,
                        codBarras,
                        nomeProduto,
                        FormatterUtil.currency(unidade),
                        FormatterUtil.currency(valor)
                });
            }
        }
        // Only the first devolvidos row matching sequence, code, description and value is reduced
        // or removed, then the loop stops.
        for (int linha = 0; linha < jTableDevolvidos.getRowCount(); linha++) {
            final var seqDevolvido = Integer.valueOf(String.valueOf(jTableDevolvidos.getValueAt(linha, getColumnDevolvidos("Seq."))));
            final var codigo = Long.parseLong(String.valueOf(jTableDevolvidos.getValueAt(linha, getColumnDevolvidos("Código"))));
            final var barras = String.valueOf(jTableDevolvidos.getValueAt(linha, getColumnDevolvidos("Barras")));
            final var descricao = String.valueOf(jTableDevolvidos.getValueAt(linha, getColumnDevolvidos("Descrição")));
            var qtd = FormatterUtil.currency(String.valueOf(jTableDevolvidos.getValueAt(linha, getColumnDevolvidos("Quantidade"))));
            final var vlrVenda = FormatterUtil.currency(String.valueOf(jTableDevolvidos.getValueAt(linha, getColumnDevolvidos("Valor"))));
            if (seqDevolvido == sequencia && codigo == idProduto && descricao.equals(nomeProduto) && valor.compareTo(vlrVenda) == 0) {
                if (qtd.compareTo(BigDecimal.ONE) <= 0) {
                    tableDevolvidos.removeRow(linha);
                } else {
                    qtd = qtd.subtract(BigDecimal.ONE);
                    jTableDevolvidos.setValueAt(FormatterUtil.currency(qtd), linha, getColumnDevolvidos("Quantidade"));
                }
                break;
            }
        }
    }

    /**
     * Clears the pedido rows and adds one row per Condicional returned for the document, with
     * quantity and value formatted through FormatterUtil.currency. The devolvidos table is left
     * unchanged.
     */
    public void carregarTabela(Doc doc) {
        List<Condicional> itensPedido = docController.findListarItensCondicional(doc);
        DefaultTableModel tabela = (DefaultTableModel) jTablePedido.getModel();
        tabela.setRowCount(0);
        itensPedido.forEach((produto) -> {
            tabela.addRow(new Object[]{
                    produto.getSequencia(),
                    produto.getIdProduto(),
                    produto.getCodBarras(),
                    produto.getNomeProduto(),
                    FormatterUtil.currency(produto.getQuantidade()),
                    FormatterUtil.currency(produto.getValor())
            });
        });
    }

    /**
     * Looks a column up by its exact header text, accents included. The column model throws
     * IllegalArgumentException for a name that is not a header, so these strings must match those
     * set in initComponents.
     */
    private int getColumnPedido(String nome) {
        return jTablePedido.getColumnModel().getColumnIndex(nome);
    }

    /**
     * Same header-name lookup, on the devolvidos table.
     */
    private int getColumnDevolvidos(String nome) {
        return jTableDevolvidos.getColumnModel().getColumnIndex(nome);
    }

    /**
     * Toggles only the four action buttons; the barcode field and the double clicks on both tables
     * stay active.
     */
    private void habilitarCampos(boolean habilita) {
        jbPedItem.setEnabled(habilita);
        jbDevItem.setEnabled(habilita);
        jbDevTotal.setEnabled(habilita);
        jbFinalizar.setEnabled(habilita);
    }

    /**
     * Builds one Condicional per devolvidos row, keeping its sequence, code, barcode, description,
     * quantity and unit value, and saves the whole list in one saveCondicional call. The third
     * argument is true when nothing is left in pedido.
     */
    private void finalizar(boolean devolucaoTotal) {
        // With no returned rows, nothing is saved, but the document is still marked ALTERAR and
        // the dialog still closes.
        if (jTableDevolvidos.getRowCount() != 0) {
            List<Condicional> listaItensDevolvidos = new ArrayList<>();
            for (int i = 0; i < jTableDevolvidos.getRowCount(); i++) {
                final var sequencia = Integer.valueOf(String.valueOf(jTableDevolvidos.getValueAt(i, getColumnDevolvidos("Seq."))));
                final var idProduto = Long.parseLong(String.valueOf(jTableDevolvidos.getValueAt(i, getColumnDevolvidos("Código"))));
                final var codBarras = String.valueOf(jTableDevolvidos.getValueAt(i, getColumnDevolvidos("Barras")));
                final var nomeProduto = String.valueOf(jTableDevolvidos.getValueAt(i, getColumnDevolvidos("Descrição")));
                final var quantidade = FormatterUtil.currency(String.valueOf(jTableDevolvidos.getValueAt(i, getColumnDevolvidos("Quantidade"))));
                final var valor = FormatterUtil.currency(String.valueOf(jTableDevolvidos.getValueAt(i, getColumnDevolvidos("Valor"))));
                var condicional = new Condicional();
                condicional.setSequencia(sequencia);
                condicional.setIdProduto(idProduto);
                condicional.setCodBarras(codBarras);
                condicional.setNomeProduto(nomeProduto);
                condicional.setQuantidade(quantidade);
                condicional.setValor(valor);
                listaItensDevolvidos.add(condicional);
            }
            docController.saveCondicional(doc, listaItensDevolvidos, jTablePedido.getRowCount() == 0);
        }
        // The state change and dispose come first, so the next screen receives the document
        // already marked ALTERAR, after this dialog is gone.
        doc.setEstado(DocUtil.Estado.ALTERAR);
        dispose();
        // A partial return opens a sales screen for the same document; a total return reloads the
        // order list instead.
        if (!devolucaoTotal) {
            // The layout name comes from a per-user property, such as valnodor.usuario.7.modeloPDV
            // for user 7, and falls back to the document's PDV layout. Names not listed in the
            // switch go to the default branch.
            final String modeloPDV = ErpApplication.EProp.prop().getString(
                    "valnodor.usuario." + FrmPrincipal.getUsuarioAtual().getId() + ".modeloPDV",
                    doc.getParams().getPDVLayout());
            switch (modeloPDV) {
                // Two layout names open FrmCadPedido1 and two open FrmCadPedido3. FrmCadPedido3
                // also has setHabilitarAlternarNFCe(false) called on it before it is shown.
                case "FrmPedido2", "FrmPedido_80mm" -> {
                    FrmCadPedido1 pdv = FrmCadPedido1.getInstancia(doc);
                    pdv.setVisible(true);
                }
                case "FrenteDeCaixa", "FrmPedido2_80mm" -> {
                    FrmCadPedido3 pdv = FrmCadPedido3.getInstancia(doc);
                    pdv.setHabilitarAlternarNFCe(false);
                    pdv.setVisible(true);
                }
                // FrmCadPedido2 is loaded into the main window. The first argument is the
                // FrmCadPedido2.maximum property, which is false when unset.
                default -> FrmPrincipal.carregarTela(ErpApplication.EProp.prop().getBoolean("FrmCadPedido2.maximum", false), true, FrmCadPedido2.getInstancia(doc));
            }
        } else {
            // Reloads the order list so it reflects the saved total return.
            FrmPedidos.getInstancia().carregarTabela();
        }
    }
}
