/*
 * A search runs through carregarTabela: it cancels any search still running, passes the trimmed
 * field text to the subclass's buscar on a SwingWorker thread and, back on the event thread,
 * refills the model and selects the first row. The constructor wires typing to a one-shot timer
 * that calls carregarTabela, and F5 to recarregar followed by carregarTabela. abrir clears
 * selecionados, searches, shows the modal dialog and waits. inserir passes each chosen row through
 * aceitar, keeps what is not null and disposes the dialog, which ends the wait in abrir. The same
 * object can be opened again, so selecionados and worker persist between openings.
 */
package info.valnodor.erp.view.pesquisa;

import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The common body of the pickers in this package (see FrmPesquisaBancos): modal dialog, search
 * field at the bottom searching 500 ms after the last key, striped ObjectTableModel table, Enter or
 * double-click picks, Esc closes, F5 reloads. Subclasses give the columns and the search.
 */
abstract class PesquisaDialog<T> extends javax.swing.JDialog {

    private static final Logger log = LoggerFactory.getLogger(PesquisaDialog.class);

    protected final ObjectTableModel<T> tableModel;
    protected final JTable jTable = new JTable();
    protected final JTextField jtfBusca = new JTextField();
    /**
     * Picks of the current opening; inserir fills it and abrir returns a copy of it.
     */
    private final List<T> selecionados = new ArrayList<>();
    /**
     * The search in flight, kept so a newer search can cancel it.
     */
    private SwingWorker<List<T>, Void> worker;
    /**
     * Read by inserir to choose between all selected rows and the single selected row.
     */
    private boolean multiplaSelecao;

    protected PesquisaDialog(String titulo, Class<T> classe, String colunas) {
        // Modal, so setVisible in abrir blocks until inserir, Esc or the close button disposes the
        // dialog.
        super(FrmPrincipal.getInstancia(), true);
        tableModel = new ObjectTableModel<>(new AnnotationResolver(classe), colunas);
        setTitle(titulo);
        // Disposing rather than exiting ends the blocking setVisible and still lets abrir show the
        // dialog again.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(640, 380));

        jTable.setModel(tableModel);
        jTable.setGridColor(new java.awt.Color(204, 204, 204));
        var renderer = new StripedCellRenderer();
        jTable.setDefaultRenderer(Object.class, renderer);
        // Columns whose class has its own default renderer (numbers, for example) would not use
        // the Object.class one, so each column also gets the striped renderer directly.
        IntStream.range(0, jTable.getColumnCount())
                .forEach(index -> jTable.getColumnModel().getColumn(index).setCellRenderer(renderer));
        jTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() == 2) {
                    inserir();
                }
            }
        });
        getContentPane().add(new JScrollPane(jTable), BorderLayout.CENTER);

        JPanel jPanel1 = new JPanel(new BorderLayout());
        jPanel1.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jPanel1.setPreferredSize(new Dimension(72, 42));
        jtfBusca.setFont(new java.awt.Font("Segoe UI", 0, 14));
        jtfBusca.setPreferredSize(new Dimension(64, 30));
        jPanel1.add(jtfBusca, BorderLayout.CENTER);
        getContentPane().add(jPanel1, BorderLayout.SOUTH);
        pack();

        // Runs after every component is in the content pane, so each of them gets the key
        // handling; a component added later gets none.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach(c -> c.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_F5) {
                    recarregar();
                    carregarTabela();
                }
                if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    dispose();
                }
                var isNaoTemModificador = !evt.isAltDown() && !evt.isControlDown() && !evt.isShiftDown() && !evt.isMetaDown();
                // Typing a letter or digit while the table has focus moves focus to the search
                // field for the following keys; modified keys are left to the table.
                if (c instanceof JTable && Character.isLetterOrDigit(evt.getKeyChar()) && isNaoTemModificador) {
                    jtfBusca.grabFocus();
                }
                // Up or Down in the field hands focus to the table so the arrows move through the
                // rows.
                if (c instanceof JTextField && (evt.getKeyCode() == KeyEvent.VK_UP || evt.getKeyCode() == KeyEvent.VK_DOWN) && isNaoTemModificador) {
                    jTable.grabFocus();
                }
            }

            @Override
            public void keyPressed(KeyEvent evt) {
                // Handled on press and consumed so the table's own Enter binding, which moves to
                // the next row, does not run and the highlighted row is the one picked.
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    evt.consume();
                    inserir();
                }
            }
        }));

        // Every document change restarts the timer, so typing "abc" with keys 100 ms apart runs
        // one search 500 ms after the "c". It fires on the event thread, where carregarTabela must
        // run.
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
    }

    /**
     * Runs off the event thread with the trimmed search text (possibly empty).
     */
    protected abstract List<T> buscar(String texto) throws Exception;

    /**
     * F5: drop whatever the subclass keeps loaded, so the next search reads the database again.
     */
    protected void recarregar() {
    }

    /**
     * Turns a listed row into what the caller receives; null refuses the pick (the subclass has
     * told the user why).
     */
    protected T aceitar(T linha) {
        return linha;
    }

    /**
     * Shows the dialog and blocks; returns the picked rows, empty when closed without a pick.
     */
    protected List<T> abrir(boolean multiplaSelecao) {
        this.multiplaSelecao = multiplaSelecao;
        jTable.setSelectionMode(multiplaSelecao ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        // Cleared here so a reused dialog closed without a pick does not return the previous
        // opening's rows.
        selecionados.clear();
        // The field is not cleared, so a reopened dialog searches with the text left from last
        // time.
        carregarTabela();
        setLocationRelativeTo(FrmPrincipal.getInstancia());
        // Queued because the modal setVisible below does not return until the dialog closes.
        SwingUtilities.invokeLater(jtfBusca::requestFocus);
        setVisible(true);
        return new ArrayList<>(selecionados);
    }

    private void inserir() {
        // getSelectedRow is -1 when nothing is selected, hence the check on the first element;
        // getSelectedRows then gives an empty array.
        int[] linhas = multiplaSelecao ? jTable.getSelectedRows() : new int[]{jTable.getSelectedRow()};
        if (linhas.length == 0 || linhas[0] < 0) {
            JOptionPane.showMessageDialog(rootPane, "Selecione um registro!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        List<T> aceitos = new ArrayList<>();
        for (int linha : linhas) {
            // Rows refused with null are dropped; if three rows are chosen and one is refused, two
            // are returned, and if all are refused the dialog stays open.
            T valor = aceitar(tableModel.getValue(linha));
            if (valor != null) {
                aceitos.add(valor);
            }
        }
        if (!aceitos.isEmpty()) {
            selecionados.addAll(aceitos);
            dispose();
        }
    }

    protected void carregarTabela() {
        // cancel(true) interrupts buscar; the cancelled worker's done still runs, and its get
        // throws CancellationException, so a stale result is never shown.
        if (worker != null && !worker.isDone()) {
            worker.cancel(true);
        }
        // Read on the event thread before the worker starts; buscar receives this copy.
        final String busca = jtfBusca.getText().trim();
        worker = new SwingWorker<>() {
            @Override
            protected List<T> doInBackground() throws Exception {
                return buscar(busca);
            }

            @Override
            protected void done() {
                try {
                    // done runs after doInBackground has finished, so get returns at once; an
                    // exception thrown by buscar arrives here wrapped.
                    List<T> lista = get();
                    tableModel.clear();
                    tableModel.addAll(lista);
                    new TableColumnAdjuster(jTable).adjustColumns();
                    if (jTable.getRowCount() > 0) {
                        // The first hit is preselected so Enter picks it without moving.
                        jTable.setRowSelectionInterval(0, 0);
                    }
                    jtfBusca.requestFocus();
                } catch (CancellationException ex) {
                    log.debug("Busca reiniciada!");
                } catch (InterruptedException ex) {
                    // Restores the interrupt flag that catching the exception cleared.
                    Thread.currentThread().interrupt();
                } catch (Exception ex) {
                    DialogException.open("Problemas ao consultar " + getTitle(), ex).get();
                }
            }
        };
        worker.execute();
    }

    /**
     * Upper case without accents, so "sao" finds "São" in the in-memory filters.
     */
    protected static String normalizar(String texto) {
        if (texto == null) {
            return "";
        }
        // NFD splits "São" into S, a, combining tilde, o; removing the \p{M} marks and
        // upper-casing gives "SAO".
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase();
    }

    /**
     * True when every word of the search appears in one of the values.
     */
    protected static boolean contem(String busca, String... valores) {
        // A blank search matches every row, so an empty field lists all of them.
        if (StringUtils.isBlank(busca)) {
            return true;
        }
        // Null values become empty text; the values "São Paulo" and null give the target "SAO
        // PAULO ".
        String alvo = normalizar(String.join(" ", java.util.Arrays.stream(valores).map(StringUtils::defaultString).toList()));
        // Substring test per word: "sao pa" matches "SAO PAULO " because both "SAO" and "PA" occur
        // in it, in any order.
        return java.util.Arrays.stream(normalizar(busca).split("\\s+")).allMatch(alvo::contains);
    }
}
