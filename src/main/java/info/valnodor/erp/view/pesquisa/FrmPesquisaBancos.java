/*
 * Shows a modal lookup dialog that lists banks, filters them by description and hands the chosen
 * one back to the caller. getBanco builds one shared dialog on first use, clears the static
 * selection and blocks on setVisible until the dialog is disposed, then returns whatever inserir
 * stored. Typing in the search field restarts a 500 ms one-shot timer whose firing calls
 * carregarTabela, which runs the query on a SwingWorker and refills the ObjectTableModel in done.
 * Enter or a double click choose the selected row; Esc or the window button close with no
 * selection.
 */
package info.valnodor.erp.view.pesquisa;

import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.controller.BancoController;
import info.valnodor.erp.entity.Banco;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.stream.IntStream;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FrmPesquisaBancos extends javax.swing.JDialog {

    private static final Logger log = LoggerFactory.getLogger("FrmPesquisaBancos");

    private final BancoController bancoController = new BancoController();
    /**
     * Single dialog reused by every getBanco call, so the listeners, timer and table built in the
     * constructor persist between lookups.
     */
    private static FrmPesquisaBancos frmPesquisaBancos;
    /**
     * Result slot shared between inserir and getBanco; static so getBanco can read it after the
     * modal dialog returns. Null means nothing was chosen.
     */
    private static Banco bancoSelecionado = null;
    private List<Banco> bancos = new ArrayList<>();
    /**
     * Last started query, kept so a new load can cancel one that is still running.
     */
    private SwingWorker workerBancos = null;
    AnnotationResolver resolverBancos = new AnnotationResolver(Banco.class);
    /**
     * Columns are bound by field name: id shown as Código and descricao as Descrição, in that
     * order.
     */
    final ObjectTableModel<Banco> tableModelBancos = new ObjectTableModel<>(resolverBancos, "id:Código,descricao:Descrição");

    public FrmPesquisaBancos(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        this.initComponents();

        // Attaches the same shortcut handling to every JComponent in the content pane, so F5, Esc,
        // Enter and the focus jumps work whichever component has focus.
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class).forEach(c -> c.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_F5) {
                    carregarTabela();
                }

                if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    dispose();
                }

                //Verifica se existe algum modificador apertado, pode ser Alt, Shift, Ctr, Meta.
                var isNaoTemModificador = !evt.isAltDown() && !evt.isControlDown() && !evt.isShiftDown() && !evt.isMetaDown();
                //Deixa o usuário digitar nas colunas da tabela e ele se mover para o campo de busca
                if (c instanceof JTable && Character.isLetterOrDigit(evt.getKeyChar()) && isNaoTemModificador) {
                    jtfBusca.grabFocus();
                }

                // Up or Down in the search field hands focus to the table so the arrows can move
                // through the results.
                if (c instanceof JTextField && (evt.getKeyCode() == KeyEvent.VK_UP || evt.getKeyCode() == KeyEvent.VK_DOWN) && isNaoTemModificador) {
                    jTable.grabFocus();
                }
            }

            @Override
            public void keyPressed(KeyEvent evt) {
                // Enter is handled on press; with a row selected inserir stores it and disposes
                // the dialog, otherwise it only shows a notice.
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    inserir();
                }
            }
        }));

        // Replaces the placeholder model from initComponents; the table rebuilds its columns from
        // this model, which is why the renderer is then set on each new column.
        jTable.setModel(tableModelBancos);
        var renderer = new StripedCellRenderer();
        jTable.setDefaultRenderer(Object.class, renderer);

        IntStream.range(0, jTable.getColumnCount())
                .forEach(index -> jTable.getColumnModel().getColumn(index)
                        .setCellRenderer(renderer));

        // Debounce: each document change restarts this one-shot timer, so typing five letters
        // quickly gives one reload 500 ms after the last letter instead of five.
        var timer = new Timer(500, null);
        timer.setRepeats(false);
        timer.addActionListener(e -> carregarTabela());

        jtfBusca.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                timer.restart();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                timer.restart();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                timer.restart();
            }
        });

        // First load runs with an empty search field, so no filter is applied.
        this.carregarTabela();
        // invokeLater queues the focus request behind the events still pending while the dialog is
        // being set up.
        SwingUtilities.invokeLater(() -> jtfBusca.requestFocus());
    }

    /**
     * Blocks until the user picks or dismisses, then returns the chosen bank or null.
     */
    public static Banco getBanco() {
        if (frmPesquisaBancos == null) {
            frmPesquisaBancos = new FrmPesquisaBancos(FrmPrincipal.getInstancia(), true);
        }

        // Cleared before each showing so a bank picked in an earlier lookup is not returned when
        // this one is closed with Esc or the window button.
        bancoSelecionado = null;
        frmPesquisaBancos.setLocationRelativeTo(FrmPrincipal.getInstancia());
        // Modal, so this call returns only after inserir, Esc or the close button disposes the
        // dialog.
        frmPesquisaBancos.setVisible(true);
        return bancoSelecionado;
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable = new javax.swing.JTable();
        jPanel1 = new javax.swing.JPanel();
        jtfBusca = new javax.swing.JTextField();

        jLabel1.setText("jLabel1");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Consulta de Bancos");
        setMinimumSize(new java.awt.Dimension(347, 236));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jTable.setAutoCreateRowSorter(true);
        jTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{},
                new String[]{
                        "Código", "Descrição"
                }
        ) {
            boolean[] canEdit = new boolean[]{
                    false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        jTable.setGridColor(new java.awt.Color(204, 204, 204));
        jTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTable);
        if (jTable.getColumnModel().getColumnCount() > 0) {
            jTable.getColumnModel().getColumn(0).setMinWidth(50);
            jTable.getColumnModel().getColumn(0).setPreferredWidth(50);
            jTable.getColumnModel().getColumn(0).setMaxWidth(50);
        }

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jPanel1.setPreferredSize(new java.awt.Dimension(72, 40));
        jPanel1.setLayout(new java.awt.BorderLayout());

        jtfBusca.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        jtfBusca.setPreferredSize(new java.awt.Dimension(64, 30));
        jPanel1.add(jtfBusca, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

        pack();
        setLocationRelativeTo(null);
    }

    private void jTableMouseClicked(java.awt.event.MouseEvent evt) {
        eventos(evt);
    }

    /**
     * Closing with the window button leaves no selection, so getBanco returns null.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        bancoSelecionado = null;
    }

    private void eventos(MouseEvent evt) {
        // Only a double click chooses; a single click just selects the row.
        if (evt.getClickCount() == 2) {
            inserir();
        }
    }

    public void inserir() {
        int linha = jTable.getSelectedRow();
        if (linha < 0) {
            JOptionPane.showMessageDialog(rootPane, "Selecione um Banco!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
        } else {
            // The selected index is in view order; because the table re-sorts when a header is
            // clicked, it is converted to the model index before reading the bank.
            bancoSelecionado = tableModelBancos.getValue(jTable.convertRowIndexToModel(linha));
            dispose();
        }
    }

    public void carregarTabela() {
        // Cancels an unfinished earlier query so its results cannot overwrite newer ones; that
        // worker's done then receives a CancellationException.
        if (workerBancos != null && !workerBancos.isDone()) {
            workerBancos.cancel(true);
        }

        workerBancos = new javax.swing.SwingWorker<List<Banco>, Void>() {
            @Override
            protected List<Banco> doInBackground() throws Exception {
                StringBuilder where = new StringBuilder();
                String busca = jtfBusca.getText();
                // A blank search adds no condition and getAll gets an empty builder; with Bra
                // typed the condition becomes AND b.descricao LIKE '%Bra%'.
                if (StringUtils.isNotBlank(busca)) {
                    // Aspas simples duplicadas para não quebrar o literal SQL
                    where.append("AND b.descricao LIKE '%").append(busca.replace("'", "''")).append("%' ");
                }
                return bancoController.getAll(where);
            }

            @Override
            protected void done() {
                try {
                    // get rethrows a failure from doInBackground wrapped in an exception, or
                    // throws CancellationException if this worker was cancelled.
                    List<Banco> bancos = get();
                    tableModelBancos.clear();
                    // Rows are added in ascending id order; header clicks can still re-sort the
                    // view.
                    bancos.stream()
                            .sorted(Comparator.comparing(Banco::getId))
                            .forEach(tableModelBancos::add);
                    TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(jTable);
                    tableColumnAdjuster.adjustColumns();

                    // The first row is preselected so Enter picks it without navigating.
                    if (jTable.getRowCount() > 0) {
                        jTable.setRowSelectionInterval(0, 0);
                    }

                    jtfBusca.requestFocus();
                } catch (CancellationException ex) {
                    System.out.println("Busca reiniciada!");
                } catch (Exception ex) {
                    // Any other failure, including one raised in getAll, is shown in an error
                    // dialog.
                    DialogException.open("Problemas ao consultar bancos", ex).get();
                }
            }
        };

        workerBancos.execute();
    }

    // Variables declaration - do not modify
    public static javax.swing.JLabel jLabel1;
    /**
     * Public static, so these components are shared by every instance and reachable from other
     * classes.
     */
    public static javax.swing.JPanel jPanel1;
    public static javax.swing.JScrollPane jScrollPane1;
    public static javax.swing.JTable jTable;
    public static javax.swing.JTextField jtfBusca;
    // End of variables declaration
}
