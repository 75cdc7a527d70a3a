/*
 * Shows a paged, filterable list of client records inside the main desktop and launches the
 * create, edit, delete, duplicate and print actions on the selected row. Filter fields are turned
 * into a query condition by getFiltro. initPagination uses that condition to get a total count and
 * one page of clients from the controller, then refills the table model. Typing in a filter
 * restarts a 500 ms single-shot timer. The pagination buttons, page-size combo, city picker and
 * clear button each change `page` or a filter and then call initPagination. Delete and print run
 * on SwingWorker threads and come back to the event thread in done().
 */
package info.valnodor.erp.view.cadastro.cliente;

import com.formdev.flatlaf.util.Animator;
import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.button.ButtonAlterar;
import info.valnodor.erp.components.button.ButtonDireita;
import info.valnodor.erp.components.button.ButtonDireitaDuplo;
import info.valnodor.erp.components.button.ButtonEsquerda;
import info.valnodor.erp.components.button.ButtonEsquerdaDuplo;
import info.valnodor.erp.components.button.ButtonExcluir;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonLimpar;
import info.valnodor.erp.components.button.ButtonNovo;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.components.button.ButtonRemover;
import info.valnodor.erp.components.glasspanepopup.alerts.MessageAlerts;
import info.valnodor.erp.components.icon.IconSvg;
import info.valnodor.erp.components.panel.PanelInfo;
import info.valnodor.erp.components.renderer.ClientesCellRenderer;
import info.valnodor.erp.components.toast.Notifications;
import info.valnodor.erp.components.togglebutton.ToggleButtonBloquear;
import info.valnodor.erp.components.togglebutton.ToggleButtonFiltros;
import info.valnodor.erp.components.util.RequestFocusListener;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.entity.Permissao;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.util.enums.PessoaUtil;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.pesquisa.FrmPesquisaCidades;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.table.DefaultTableModel;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * @desc Tela de Consulta de Clientes.
 */
public final class ClienteConsulta extends JInternalFrame {

    /**
     * Logger under a fixed name rather than the class; the delete worker's failure branch is its
     * only user.
     */
    private static final Logger log = LoggerFactory.getLogger("FrmClientes");

    /**
     * Shared window handed out by getInstancia. formInternalFrameClosed sets it back to null, so
     * the next getInstancia call after a close builds a fresh window.
     */
    private static ClienteConsulta FrmClientes;
    /**
     * Each window owns its controller; every count, page fetch, duplicate, delete and lookup in
     * this class goes through it.
     */
    private final PessoaController pessoaController = new PessoaController();
    /**
     * Resolved once in the constructor, so permission changes made while the window is open only
     * take effect in a newly built window.
     */
    private final Permissao permissao;
    /**
     * City picked through the city search; null means no city condition in getFiltro, and both the
     * remove button and limparCampos reset it to null.
     */
    private Cidade cidade;
    /**
     * Whether the filter panel is currently expanded. The constructor overwrites this initial true
     * with the saved property, and collapseFiltro(null) flips it.
     */
    private boolean filtroExpandido = true;

    /**
     * Builds the window on first use and returns the same one afterwards until it is closed.
     */
    public static ClienteConsulta getInstancia() {
        if (FrmClientes == null) {
            FrmClientes = new ClienteConsulta();
        }
        return FrmClientes;
    }

    /**
     * Resolver over Pessoa's annotations, used by the table model to map the property names in its
     * column spec to values of each row object.
     */
    AnnotationResolver resolverClientes = new AnnotationResolver(Pessoa.class);

    /**
     * Column spec is comma separated "property:header" pairs. getValue(row) on this model returns
     * the Pessoa behind a table row, and no row sorter is installed, so view and model row indexes
     * coincide for the selected-row lookups below.
     */
    final ObjectTableModel<Pessoa> tableModelClientes = new ObjectTableModel<>(resolverClientes, "id:Código,nome:Razão Social/Nome,fantasia:Fantasia,tipo:Tipo,cpfCnpj:CPF/CNPJ,telefone1:Telefone,nomeCidade:Cidade,uf:UF,situacao,email:E-mail");
    /**
     * Paging state shared by initPagination and the navigation handlers: `page` is 1-based,
     * `rowCountPerPage` is reread from the combo on each load, `totalPage` is the ceiling of
     * `totalData` over the page size, and `totalData` is the filtered record count.
     */
    Integer page = 1;
    Integer rowCountPerPage = 30;
    Integer totalPage = 1;
    Integer totalData = 0;

    /**
     * Construtor da classe onde fica inicializado todas as propriedades da tela
     * de consulta de clientes.
     */
    public ClienteConsulta() {
        // Must run first: every line below reads or configures components that initComponents
        // creates.
        initComponents();
        // Takes the first permission whose screen name equals the given string exactly. A user
        // with no matching entry gets a freshly constructed Permissao instead of null, so the
        // isIncluir/isExcluir calls below never see null.
        permissao = FrmPrincipal
                .getUsuarioAtual()
                .getPermissoes()
                .stream()
                .filter(p -> p.getTela().equals("Cadastros-Clientes"))
                .findFirst()
                .orElse(new Permissao());

        // Only the toolbar buttons are disabled here. The F1 and Delete shortcuts and the popup
        // menu reach incluir and excluir directly, which is why those methods test the permission
        // again.
        jbNovo.setEnabled(permissao.isIncluir());
        jbExcluir.setEnabled(permissao.isExcluir());

        // Attaches the same shortcut handler to every JComponent in the content pane, so shortcuts
        // work wherever focus sits. It reacts on key release. When the table has focus, F5 also
        // reaches jTableKeyPressed on press, so the table reloads once on press and again from
        // page 1 on release.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach(c -> c.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                // F5 reloads from the first page and then toggles the filter panel through
                // collapseFiltro, which leaves it alone when it is pinned and expanded.
                if (evt.getKeyCode() == KeyEvent.VK_F5) {
                    page = 1;
                    initPagination();
                    collapseFiltro();
                }
                if (evt.getKeyCode() == KeyEvent.VK_F1) {
                    incluir();
                }
                if (evt.getKeyCode() == KeyEvent.VK_F2) {
                    editar();
                }
                // Inside a text field, Delete only deletes a record when the field is empty or
                // Ctrl is held, so ordinary character deletion while editing a filter does not
                // open the delete flow. On any other component, Delete always starts it.
                if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
                    if (c instanceof JTextField textField) {
                        if (textField.getText().isEmpty() || evt.isControlDown()) {
                            excluir();
                        }
                    } else {
                        excluir();
                    }
                }
                // Escape closes the window from any component. dispose raises the internal-frame
                // closed event, which clears the shared instance.
                if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    dispose();
                }
                // True only with no Alt, Ctrl, Shift or Meta held, so combinations such as Ctrl+C
                // inside the table do not trigger the focus jumps below.
                var isNaoTemModificador = !evt.isAltDown() && !evt.isControlDown() && !evt.isShiftDown() && !evt.isMetaDown();
                // A plain letter or digit released in the table sends focus to the name filter.
                // Later keystrokes then type into the search, while the key that caused the jump
                // has already been handled by the table.
                if (c instanceof JTable && Character.isLetterOrDigit(evt.getKeyChar()) && isNaoTemModificador) {
                    jtfNome.grabFocus();
                }
                // Plain Up or Down in any filter text field moves focus to the table, so the user
                // can go from typing a name to browsing the results without the mouse.
                if (c instanceof JTextField && (evt.getKeyCode() == KeyEvent.VK_UP || evt.getKeyCode() == KeyEvent.VK_DOWN) && isNaoTemModificador) {
                    jTable.grabFocus();
                }
            }
        }));

        // FlatLaf style class for the bottom button bar's surface.
        jPanel1.putClientProperty("FlatLaf.styleClass", "surface-ground");

        // Restores the saved page size, defaulting to "30". A non-editable combo ignores a saved
        // value that is not in its list. A value different from the current one fires the combo's
        // item listener, which saves the property again and runs an early initPagination before
        // the table model swap below.
        jcbPaginas.setSelectedItem(ErpApplication.EProp.prop().getString("consulta.clientes.qtdpagina", "30"));
        // The saved expanded flag drives both toggles, so at open the pin state always equals the
        // expanded state. That lets collapseFiltro() treat "pinned and expanded" as one condition.
        filtroExpandido = ErpApplication.EProp.prop().getBoolean("consulta.clientes.filtro.expandido", true);
        // Restoring the situation filter fires jcbSituacaoItemStateChanged, which only writes the
        // same value back to the properties.
        jcbSituacao.setSelectedItem(ErpApplication.EProp.prop().getString("consulta.clientes.filtro.situacao", "Todos"));
        jtbFiltros.setSelected(filtroExpandido);
        jcbFixarFiltro.setSelected(filtroExpandido);

        // Passes the explicit state rather than null, so the flag is set to the loaded value
        // instead of toggled, and the panel animates to the matching height.
        collapseFiltro(filtroExpandido);

        // Replaces the placeholder DefaultTableModel from initComponents. Columns are recreated
        // from the new model, so the widths set in initComponents no longer apply, and the
        // adjuster below sets them again.
        jTable.setModel(tableModelClientes);
        var renderer = new ClientesCellRenderer();
        // Registered as the default for Object cells and also set on each column. Columns whose
        // model class has its own default renderer, such as numbers, still use this renderer.
        jTable.setDefaultRenderer(Object.class, renderer);

        // Uses the column count of the new model, so it must run after setModel to cover every
        // column.
        IntStream.range(0, jTable.getColumnCount()).forEach(i -> jTable.getColumnModel().getColumn(i).setCellRenderer(renderer));

        // Dynamic adjustment is enabled before the fixed widths are applied. The header strings
        // passed to adjustColumn match the header labels declared in the column spec.
        TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(jTable);
        tableColumnAdjuster.setDynamicAdjustment(true);

        tableColumnAdjuster.adjustColumn("Código", 50);
        tableColumnAdjuster.adjustColumn("Razão Social/Nome", 200);
        tableColumnAdjuster.adjustColumn("Fantasia", 200);
        tableColumnAdjuster.adjustColumn("Tipo", 30);
        tableColumnAdjuster.adjustColumn("CPF/CNPJ", 110);
        tableColumnAdjuster.adjustColumn("Telefone", 100);
        tableColumnAdjuster.adjustColumn("Cidade", 140);
        tableColumnAdjuster.adjustColumn("E-mail", 200);
        tableColumnAdjuster.adjustColumn("Situação", 100);

        // Single-shot debounce timer. Each text change restarts it, so one reload from page 1 runs
        // 500 ms after the last keystroke; typing "Silva" quickly produces one query instead of
        // five. Swing timers fire on the event thread, so initPagination can touch components
        // directly.
        var timer = new Timer(500, null);
        timer.setRepeats(false);
        timer.addActionListener(e -> {
            page = 1;
            initPagination();
        });
        // One listener shared by the six editable filter fields, covering inserts, removals and
        // attribute changes alike. Because limparCampos calls setText("") on these fields,
        // clearing filters restarts the timer too, and a second reload follows limparCampos's own
        // reload 500 ms later.
        javax.swing.event.DocumentListener listener = new javax.swing.event.DocumentListener() {
            @Override
            public void insertUpdate(javax.swing.event.DocumentEvent e) {
                timer.restart();
            }

            @Override
            public void removeUpdate(javax.swing.event.DocumentEvent e) {
                timer.restart();
            }

            @Override
            public void changedUpdate(javax.swing.event.DocumentEvent e) {
                timer.restart();
            }
        };
        jtfCodigo.getDocument().addDocumentListener(listener);
        jtfNome.getDocument().addDocumentListener(listener);
        jtfFantasia.getDocument().addDocumentListener(listener);
        jtfCpfCnpj.getDocument().addDocumentListener(listener);
        jtfEmail.getDocument().addDocumentListener(listener);
        jtfTelefone.getDocument().addDocumentListener(listener);

        // First load of the grid with the restored page size and situation filter, now against the
        // ObjectTableModel.
        initPagination();
        // Requests focus for the name filter when it is added to a showing hierarchy. The
        // invokeLater request below repeats this after the current event finishes, so the cursor
        // ends up in the name field once the window is shown.
        jtfNome.addAncestorListener(new RequestFocusListener());

        SwingUtilities.invokeLater(() -> jtfNome.requestFocus());
    }

    /**
     * Método que inicializa o pagination da grid, onde são obtidas as
     * informações de clientes atualmente na base de dados por página
     * escolhida e total.
     */
    public void initPagination() {
        // Builds the condition once and uses it for both the count and the page fetch, so the
        // total and the page always come from the same filter.
        var where = getFiltro();

        // Count of clients matching the filter, not limited to one page.
        totalData = pessoaController.count(where, Pessoa.TipoPessoa.CLIENTE);
        // Every combo entry is a plain integer string, so this parse succeeds for any selectable
        // value.
        rowCountPerPage = Integer.valueOf(jcbPaginas.getSelectedItem().toString());

        // Ceiling division in double arithmetic. For example, 95 records at 30 per page gives
        // ceil(3.17) = 4 pages, and 90 records gives exactly 3. Zero records gives 0 pages.
        Double totalPageD = Math.ceil(totalData.doubleValue() / rowCountPerPage.doubleValue());
        totalPage = totalPageD.intValue();

        // Back buttons are disabled only on page 1, and forward buttons only when page equals
        // totalPage. With 0 pages, page 1 is not equal to 0, so the forward buttons stay enabled.
        // The navigation handlers still guard against moving: next checks page < totalPage, and
        // last uses max(totalPage, 1).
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

        // When a narrower filter leaves fewer pages than the current one, the load falls back to
        // page 1 rather than the last page. For example, on page 5, a new filter with 2 pages
        // fetches page 1.
        if (page > totalPage) {
            page = 1;
        }

        // Fetches only the rows of the current 1-based page with the chosen page size.
        final List<Pessoa> pessoas = pessoaController.findAll(Pessoa.TipoPessoa.CLIENTE, where, page, rowCountPerPage);

        // Clears the model before adding so rows from the previous page or filter never remain.
        tableModelClientes.clear();
        tableModelClientes.addAll(pessoas);

        // Shows the number of rows on this page. The filtered total goes to jpTotalRegistros
        // below.
        jlContaRegistros.setText(String.valueOf(jTable.getRowCount()));
        if (jTable.getRowCount() > 0) {
            // Selecting the first row lets Edit, Delete and the keyboard shortcuts act on a record
            // right after a load, without a click.
            jTable.changeSelection(0, 0, false, false);
        }

        jlTotalPaginas.setText("Pagina " + page + " de " + totalPage);
        jpTotalRegistros.setText("Total " + totalData);
    }

    /**
     * Every fragment begins with " AND ", so the returned text only makes sense appended after
     * another condition. It refers to the aliases p for the person and c for the city. With no
     * filters set, it returns an empty builder.
     */
    private StringBuilder getFiltro() {
        var where = new StringBuilder();

        // Non-digits are stripped, so "12-3" becomes 123. A digit string too long for a long makes
        // Long.parseLong throw NumberFormatException out of initPagination.
        var codigo = jtfCodigo.getText().replaceAll("\\D", "");
        if (StringUtils.isNotBlank(codigo)) {
            where.append(" AND p.id = ").append(Long.parseLong(codigo));
        }

        // Aspas simples são duplicadas para não quebrarem o literal da consulta
        var nome = jtfNome.getText();
        if (StringUtils.isNotBlank(nome)) {
            where.append(" AND p.nome LIKE '%").append(nome.replace("'", "''")).append("%' ");
        }

        var fantasia = jtfFantasia.getText();
        if (StringUtils.isNotBlank(fantasia)) {
            where.append(" AND p.fantasia LIKE '%").append(fantasia.replace("'", "''")).append("%' ");
        }

        var email = jtfEmail.getText();
        if (StringUtils.isNotBlank(email)) {
            where.append(" AND p.email LIKE '%").append(email.replace("'", "''")).append("%' ");
        }

        // Non-digits are stripped from the input, and parentheses and spaces are removed from both
        // stored phones before matching. For example, input "(11) 9999" becomes "119999", which
        // matches stored "(11) 9999-0000" because that turns into "119999-0000". The two LIKE
        // tests are wrapped in parentheses so the OR stays inside this one AND condition.
        var telefone = jtfTelefone.getText().replaceAll("\\D", "");
        if (StringUtils.isNotBlank(telefone)) {
            where.append(" AND (REPLACE(REPLACE(REPLACE(p.telefone1, '(', ''), ')', ''), ' ', '') LIKE '%").append(telefone).append("%' ");
            where.append(" OR REPLACE(REPLACE(REPLACE(p.telefone2, '(', ''), ')', ''), ' ', '') LIKE '%").append(telefone).append("%') ");
        }

        // Input digits are matched against the stored document with dots, slashes and hyphens
        // removed, so typing "123.456" or "123456" finds "123.456.789-00".
        var cpfCnpj = jtfCpfCnpj.getText().replaceAll("\\D", "");
        if (StringUtils.isNotBlank(cpfCnpj)) {
            where.append(" AND REPLACE(REPLACE(REPLACE(p.cpfCnpj, '.', ''), '/', ''), '-', '') LIKE '%").append(cpfCnpj).append("%' ");
        }

        // Filters by the city's IBGE code through alias c, and only after a city has been picked.
        if (cidade != null) {
            where.append(" AND c.codIbge = ").append(cidade.getCodIbge());
        }

        var situacao = jcbSituacao.getSelectedIndex();
        if (situacao != 0) {
            where.append(" AND p.situacao = ");
            where.append(situacao == 1 ? PessoaUtil.Situacao.ATIVO.getCodigo() : PessoaUtil.Situacao.INATIVO.getCodigo());
        }
        return where;
    }

    /**
     * Método que inicializa os componentes da tela.
     */
    @SuppressWarnings({"unchecked", "checkstyle:AvoidNestedBlocks"})
    private void initComponents() {

        // Builds the whole component tree. Each listener only delegates to a handler method
        // further down, and all wiring to data happens in the constructor after this returns.
        jpmCliente = new JPopupMenu();
        jmiDuplicar = new JMenuItem();
        jSeparator1 = new JPopupMenu.Separator();
        jmiAlterar = new JMenuItem();
        jmiExcluir = new JMenuItem();
        jSeparator3 = new JPopupMenu.Separator();
        jmiImprimir = new JMenu();
        jmiImprimirFicha = new JMenuItem();
        jmiImprimirFicha13cm = new JMenuItem();
        jPanel5 = new JPanel();
        jlTotalPaginas = new PanelInfo();
        jpTotalRegistros = new PanelInfo();
        jPanel7 = new JPanel();
        jbPrimeiraPagina = new ButtonEsquerdaDuplo();
        jbAnteriorPagina = new ButtonEsquerda();
        jcbPaginas = new JComboBox<>();
        jbProximaPagina = new ButtonDireita();
        jbUltimaPagina = new ButtonDireitaDuplo();
        jPanel6 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTable = new JTable();
        jpFiltro = new JPanel();
        jpFiltroInfo = new JPanel();
        jPanel2 = new JPanel();
        jcbFixarFiltro = new ToggleButtonBloquear();
        jtbFiltros = new ToggleButtonFiltros();
        jlTitulos = new JLabel();
        jlContaRegistros = new JLabel();
        jpFiltroCampos = new JPanel();
        jLabel3 = new JLabel();
        jtfCpfCnpj = new JTextField();
        jLabel12 = new JLabel();
        jtfFantasia = new JTextField();
        jLabel13 = new JLabel();
        jtfEmail = new JTextField();
        jLabel10 = new JLabel();
        jcbSituacao = new JComboBox<>();
        jtfNome = new JTextField();
        jLabel14 = new JLabel();
        jtfCodigo = new JTextField();
        jLabel4 = new JLabel();
        jtfCidade = new JTextField();
        jLabel15 = new JLabel();
        jtfTelefone = new JTextField();
        jLabel16 = new JLabel();
        buttonPesquisar1 = new ButtonPesquisar();
        jbRemoverCidade = new ButtonRemover();
        jPanel1 = new JPanel();
        jbBuscar1 = new ButtonPesquisar();
        jbFechar = new ButtonFechar();
        jbExcluir = new ButtonExcluir();
        jbAlterar = new ButtonAlterar();
        jbNovo = new ButtonNovo();
        jbLimpar = new ButtonLimpar();

        // Popup menu for table rows: duplicate, edit, delete, and a print submenu. The same popup
        // is shown from both the table and the scroll pane.
        jmiDuplicar.setIcon(new IconSvg("icons/svg/file_copy.svg")); // NOI18N
        jmiDuplicar.setText("Duplicar Registro");
        jmiDuplicar.setToolTipText("");
        jmiDuplicar.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jmiDuplicar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jmiDuplicarActionPerformed(evt);
            }
        });
        jpmCliente.add(jmiDuplicar);
        jpmCliente.add(jSeparator1);

        jmiAlterar.setIcon(new IconSvg("icons/svg/edit.svg")); // NOI18N
        jmiAlterar.setText("Alterar");
        jmiAlterar.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jmiAlterar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jmiAlterarActionPerformed(evt);
            }
        });
        jpmCliente.add(jmiAlterar);

        jmiExcluir.setIcon(new IconSvg("icons/svg/delete.svg")); // NOI18N
        jmiExcluir.setText("Excluir");
        jmiExcluir.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jmiExcluir.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jmiExcluirActionPerformed(evt);
            }
        });
        jpmCliente.add(jmiExcluir);
        jpmCliente.add(jSeparator3);

        // The print submenu offers two report layouts, each leading to imprimirFichaCadastral with
        // a different report file name.
        jmiImprimir.setIcon(new IconSvg("icons/svg/print.svg")); // NOI18N
        jmiImprimir.setText("Imprimir");

        jmiImprimirFicha.setText("Imprimir Ficha Cadastral");
        jmiImprimirFicha.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jmiImprimirFicha.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jmiImprimirFichaActionPerformed(evt);
            }
        });
        jmiImprimir.add(jmiImprimirFicha);

        jmiImprimirFicha13cm.setText("Imprimir Ficha Cadastral 13cm");
        jmiImprimirFicha13cm.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jmiImprimirFicha13cm.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jmiImprimirFicha13cmActionPerformed(evt);
            }
        });
        jmiImprimir.add(jmiImprimirFicha13cm);

        jpmCliente.add(jmiImprimir);

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Consulta de Clientes");
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        setMaximumSize(null);
        // Minimum and preferred size are the same, so pack() opens the window at its minimum size.
        setMinimumSize(new java.awt.Dimension(1000, 450));
        setPreferredSize(new java.awt.Dimension(1000, 450));
        // Only the closed event has a handler, and it clears the shared instance. All other
        // internal-frame events are ignored.
        addInternalFrameListener(new InternalFrameListener() {
            @Override
            public void internalFrameDeactivated(InternalFrameEvent evt) {
            }

            @Override
            public void internalFrameClosing(InternalFrameEvent evt) {
            }

            @Override
            public void internalFrameClosed(InternalFrameEvent evt) {
                formInternalFrameClosed(evt);
            }

            @Override
            public void internalFrameIconified(InternalFrameEvent evt) {
            }

            @Override
            public void internalFrameOpened(InternalFrameEvent evt) {
            }

            @Override
            public void internalFrameActivated(InternalFrameEvent evt) {
            }

            @Override
            public void internalFrameDeiconified(InternalFrameEvent evt) {
            }
        });
        // Watches every property change on the frame, but formPropertyChange only acts on the
        // maximized property.
        addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                formPropertyChange(evt);
            }
        });

        jPanel5.setBackground(UIManager.getColor("Panel.header"));
        jPanel5.setPreferredSize(new java.awt.Dimension(40, 40));

        // Header bar holding the page label, the total label and the pagination controls, centred
        // with 8 px gaps.
        var flowLayout2 = new FlowLayout(FlowLayout.CENTER, 8, 0);
        flowLayout2.setAlignOnBaseline(true);
        jPanel5.setLayout(flowLayout2);

        jlTotalPaginas.setPreferredSize(new java.awt.Dimension(120, 25));
        jlTotalPaginas.setText("Paginas");
        jPanel5.add(jlTotalPaginas);

        jpTotalRegistros.setPreferredSize(new java.awt.Dimension(120, 25));
        jpTotalRegistros.setText("Total");
        jPanel5.add(jpTotalRegistros);

        jPanel7.setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));
        jPanel7.setOpaque(false);
        jPanel7.setPreferredSize(new java.awt.Dimension(300, 35));
        jPanel7.setLayout(new FlowLayout(FlowLayout.CENTER, 4, 0));

        jbPrimeiraPagina.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbPrimeiraPaginaActionPerformed(evt);
            }
        });
        jPanel7.add(jbPrimeiraPagina);

        jbAnteriorPagina.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbAnteriorPaginaActionPerformed(evt);
            }
        });
        jPanel7.add(jbAnteriorPagina);

        jcbPaginas.setFont(new java.awt.Font("Segoe UI Historic", 0, 12)); // NOI18N
        // Page sizes are kept as strings because initPagination parses the selected item with
        // Integer.valueOf, so every new entry must be a plain integer.
        jcbPaginas.setModel(new DefaultComboBoxModel<>(new String[]{"30", "50", "80", "100", "150", "200", "250", "300", "350", "400", "500", "600", "700", "800", "900", "1000", "2000", "3000", "4000", "5000", "10000", "20000", "50000"}));
        // Not focusable, so it never receives the shortcut key events, and clicking it does not
        // take focus from the filter fields or the table.
        jcbPaginas.setFocusable(false);
        jcbPaginas.setPreferredSize(new java.awt.Dimension(75, 35));
        jcbPaginas.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                jcbPaginasItemStateChanged(evt);
            }
        });
        jPanel7.add(jcbPaginas);

        jbProximaPagina.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbProximaPaginaActionPerformed(evt);
            }
        });
        jPanel7.add(jbProximaPagina);

        jbUltimaPagina.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbUltimaPaginaActionPerformed(evt);
            }
        });
        jPanel7.add(jbUltimaPagina);

        jPanel5.add(jPanel7);

        getContentPane().add(jPanel5, BorderLayout.NORTH);

        jPanel6.setMinimumSize(new java.awt.Dimension(0, 0));
        jPanel6.setLayout(new BorderLayout());

        // Both scrollbars always show, and the table uses AUTO_RESIZE_OFF, so wide columns scroll
        // horizontally instead of being squeezed.
        jScrollPane1.setBorder(BorderFactory.createEtchedBorder());
        jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setMaximumSize(null);
        jScrollPane1.setMinimumSize(null);
        // Catches right-clicks on the scroll pane area outside the table's rows, so the popup is
        // reachable even when the list is short.
        jScrollPane1.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jScrollPane1MouseClicked(evt);
            }
        });

        // Placeholder model with all cells read-only. The constructor replaces it with
        // tableModelClientes, so these headers and editability flags only last until then.
        jTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{"Código", "Razão Social/Nome", "Fantasia", "Tipo", "Cpf/Cnpj", "Telefone", "Cidade", "E-mail", "Situação", "Cliente"}) {
            boolean[] canEdit = {false, false, false, false, false, false, false, false, false, false};

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jTable.setGridColor(new java.awt.Color(204, 204, 204));
        jTable.setMaximumSize(null);
        // Single selection: every action reads one row through getSelectedRow.
        jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jTableMouseClicked(evt);
            }
        });
        jTable.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                jTableKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(jTable);
        // These fixed widths apply to the placeholder model's columns, and the setModel call in
        // the constructor discards them together with those columns.
        if (jTable.getColumnModel().getColumnCount() > 0) {
            jTable.getColumnModel().getColumn(0).setMinWidth(50);
            jTable.getColumnModel().getColumn(0).setPreferredWidth(50);
            jTable.getColumnModel().getColumn(0).setMaxWidth(50);
            jTable.getColumnModel().getColumn(3).setMinWidth(30);
            jTable.getColumnModel().getColumn(3).setPreferredWidth(30);
            jTable.getColumnModel().getColumn(3).setMaxWidth(30);
            jTable.getColumnModel().getColumn(4).setMinWidth(110);
            jTable.getColumnModel().getColumn(4).setPreferredWidth(110);
            jTable.getColumnModel().getColumn(4).setMaxWidth(110);
            jTable.getColumnModel().getColumn(5).setMinWidth(100);
            jTable.getColumnModel().getColumn(5).setPreferredWidth(100);
            jTable.getColumnModel().getColumn(5).setMaxWidth(100);
            jTable.getColumnModel().getColumn(6).setMinWidth(140);
            jTable.getColumnModel().getColumn(6).setPreferredWidth(140);
            jTable.getColumnModel().getColumn(6).setMaxWidth(200);
            jTable.getColumnModel().getColumn(8).setMinWidth(0);
            jTable.getColumnModel().getColumn(8).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(8).setMaxWidth(0);
            jTable.getColumnModel().getColumn(9).setMinWidth(0);
            jTable.getColumnModel().getColumn(9).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(9).setMaxWidth(0);
        }

        jPanel6.add(jScrollPane1, BorderLayout.CENTER);

        jpFiltro.setMinimumSize(new java.awt.Dimension(1050, 610));
        // Preferred height 130 matches the expanded height in collapseFiltro, which later rewrites
        // this preferred size while animating.
        jpFiltro.setPreferredSize(new java.awt.Dimension(1050, 130));
        jpFiltro.setLayout(new BorderLayout());

        jpFiltroInfo.setBackground(UIManager.getColor("Panel.header"));
        jpFiltroInfo.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 6));
        jpFiltroInfo.setPreferredSize(new java.awt.Dimension(994, 30));
        jpFiltroInfo.setLayout(new BoxLayout(jpFiltroInfo, BoxLayout.LINE_AXIS));

        jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 6, 0));

        // Pin toggle: its selected state is also saved as the default expanded state for the next
        // opening.
        jcbFixarFiltro.setMaximumSize(new java.awt.Dimension(40, 30));
        jcbFixarFiltro.setMinimumSize(new java.awt.Dimension(40, 30));
        jcbFixarFiltro.setPreferredSize(new java.awt.Dimension(40, 30));
        jcbFixarFiltro.setSvgIconScale("sm");
        jcbFixarFiltro.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jcbFixarFiltroActionPerformed(evt);
            }
        });
        jPanel2.add(jcbFixarFiltro);

        // Filter toggle: clicking it expands or collapses the filter panel through collapseFiltro.
        // collapseFiltro(Boolean) keeps its selected state in step with filtroExpandido.
        jtbFiltros.setMaximumSize(new java.awt.Dimension(125, 30));
        jtbFiltros.setMinimumSize(new java.awt.Dimension(125, 30));
        jtbFiltros.setPreferredSize(new java.awt.Dimension(125, 30));
        jtbFiltros.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jtbFiltrosActionPerformed(evt);
            }
        });
        jPanel2.add(jtbFiltros);

        jpFiltroInfo.add(jPanel2);

        jlTitulos.setFont(new java.awt.Font("Segoe UI", 1, 14)); // NOI18N
        jlTitulos.setHorizontalAlignment(SwingConstants.CENTER);
        jlTitulos.setText("Registro(s):");
        jlTitulos.setPreferredSize(new java.awt.Dimension(90, 20));
        jpFiltroInfo.add(jlTitulos);

        jlContaRegistros.setFont(new java.awt.Font("Segoe UI", 1, 14)); // NOI18N
        jlContaRegistros.setHorizontalAlignment(SwingConstants.LEFT);
        jlContaRegistros.setText("0");
        jlContaRegistros.setPreferredSize(new java.awt.Dimension(120, 20));
        jpFiltroInfo.add(jlContaRegistros);

        jpFiltro.add(jpFiltroInfo, BorderLayout.NORTH);

        jpFiltroCampos.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        jLabel3.setText("CPF/CNPJ:");
        jLabel3.setPreferredSize(new java.awt.Dimension(31, 30));

        jtfCpfCnpj.setPreferredSize(new java.awt.Dimension(64, 35));
        jtfCpfCnpj.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                jtfCpfCnpjKeyReleased(evt);
            }
        });

        jLabel12.setText("Fantasia:");
        jLabel12.setPreferredSize(new java.awt.Dimension(46, 35));

        jtfFantasia.setPreferredSize(new java.awt.Dimension(64, 35));
        jtfFantasia.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                jtfFantasiaKeyReleased(evt);
            }
        });

        jLabel13.setText("E-mail:");
        jLabel13.setPreferredSize(new java.awt.Dimension(37, 35));

        jtfEmail.setPreferredSize(new java.awt.Dimension(64, 35));
        jtfEmail.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                jtfEmailKeyReleased(evt);
            }
        });

        jLabel10.setText("Situação:");
        jLabel10.setPreferredSize(new java.awt.Dimension(48, 30));

        // Item order is significant, because getFiltro maps the selected index (0, 1, 2) to the
        // situation condition.
        jcbSituacao.setModel(new DefaultComboBoxModel<>(new String[]{"Todos", "Ativos", "Inativos"}));
        jcbSituacao.setPreferredSize(new java.awt.Dimension(110, 35));
        jcbSituacao.setRequestFocusEnabled(false);
        jcbSituacao.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                jcbSituacaoItemStateChanged(evt);
            }
        });

        jtfNome.setPreferredSize(new java.awt.Dimension(64, 35));
        jtfNome.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                jtfNomeKeyReleased(evt);
            }
        });

        jLabel14.setText("Nome:");
        jLabel14.setPreferredSize(new java.awt.Dimension(36, 30));

        // Code filter: jtfCodigoKeyTyped drops any typed character that is not a digit.
        jtfCodigo.setPreferredSize(new java.awt.Dimension(64, 35));
        jtfCodigo.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                jtfCodigoKeyReleased(evt);
            }

            @Override
            public void keyTyped(KeyEvent evt) {
                jtfCodigoKeyTyped(evt);
            }
        });

        jLabel4.setText("Código:");
        jLabel4.setPreferredSize(new java.awt.Dimension(31, 30));

        // Read-only display of the picked city. The filter reads the `cidade` field instead, and
        // only the search and remove buttons change both.
        jtfCidade.setEditable(false);
        jtfCidade.setFocusable(false);
        jtfCidade.setPreferredSize(new java.awt.Dimension(64, 35));

        jLabel15.setText("Cidade:");
        jLabel15.setPreferredSize(new java.awt.Dimension(40, 35));

        jtfTelefone.setPreferredSize(new java.awt.Dimension(64, 35));
        jtfTelefone.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                jtfTelefoneKeyReleased(evt);
            }
        });

        jLabel16.setText("Telefone:");
        jLabel16.setPreferredSize(new java.awt.Dimension(48, 35));

        buttonPesquisar1.setText("");
        buttonPesquisar1.setPreferredSize(new java.awt.Dimension(40, 35));
        buttonPesquisar1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonPesquisar1ActionPerformed(evt);
            }
        });

        jbRemoverCidade.setSvgIconScale("sm");
        jbRemoverCidade.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbRemoverCidadeActionPerformed(evt);
            }
        });

        // Two filter rows: code, name, fantasia and situation on top; CPF/CNPJ, e-mail, phone and
        // the city picker underneath.
        GroupLayout jpFiltroCamposLayout = new GroupLayout(jpFiltroCampos);
        jpFiltroCampos.setLayout(jpFiltroCamposLayout);
        jpFiltroCamposLayout.setHorizontalGroup(
                jpFiltroCamposLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jpFiltroCamposLayout.createSequentialGroup()
                                .addGroup(jpFiltroCamposLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jpFiltroCamposLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addGroup(jpFiltroCamposLayout.createSequentialGroup()
                                                .addComponent(jtfCodigo, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jLabel14, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addComponent(jtfCpfCnpj, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jpFiltroCamposLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addGroup(jpFiltroCamposLayout.createSequentialGroup()
                                                .addGap(3, 3, 3)
                                                .addComponent(jtfNome, GroupLayout.PREFERRED_SIZE, 369, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jLabel12, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jtfFantasia, GroupLayout.DEFAULT_SIZE, 235, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jcbSituacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(jpFiltroCamposLayout.createSequentialGroup()
                                                .addComponent(jLabel13, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jtfEmail, GroupLayout.DEFAULT_SIZE, 245, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(jLabel16, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jtfTelefone, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jLabel15, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(buttonPesquisar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jtfCidade, GroupLayout.PREFERRED_SIZE, 248, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jbRemoverCidade, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))));
        jpFiltroCamposLayout.setVerticalGroup(
                jpFiltroCamposLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jpFiltroCamposLayout.createSequentialGroup()
                                .addGroup(jpFiltroCamposLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jtfCodigo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jtfNome, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel14, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jpFiltroCamposLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(jpFiltroCamposLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jtfCpfCnpj, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jLabel13, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jtfEmail, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(GroupLayout.Alignment.TRAILING, jpFiltroCamposLayout.createSequentialGroup()
                                                .addGap(0, 0, Short.MAX_VALUE)
                                                .addGroup(jpFiltroCamposLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(GroupLayout.Alignment.TRAILING, jpFiltroCamposLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                                .addComponent(jtfTelefone, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addComponent(jLabel16, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(GroupLayout.Alignment.TRAILING, jpFiltroCamposLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                .addComponent(buttonPesquisar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addComponent(jLabel15, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addComponent(jtfCidade, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addComponent(jbRemoverCidade, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))))
                        .addGroup(jpFiltroCamposLayout.createSequentialGroup()
                                .addGroup(jpFiltroCamposLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(jpFiltroCamposLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(jLabel12, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jtfFantasia, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(jpFiltroCamposLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jcbSituacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addGap(41, 41, 41)));

        jpFiltro.add(jpFiltroCampos, BorderLayout.CENTER);

        jPanel6.add(jpFiltro, BorderLayout.SOUTH);

        getContentPane().add(jPanel6, BorderLayout.CENTER);

        // Bottom bar: search and clear on the left, then new, edit, delete and close on the right
        // after a stretchable gap of at least 240 px.
        jPanel1.setBackground(UIManager.getColor("Panel.bottom"));
        jPanel1.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jPanel1.setPreferredSize(new java.awt.Dimension(912, 50));

        jbBuscar1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbBuscar1ActionPerformed(evt);
            }
        });

        jbFechar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });

        jbExcluir.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbExcluirActionPerformed(evt);
            }
        });

        jbAlterar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbAlterarActionPerformed(evt);
            }
        });

        jbNovo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbNovoActionPerformed(evt);
            }
        });

        jbLimpar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbLimparActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jbBuscar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jbLimpar, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 240, Short.MAX_VALUE)
                                .addComponent(jbNovo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jbAlterar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jbExcluir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap()));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jbLimpar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jbExcluir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jbAlterar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jbNovo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jbBuscar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addGap(0, 3, Short.MAX_VALUE)));

        getContentPane().add(jPanel1, BorderLayout.PAGE_END);

        // Sizes the frame to its preferred size, which was set to the same 1000x450 as the
        // minimum.
        pack();
    }

    /**
     * Double left-click edits the selected row. A single right-click first moves the selection to
     * the cell under the pointer, so popup actions apply to that row. Outside any row, the old
     * selection stays and the popup still opens.
     */
    private void jTableMouseClicked(MouseEvent evt) {
        if (evt.getButton() == MouseEvent.BUTTON1 && evt.getClickCount() == 2) {
            editar();
        }

        if (evt.getButton() == MouseEvent.BUTTON3 && evt.getClickCount() == 1) {
            final int col = jTable.columnAtPoint(evt.getPoint());
            final int row = jTable.rowAtPoint(evt.getPoint());

            if (col != -1 && row != -1) {
                jTable.setColumnSelectionInterval(col, col);
                jTable.setRowSelectionInterval(row, row);
            }
            jpmCliente.show(jTable, evt.getX(), evt.getY());
        }
    }

    /**
     * F5 pressed in the table reloads the current page without returning to page 1. The shared
     * release handler then reloads again from page 1.
     */
    private void jTableKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_F5) {
            initPagination();
        }
    }

    /**
     * Clearing the shared reference makes the next getInstancia call build a new window instead of
     * returning a closed one.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {
        FrmClientes = null;
    }

    private void jmiAlterarActionPerformed(ActionEvent evt) {
        editar();
    }

    private void jmiExcluirActionPerformed(ActionEvent evt) {
        excluir();
    }

    /**
     * Same right-click handling as the table's, for clicks that land on the scroll pane itself;
     * the popup is anchored on the table.
     */
    private void jScrollPane1MouseClicked(MouseEvent evt) {
        if (evt.getButton() == MouseEvent.BUTTON3 && evt.getClickCount() == 1) {
            final int col = jTable.columnAtPoint(evt.getPoint());
            final int row = jTable.rowAtPoint(evt.getPoint());

            if (col != -1 && row != -1) {
                jTable.setColumnSelectionInterval(col, col);
                jTable.setRowSelectionInterval(row, row);
            }
            jpmCliente.show(jTable, evt.getX(), evt.getY());
        }
    }

    /**
     * Needs a selected row. After a blocking yes/no confirmation, it asks the controller to copy
     * the record as a client into a new client, then reloads the current page so the copy can
     * appear.
     */
    private void jmiDuplicarActionPerformed(ActionEvent evt) {
        int linha = jTable.getSelectedRow();
        if (linha < 0) {
            JOptionPane.showMessageDialog(this, "Selecione o item que deseja Duplicar!");
            return;
        }
        var cliente = tableModelClientes.getValue(linha);
        // %n gives a platform line break between the question and the code/name line in the
        // dialog.
        String msg = String.format("Deseja realmente duplicar o registro?%nCódigo: %s - Nome: %s", cliente.getId(), cliente.getNome());
        var retorno = ENotificacao.monta(ENotificacao.Tipo.PERGUNTAR_ALERTA, "Duplicar Registro", msg).get();
        if (retorno == ENotificacao.TipoRetorno.SIM) {
            pessoaController.duplicate(cliente.getId(), Pessoa.TipoPessoa.CLIENTE, Pessoa.TipoPessoa.CLIENTE);
            initPagination();
        }
    }

    /**
     * Saves the maximized state as "true" or "false" whenever the user maximizes or restores the
     * frame.
     */
    private void formPropertyChange(PropertyChangeEvent evt) {
        if (JInternalFrame.IS_MAXIMUM_PROPERTY.equals(evt.getPropertyName())) {
            ErpApplication.EProp.setProp("FrmClientes.maximum", String.valueOf(evt.getNewValue()));
        }
    }

    private void jmiImprimirFichaActionPerformed(ActionEvent evt) {
        imprimirFichaCadastral();
    }

    /**
     * Same flow as the full ficha, but with the alternate report file.
     */
    private void jmiImprimirFicha13cmActionPerformed(ActionEvent evt) {
        imprimirFichaCadastral("REP22_13CM.jasper");
    }

    private void limparCampos() {
        jtfCodigo.setText("");
        jtfNome.setText("");
        jtfFantasia.setText("");
        jtfCpfCnpj.setText("");
        jtfEmail.setText("");
        jtfTelefone.setText("");
        jtfCidade.setText("");
        cidade = null;
        jcbSituacao.setSelectedIndex(0);

        // Reloads from page 1 right away. The cleared text fields also restart the debounce timer,
        // so one more reload follows.
        page = 1;
        initPagination();
    }

    /**
     * Acts only on SELECTED, ignoring the DESELECTED event that comes first, so the property is
     * written once per change. It only saves the choice; the table picks the new situation up on
     * the next initPagination.
     */
    private void jcbSituacaoItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            ErpApplication.EProp.setProp("consulta.clientes.filtro.situacao", jcbSituacao.getSelectedItem().toString());
        }
    }

    /**
     * Consumes any typed character that is not one of the ten digits, so it never reaches the
     * field. Pasted text does not pass through keyTyped, and getFiltro strips non-digits before
     * using the code.
     */
    private void jtfCodigoKeyTyped(KeyEvent evt) {
        final String caracteres = "0987654321";
        if (!caracteres.contains((evt.getKeyChar() + ""))) {
            evt.consume();
        }
    }

    /**
     * Saves the new page size and restarts at page 1, because the old page number may not exist
     * under the new size. For example, page 4 of 30 per page is past the end at 100 per page with
     * 95 records.
     */
    private void jcbPaginasItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            ErpApplication.EProp.setProp("consulta.clientes.qtdpagina", jcbPaginas.getSelectedItem().toString());
            page = 1;
            initPagination();
        }
    }

    /**
     * Empty: reloads for typed filter text come from the document listener and its debounce timer,
     * not from these key handlers.
     */
    private void jtfNomeKeyReleased(KeyEvent evt) {
    }

    private void jtfCodigoKeyReleased(KeyEvent evt) {
    }

    private void jtfFantasiaKeyReleased(KeyEvent evt) {
    }

    private void jtfCpfCnpjKeyReleased(KeyEvent evt) {
    }

    private void jtfEmailKeyReleased(KeyEvent evt) {
    }

    private void jtfTelefoneKeyReleased(KeyEvent evt) {
    }

    /**
     * Explicit search: reloads from page 1 and toggles the filter panel, unless it is pinned and
     * expanded.
     */
    private void jbBuscar1ActionPerformed(ActionEvent evt) {
        page = 1;
        initPagination();
        collapseFiltro();
    }

    private void jbFecharActionPerformed(ActionEvent evt) {
        dispose();
    }

    private void jbExcluirActionPerformed(ActionEvent evt) {
        excluir();
    }

    private void jbAlterarActionPerformed(ActionEvent evt) {
        editar();
    }

    private void jbNovoActionPerformed(ActionEvent evt) {
        incluir();
    }

    private void jbLimparActionPerformed(ActionEvent evt) {
        limparCampos();
    }

    /**
     * The page > 1 guard keeps the page at 1 or above; the button is also disabled on page 1.
     */
    private void jbAnteriorPaginaActionPerformed(ActionEvent evt) {
        if (page > 1) {
            page--;
            initPagination();
        }
    }

    /**
     * Moves forward only while pages remain. When the result has 0 pages, page 1 is not below 0,
     * so nothing happens.
     */
    private void jbProximaPaginaActionPerformed(ActionEvent evt) {
        if (page < totalPage) {
            page++;
            initPagination();
        }
    }

    /**
     * max with 1 keeps `page` at 1 or above when the filter matches nothing and totalPage is 0.
     */
    private void jbUltimaPaginaActionPerformed(ActionEvent evt) {
        page = Math.max(totalPage, 1);
        initPagination();
    }

    private void jbPrimeiraPaginaActionPerformed(ActionEvent evt) {
        page = 1;
        initPagination();
    }

    /**
     * A null result from the city search leaves the current city and the grid unchanged. A picked
     * city is shown as "name/UF" and triggers a reload from page 1.
     */
    private void buttonPesquisar1ActionPerformed(ActionEvent evt) {
        var cidadePesquisa = FrmPesquisaCidades.getCidade();
        if (cidadePesquisa != null) {
            cidade = cidadePesquisa;
            jtfCidade.setText(cidadePesquisa.getNome() + "/" + cidadePesquisa.getUf());
            jtfCidade.setToolTipText(cidadePesquisa.getNome() + "/" + cidadePesquisa.getUf());

            page = 1;
            initPagination();
        }
    }

    /**
     * Removes the city condition and reloads from page 1, even when no city was set.
     */
    private void jbRemoverCidadeActionPerformed(ActionEvent evt) {
        cidade = null;
        jtfCidade.setText("");
        jtfCidade.setToolTipText("");

        page = 1;
        initPagination();
    }

    /**
     * Saves the pin state as the expanded-at-open default. Pinning while collapsed expands the
     * panel: the flag is false, so collapseFiltro() passes its guard and flips the panel open.
     */
    private void jcbFixarFiltroActionPerformed(ActionEvent evt) {
        ErpApplication.EProp.setProp("consulta.clientes.filtro.expandido", String.valueOf(jcbFixarFiltro.isSelected()));
        // Se está fixando expandido e não estava antes, garante expandido.
        if (jcbFixarFiltro.isSelected() && !filtroExpandido) {
            collapseFiltro();
        }
    }

    /**
     * Toggles the filter panel; collapseFiltro() ignores the request while the panel is pinned and
     * expanded.
     */
    private void jtbFiltrosActionPerformed(ActionEvent evt) {
        collapseFiltro();
    }

    private void imprimirFichaCadastral() {
        imprimirFichaCadastral("REP22.jasper");
    }

    /**
     * Does nothing when no row is selected. Otherwise it shows a progress window and loads the
     * client again by id in the background, so the report uses the full stored record instead of
     * the row object shown in the grid.
     */
    private void imprimirFichaCadastral(final String modelo) {
        var linha = jTable.getSelectedRow();
        // Verifica se ha o cadastro selecionado
        if (linha != -1) {
            final var progress = FrmStatusProgress.get();
            progress.setMensagem("Obtendo informações, aguarde...");
            // Only the plain ficha item is disabled while the report is built, and both branches
            // of done() enable it again.
            jmiImprimirFicha.setEnabled(false);
            final Pessoa findCliente = tableModelClientes.getValue(linha);
            final var worker = new SwingWorker<JasperPrint, Void>() {
                @Override
                protected JasperPrint doInBackground() throws Exception {
                    JasperPrint jpPrint = null;
                    // The report is filled only if the client still exists. Otherwise
                    // doInBackground returns null, and done() hands that null result to
                    // PrinterService.dialog.
                    Optional<Pessoa> optCliente = pessoaController.findById(findCliente.getId(), Pessoa.TipoPessoa.CLIENTE);

                    if (optCliente.isPresent()) {
                        JRBeanCollectionDataSource dataSource = new JRBeanCollectionDataSource(Collections.singletonList(optCliente.get().toListaPessoa()));
                        Map<String, Object> parametros = new HashMap<>();

                        // doInBackground runs off the event thread, so the progress text update is
                        // queued onto it.
                        SwingUtilities.invokeLater(() -> progress.setMensagem("Preparando impressão, aguarde..."));
                        jpPrint = JasperFillManager.fillReport(JasperUtil.loadReport(modelo), parametros, dataSource);
                    }
                    return jpPrint;
                }

                // Runs on the event thread. get() rethrows any exception from doInBackground
                // wrapped in an ExecutionException, which leads to the error branch. Both branches
                // close the progress window and enable the menu item again.
                @Override
                protected void done() {
                    try {
                        JasperPrint jpPrint = get();
                        progress.dispose();
                        jmiImprimirFicha.setEnabled(true);
                        PrinterService.dialog(jpPrint, "Relatório Ficha Cadastral");
                    } catch (Exception ex) {
                        progress.dispose();
                        jmiImprimirFicha.setEnabled(true);
                        DialogException.open("Problemas ao imprimir ficha cadastral", ex).get();
                    }
                }
            };
            // The worker starts before the progress window is shown.
            worker.execute();
            progress.setVisible(true);
        }
    }

    /**
     * Inicia o Formulário de clientes para novo registro de cliente.
     */
    private void incluir() {
        // Checks the permission again, because the F1 shortcut reaches this method even when the
        // Novo button is disabled.
        if (permissao.isIncluir()) {
            FrmPrincipal.carregarTela(false, true, new ClienteForm());
        } else {
            MessageAlerts.getInstance().showMessage("Ação negada", "Seu usuário não tem permissão para esta ação!",
                    MessageAlerts.MessageType.WARNING);
        }
    }

    /**
     * Método utilizado para editar um cliente previamente cadastrado.
     */
    public void editar() {
        // Opens the form with the row's Pessoa from the table model, without checking any
        // permission. Double-click, F2, the Alterar button and the popup all lead here.
        int linha = jTable.getSelectedRow();
        if (linha < 0) {
            JOptionPane.showMessageDialog(this, "Selecione o item que deseja Editar!");
        } else {
            var cliente = tableModelClientes.getValue(linha);
            FrmPrincipal.carregarTela(false, true, new ClienteForm(cliente));
        }
    }

    /**
     * Método utilizado para verificar se o cliente pode ser excluído e, após
     * confirmação, excluí-lo.
     */
    private void excluir() {
        // Order of checks: permission, selected row, then the controller's test that the client
        // appears in no document movement. Only after all three does a confirmation open. Its
        // callback calls processarExcluir only when the action index is 0.
        if (permissao.isExcluir()) {
            var linha = jTable.getSelectedRow();
            if (linha < 0) {
                JOptionPane.showMessageDialog(this, "Selecione o item que deseja Excluir!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            } else {
                var cliente = tableModelClientes.getValue(linha);
                if (pessoaController.isNaoMovimentouDoc(Pessoa.TipoPessoa.CLIENTE, cliente.getId())) {
                    String msg = String.format("Deseja realmente excluir o cliente %s - %s?", cliente.getId(), cliente.getNome());

                    MessageAlerts.getInstance().showMessage("Atenção", msg, MessageAlerts.MessageType.WARNING, 0,
                            (controller, action) -> {
                                if (action == 0) {
                                    processarExcluir(cliente);
                                }
                            });
                } else {
                    MessageAlerts.getInstance().showMessage("Ação negada",
                            "Cliente está presente em movimentações de documentos, não pode ser excluído!",
                            MessageAlerts.MessageType.WARNING);
                }
            }
        } else {
            // The denied message blocks until the user dismisses it, because get() waits for the
            // notification.
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Ação negada", "Seu usuário não tem permissão para esta ação!").get();
        }
    }

    private void processarExcluir(Pessoa cliente) {
        // Shows a toast before the worker starts, so feedback appears while the delete runs off
        // the event thread.
        Notifications.getInstance().show(Notifications.Type.INFO,
                Notifications.Location.BOTTOM_CENTER, "Deletando cliente, aguarde...");
        final var workerExcluir = new SwingWorker<Boolean, Void>() {

            @Override
            protected Boolean doInBackground() throws Exception {
                pessoaController.delete(cliente);
                return true;
            }

            @Override
            protected void done() {
                // get() rethrows any failure from delete wrapped in an ExecutionException, so
                // success and failure are told apart here on the event thread.
                try {
                    get();

                    Notifications.getInstance().show(Notifications.Type.SUCCESS,
                            Notifications.Location.BOTTOM_CENTER,
                            String.format("Cliente %s excluido com sucesso!", cliente.getId()));

                    // Reloads the current page. If the deleted client was the only row on the last
                    // page, the clamp in initPagination falls back to page 1. For example, 31
                    // records at 30 per page, page 2, delete gives 30 records, totalPage 1, page 2
                    // > 1, so page 1 loads.
                    ClienteConsulta.this.initPagination();

                } catch (Exception e) {
                    log.error("Erro ao excluir Produto", e);
                    Notifications.getInstance().show(Notifications.Type.ERROR,
                            Notifications.Location.BOTTOM_CENTER,
                            String.format("Erro ao excluir cliente %s!", cliente.getId()));
                }
            }
        };
        workerExcluir.execute();
    }

    /**
     * Toggling is skipped only when the panel is both pinned and expanded. A panel that is pinned
     * but collapsed can still be toggled open.
     */
    private void collapseFiltro() {
        // Não colapsa se estiver fixado como true
        if (jcbFixarFiltro.isSelected() && filtroExpandido) {
            return;
        }
        collapseFiltro(null);
    }

    /**
     * A null argument flips the current state, and a value sets it directly. Either way, the
     * filter toggle button is synced to the result.
     */
    private void collapseFiltro(Boolean expandir) {
        if (expandir == null) {
            filtroExpandido = !filtroExpandido;
        } else {
            filtroExpandido = expandir;
        }
        jtbFiltros.setSelected(filtroExpandido);

        Dimension d = jpFiltro.getSize();
        Dimension collapsed = new Dimension(d.width, 40);
        Dimension expanded = new Dimension(d.width, 130);

        // Animates from the opposite height to the target, so expanding runs 40 to 130 and
        // collapsing runs 130 to 40, whatever the panel's actual height was.
        int startHeight = filtroExpandido ? collapsed.height : expanded.height;
        int endHeight = filtroExpandido ? expanded.height : collapsed.height;

        // Over 300 ms, each frame sets the preferred height to start + (end - start) * fraction.
        // Halfway through an expand that is 40 + 90 * 0.5 = 85 px. The parent BorderLayout lays
        // out the south panel at its preferred height, which is why revalidate follows each
        // change.
        Animator animator = new Animator(300, fraction -> {
            int newHeight = (int) (startHeight + (endHeight - startHeight) * fraction);
            jpFiltro.setPreferredSize(new Dimension(d.width, newHeight));
            jpFiltro.revalidate();
            jpFiltro.repaint();
        });
        animator.start();
    }

// Variables declaration - do not modify
    private ButtonPesquisar buttonPesquisar1;
    private JLabel jLabel10;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JScrollPane jScrollPane1;
    private JPopupMenu.Separator jSeparator1;
    private JPopupMenu.Separator jSeparator3;
    /**
     * Static, so each newly constructed window assigns its own table here. All row lookups and
     * selection reads in this class go through this field.
     */
    public static JTable jTable;
    private ButtonAlterar jbAlterar;
    private ButtonEsquerda jbAnteriorPagina;
    private ButtonPesquisar jbBuscar1;
    private ButtonExcluir jbExcluir;
    private ButtonFechar jbFechar;
    private ButtonLimpar jbLimpar;
    private ButtonNovo jbNovo;
    private ButtonEsquerdaDuplo jbPrimeiraPagina;
    private ButtonDireita jbProximaPagina;
    private ButtonRemover jbRemoverCidade;
    private ButtonDireitaDuplo jbUltimaPagina;
    private ToggleButtonBloquear jcbFixarFiltro;
    private JComboBox<String> jcbPaginas;
    /**
     * Raw-typed combo whose items are the three situation strings. Its selected index drives
     * getFiltro, and its selected text is saved to the properties.
     */
    private JComboBox jcbSituacao;
    private JLabel jlContaRegistros;
    private JLabel jlTitulos;
    private PanelInfo jlTotalPaginas;
    private JMenuItem jmiAlterar;
    private JMenuItem jmiDuplicar;
    private JMenuItem jmiExcluir;
    private JMenu jmiImprimir;
    private JMenuItem jmiImprimirFicha;
    private JMenuItem jmiImprimirFicha13cm;
    /**
     * Its preferred height is the one collapseFiltro animates between 40 and 130 px to show or
     * hide the filter fields.
     */
    private JPanel jpFiltro;
    private JPanel jpFiltroCampos;
    private JPanel jpFiltroInfo;
    private PanelInfo jpTotalRegistros;
    private JPopupMenu jpmCliente;
    private ToggleButtonFiltros jtbFiltros;
    /**
     * Display-only copy of the picked city as "name/UF". Filtering uses the `cidade` field, so
     * this text must be cleared together with it.
     */
    private JTextField jtfCidade;
    private JTextField jtfCodigo;
    private JTextField jtfCpfCnpj;
    private JTextField jtfEmail;
    private JTextField jtfFantasia;
    private JTextField jtfNome;
    private JTextField jtfTelefone;
// End of variables declaration

}
