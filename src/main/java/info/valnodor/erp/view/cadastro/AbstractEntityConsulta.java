package info.valnodor.erp.view.cadastro;

import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.entity.Permissao;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.ResourceUtil;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.components.ui.button.ButtonConsulta;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The list screen of CategoriaTesteConsulta made generic: table of T built from "field:Title"
 * entries, a combo of search options with a text field, and the Buscar (F5), Novo (F1),
 * Alterar (F2), Excluir (Del) and Fechar (Esc) buttons. The search calls findAll with the selected
 * option and the typed text; subclasses do the new/edit/delete actions. The buttons follow the
 * user's permission for permissionKey; the subclasses check it again in their actions.
 */
public abstract class AbstractEntityConsulta<T> extends JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger(AbstractEntityConsulta.class);

    private final ObjectTableModel<T> tableModel;
    private final Function<Map.Entry<String, String>, List<T>> findAll;
    private final JTable jTable = new JTable();
    private final JComboBox<String> jcbPesquisar;
    private final JTextField jtfPesquisar = new JTextField();
    private final ButtonConsulta jbNovo, jbAlterar, jbExcluir, jbFechar, jbBuscar;
    private final Permissao permissao;

    protected AbstractEntityConsulta(String title, Class<T> classe, List<String> campos, String[] opcoesPesquisa,
                                     Function<Map.Entry<String, String>, List<T>> findAll, String permissionKey) {
        super.setTitle(title);
        super.setClosable(true);
        super.setIconifiable(true);
        super.setMaximizable(true);
        super.setResizable(true);
        super.setFrameIcon(new ImageIcon(Objects.requireNonNull(getClass().getResource("/icons/icon.png"))));
        Dimension minimumSize = new Dimension(794, 445);
        super.setMinimumSize(minimumSize);

        this.findAll = findAll;
        this.tableModel = new ObjectTableModel<>(new AnnotationResolver(classe), String.join(",", campos));

        jbNovo = new ButtonConsulta("Novo (F1)");
        jbNovo.setIcon(ResourceUtil.getIcons("icons8_add_20px_1.png"));
        jbAlterar = new ButtonConsulta("Alterar (F2)");
        jbAlterar.setIcon(ResourceUtil.getIcons("icons8_edit_property_20px.png"));
        jbExcluir = new ButtonConsulta("Excluir (Del)");
        jbExcluir.setIcon(ResourceUtil.getIcons("icons8_minus_20px.png"));
        jbFechar = new ButtonConsulta("Fechar (Esc)");
        jbFechar.setIcon(ResourceUtil.getIcons("icons8_cancel_20px.png"));
        jbBuscar = new ButtonConsulta("Buscar (F5)", "primary");
        jcbPesquisar = new JComboBox<>(opcoesPesquisa);
        jtfPesquisar.setMinimumSize(new Dimension(50, 35));
        jtfPesquisar.setPreferredSize(new Dimension(200, 35));

        jbNovo.addActionListener(e -> incluir());
        jbAlterar.addActionListener(e -> editar());
        jbExcluir.addActionListener(e -> excluir());
        jbFechar.addActionListener(e -> dispose());
        jbBuscar.addActionListener(e -> carregarTabela());
        jTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() == 2) {
                    editar();
                }
            }
        });

        // No row sorter: the subclasses read getTableModel().getValue(getTable().getSelectedRow()),
        // which is only right while view rows and model rows coincide.
        jTable.setModel(tableModel);
        jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        permissao = FrmPrincipal.getUsuarioAtual().getPermissoes().stream()
                .filter(p -> permissionKey.equals(p.getTela()))
                .findFirst()
                .orElse(new Permissao());
        jbNovo.setEnabled(permissao.isIncluir());
        jbAlterar.setEnabled(permissao.isAlterar());
        jbExcluir.setEnabled(permissao.isExcluir());

        setLayout(new MigLayout("", "[grow]", "[grow][50]"));
        add(new JScrollPane(jTable), "grow, wrap");
        JPanel panel = new JPanel(new MigLayout("insets 6 12 6 12", "[grow 0]0[grow 100][][][][][]", "[]"));
        panel.setBackground(UIManager.getColor("Panel.bottom"));
        panel.add(jcbPesquisar, "cell 0 0, align left");
        panel.add(jtfPesquisar, "cell 1 0, growx");
        panel.add(jbBuscar, "cell 2 0, align right");
        panel.add(jbNovo, "cell 3 0, align right");
        panel.add(jbAlterar, "cell 4 0, align right");
        panel.add(jbExcluir, "cell 5 0, align right");
        panel.add(jbFechar, "cell 6 0, align right");
        add(panel, "growx");

        KeyAdapter atalhos = new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                switch (evt.getKeyCode()) {
                    case KeyEvent.VK_F1 -> incluir();
                    case KeyEvent.VK_F2 -> editar();
                    case KeyEvent.VK_F5, KeyEvent.VK_ENTER -> carregarTabela();
                    case KeyEvent.VK_DELETE -> {
                        // In a text field, Delete removes the record only when the field is empty
                        // or Ctrl is held, so deleting characters does not ask.
                        if (!(evt.getComponent() instanceof JTextField textField) || textField.getText().isEmpty() || evt.isControlDown()) {
                            excluir();
                        }
                    }
                    case KeyEvent.VK_ESCAPE -> dispose();
                    default -> {
                    }
                }
            }
        };
        ErpUtil.findComponents(getRootPane().getContentPane(), JTextField.class).forEach(c -> c.addKeyListener(atalhos));
        jTable.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                if (evt.getKeyCode() != KeyEvent.VK_ENTER) {
                    atalhos.keyReleased(evt);
                }
            }
        });
    }

    public JTable getTable() {
        return jTable;
    }

    public ObjectTableModel<T> getTableModel() {
        return tableModel;
    }

    /**
     * Runs the search with the selected option and the typed text and shows the result, selecting
     * the first row. A failed search keeps the rows already shown.
     */
    public void carregarTabela() {
        try {
            String opcao = String.valueOf(jcbPesquisar.getSelectedItem());
            List<T> lista = findAll.apply(new AbstractMap.SimpleEntry<>(opcao, jtfPesquisar.getText().trim()));
            tableModel.clear();
            tableModel.addAll(lista);
            if (jTable.getRowCount() > 0) {
                jTable.setRowSelectionInterval(0, 0);
            }
        } catch (Exception ex) {
            log.error("Falha na consulta {}", getTitle(), ex);
            DialogException.open("Não foi possível realizar a consulta", ex).get();
        }
    }

    /**
     * The user's permission for the key given to the constructor (an empty one when none).
     */
    protected Permissao getPermissao() {
        return permissao;
    }

    /**
     * True when allowed; otherwise tells the user and returns false.
     */
    protected boolean isPermitido(boolean permitido) {
        if (!permitido) {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Ação negada", "Seu usuário não tem permissão para esta ação!").get();
        }
        return permitido;
    }

    /**
     * The selected row, or null after asking the user to select the item to "Editar"/"Excluir".
     */
    protected T getSelecionado(String acao) {
        int linha = jTable.getSelectedRow();
        if (linha < 0) {
            JOptionPane.showMessageDialog(this, "Selecione o item que deseja " + acao + "!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return null;
        }
        return tableModel.getValue(linha);
    }

    /**
     * Empties the search text, so the next carregarTabela lists everything.
     */
    protected void limparBusca() {
        jtfPesquisar.setText("");
    }

    /**
     * Confirms with the user before a deletion.
     */
    protected boolean confirmarExclusao() {
        return JOptionPane.showConfirmDialog(this, "Deseja realmente excluir?", "Excluir", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    /**
     * Clears the shared instance when the frame closes (through limpar) and loads the table when
     * it opens, as the list screens do.
     */
    protected void registrarInstancia(Runnable limpar) {
        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosed(InternalFrameEvent e) {
                limpar.run();
            }

            @Override
            public void internalFrameOpened(InternalFrameEvent e) {
                carregarTabela();
            }
        });
    }

    /**
     * In-memory search for the screens whose controllers list the whole table: the option named
     * "Código" matches the id exactly, any other option matches its field by words, ignoring case
     * and accents. Blank text keeps every row.
     */
    @SafeVarargs
    protected static <E> List<E> filtrar(List<E> lista, Map.Entry<String, String> criterio, Function<E, Long> id,
                                         Map.Entry<String, Function<E, ?>>... campos) {
        String busca = criterio.getValue();
        if (busca == null || busca.isBlank()) {
            return lista;
        }
        if ("Código".equals(criterio.getKey())) {
            String digitos = busca.replaceAll("\\D", "");
            return lista.stream().filter(e -> String.valueOf(id.apply(e)).equals(digitos)).toList();
        }
        Function<E, ?> campo = java.util.Arrays.stream(campos).filter(c -> c.getKey().equals(criterio.getKey()))
                .map(Map.Entry::getValue).findFirst().orElse(campos[0].getValue());
        String[] palavras = normalizar(busca).split("\\s+");
        return lista.stream().filter(e -> {
            String alvo = normalizar(String.valueOf(campo.apply(e)));
            return java.util.Arrays.stream(palavras).allMatch(alvo::contains);
        }).toList();
    }

    private static String normalizar(String texto) {
        return java.text.Normalizer.normalize(texto, java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase();
    }

    protected abstract void incluir();

    protected abstract void editar();

    protected abstract void excluir();
}
