/*
 * Picker for people of one type, backed by a single shared modal dialog that each getPessoa call
 * reconfigures for the requested type. The search for active people of that type runs in a
 * SwingWorker. The picked person comes back through a static field, which is read after setVisible
 * returns. Each edit in the search field restarts a 500 ms one-shot timer, while a change of the
 * filter combo reloads at once. Each reload cancels any worker still running, so only the latest
 * query fills the table. Enter or a double-click confirms through inserir; Escape and the close
 * button leave the result null.
 */
package info.valnodor.erp.view.pesquisa;

import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.dto.pessoa.PessoaQueryDTO;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.util.enums.PessoaUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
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

/**
 * Picker of active people of one type (customers, suppliers, sellers, employees...). The search
 * runs through PessoaController.findAll(PessoaQueryDTO), so the typed text reaches the database as
 * a parameter. The picked row is reloaded with findById, which brings the customer's credit
 * figures and warns about an inactive record.
 */
public final class FrmPesquisaPessoas extends javax.swing.JDialog {

    private static final Logger log = LoggerFactory.getLogger(FrmPesquisaPessoas.class);

    private static FrmPesquisaPessoas instance;
    /**
     * Static because getPessoa reads it after the modal setVisible returns. It is reset at each
     * call so an earlier pick is never returned again.
     */
    private static Pessoa pessoaSelecionada = null;
    private final PessoaController pessoaController = new PessoaController();
    private Pessoa.TipoPessoa tipoPessoa = Pessoa.TipoPessoa.CLIENTE;
    /**
     * The latest search, kept so the next carregarTabela can cancel it while it is still running.
     */
    private SwingWorker<List<Pessoa>, Void> worker = null;
    private final AnnotationResolver resolver = new AnnotationResolver(Pessoa.class);
    /**
     * Each comma-separated entry pairs a Pessoa property with its column header.
     */
    private final ObjectTableModel<Pessoa> tableModel = new ObjectTableModel<>(resolver,
            "id:Código,nome:Razão Social/Nome,fantasia:Fantasia,cpfCnpj:CPF/CNPJ,telefone1:Telefone,nomeCidade:Cidade,uf:UF");

    private JTable jTable;
    private JTextField jtfBusca;
    private JComboBox<String> jcbFiltro;

    /**
     * Opens the picker for the given type and blocks until it closes; null when nothing was picked.
     */
    public static Pessoa getPessoa(Pessoa.TipoPessoa tipoPessoa) {
        // Built once, parented to the main window; later calls reuse the same dialog and its
        // table.
        if (instance == null) {
            instance = new FrmPesquisaPessoas(FrmPrincipal.getInstancia(), true);
        }
        pessoaSelecionada = null;
        instance.tipoPessoa = tipoPessoa;
        // For example, CLIENTE becomes "cliente", then "Cliente", giving the title "Consulta de
        // Clientes".
        instance.setTitle("Consulta de " + StringUtils.capitalize(tipoPessoa.name().toLowerCase()) + "s");
        // Started before showing, because setVisible on a modal dialog blocks until it closes.
        instance.carregarTabela();
        instance.setLocationRelativeTo(FrmPrincipal.getInstancia());
        // Queued so the focus request runs once the dialog is on screen.
        SwingUtilities.invokeLater(() -> instance.jtfBusca.requestFocus());
        instance.setVisible(true);
        return pessoaSelecionada;
    }

    public FrmPesquisaPessoas(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        // The same listener goes on every component in the content pane, so F5, Escape and Enter
        // work wherever the focus is.
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class).forEach(c -> c.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_F5) {
                    carregarTabela();
                }
                if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    dispose();
                }
                // Keys pressed with Alt, Ctrl, Shift or Meta never move the focus between the
                // field and the table.
                var isNaoTemModificador = !evt.isAltDown() && !evt.isControlDown() && !evt.isShiftDown() && !evt.isMetaDown();
                // Typing on the table moves to the search field; the arrows move back to the table.
                if (c instanceof JTable && Character.isLetterOrDigit(evt.getKeyChar()) && isNaoTemModificador) {
                    jtfBusca.grabFocus();
                }
                if (c instanceof JTextField && (evt.getKeyCode() == KeyEvent.VK_UP || evt.getKeyCode() == KeyEvent.VK_DOWN) && isNaoTemModificador) {
                    jTable.grabFocus();
                }
            }

            @Override
            public void keyPressed(KeyEvent evt) {
                // Enter confirms from either the search field or the table.
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    inserir();
                }
            }
        }));

        jTable.setModel(tableModel);
        var renderer = new StripedCellRenderer();
        jTable.setDefaultRenderer(Object.class, renderer);
        // Also set on each column, because a column's own renderer takes precedence over the table
        // default, so every column gets the stripes.
        IntStream.range(0, jTable.getColumnCount())
                .forEach(index -> jTable.getColumnModel().getColumn(index).setCellRenderer(renderer));

        // Debounce: typing "Silva" quickly restarts the timer five times and runs a single query
        // 500 ms after the last key.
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
        // A new filter kind applies the current text at once, without waiting for the timer.
        jcbFiltro.addActionListener(e -> carregarTabela());
    }

    private void initComponents() {
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(760, 420));
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                // Closing with the window button leaves nothing picked.
                pessoaSelecionada = null;
            }
        });

        jTable = new JTable();
        jTable.setGridColor(new java.awt.Color(204, 204, 204));
        jTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() == 2) {
                    inserir();
                }
            }
        });
        getContentPane().add(new JScrollPane(jTable), BorderLayout.CENTER);

        JPanel jPanel1 = new JPanel(new BorderLayout(6, 0));
        jPanel1.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jPanel1.setPreferredSize(new Dimension(72, 42));
        // Option order matters: carregarTabela reads the selected index.
        jcbFiltro = new JComboBox<>(new String[]{"Nome/Fantasia", "Código", "CPF/CNPJ"});
        jPanel1.add(jcbFiltro, BorderLayout.WEST);
        jtfBusca = new JTextField();
        jtfBusca.setFont(new java.awt.Font("Segoe UI", 0, 14));
        jtfBusca.setPreferredSize(new Dimension(64, 30));
        jPanel1.add(jtfBusca, BorderLayout.CENTER);
        getContentPane().add(jPanel1, BorderLayout.SOUTH);

        pack();
        setLocationRelativeTo(null);
    }

    private void inserir() {
        int linha = jTable.getSelectedRow();
        // With no row selected the dialog shows a notice and stays open.
        if (linha < 0) {
            JOptionPane.showMessageDialog(rootPane, "Selecione um registro!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Pessoa pessoa = tableModel.getValue(linha);
        // Reloaded so customers carry their used and available credit; an inactive record shows
        // the warning and yields nothing.
        pessoaSelecionada = pessoaController.findById(pessoa.getId(), tipoPessoa).orElse(null);
        // The dialog only closes after a successful reload; otherwise it stays open so another row
        // can be chosen.
        if (pessoaSelecionada != null) {
            dispose();
        }
    }

    private PessoaQueryDTO montarFiltro() {
        PessoaQueryDTO query = new PessoaQueryDTO();
        query.setTipoPessoa(tipoPessoa);
        // Inactive people are never listed, whatever the filter.
        query.setSituacao(PessoaUtil.Situacao.ATIVO);
        String busca = jtfBusca.getText().trim();
        if (StringUtils.isNotBlank(busca)) {
            // Index 0, or any index other than 1 and 2, searches by name or trade name; a blank
            // field sends no text filter and lists every active person of the type.
            switch (jcbFiltro.getSelectedIndex()) {
                case 1 -> {
                    // Non-digits are stripped, so "12.3a" becomes "123" and searches id 123.
                    // Eighteen digits always fit in a long, so parseLong cannot overflow here.
                    String digitos = busca.replaceAll("\\D", "");
                    // No digits, or too many for an id, matches nothing instead of everything.
                    query.setId(digitos.isEmpty() || digitos.length() > 18 ? -1L : Long.parseLong(digitos));
                }
                // The CPF/CNPJ text is passed as typed, punctuation included.
                case 2 -> query.setCpfCnpj(busca);
                default -> query.setNomeOuFantasia(busca);
            }
        }
        return query;
    }

    public void carregarTabela() {
        // cancel(true) interrupts the old query; its done() then gets a CancellationException from
        // get() and leaves the table untouched.
        if (worker != null && !worker.isDone()) {
            worker.cancel(true);
        }
        // Built here on the event thread because it reads Swing components; the background thread
        // only uses the finished query object.
        final PessoaQueryDTO query = montarFiltro();
        worker = new SwingWorker<>() {
            @Override
            protected List<Pessoa> doInBackground() {
                // Runs off the event thread so a slow query does not freeze the dialog.
                return pessoaController.findAll(query);
            }

            @Override
            protected void done() {
                try {
                    List<Pessoa> pessoas = get();
                    // done() runs on the event thread, so the table model can be replaced here
                    // safely with respect to Swing.
                    tableModel.clear();
                    tableModel.addAll(pessoas);
                    // Column widths are refitted to the new rows.
                    new TableColumnAdjuster(jTable).adjustColumns();
                    if (jTable.getRowCount() > 0) {
                        // The first row is preselected so Enter picks it without using the arrows.
                        jTable.setRowSelectionInterval(0, 0);
                    }
                    jtfBusca.requestFocus();
                } catch (CancellationException ex) {
                    log.debug("Busca reiniciada!");
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                } catch (Exception ex) {
                    // Any other failure, including an exception thrown by findAll, arrives wrapped
                    // in an ExecutionException and is shown to the user.
                    DialogException.open("Problemas ao consultar cadastros", ex).get();
                }
            }
        };
        worker.execute();
    }
}
