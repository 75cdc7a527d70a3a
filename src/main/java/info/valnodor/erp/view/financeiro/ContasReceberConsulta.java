/*
 * Lists receivable titles (Financeiro of type R) in a Swing internal frame, filtered by date
 * ranges, situation, client, seller, payment form, bank, chart of accounts, cost centre and
 * document numbers. Every filter change ends in carregarTabela. It reads the controls on the event
 * thread, builds a condition and ORDER BY fragment, and loads the rows through
 * FinanceiroController in a SwingWorker. It then refreshes the table, the record count and the
 * total. The selected row drives editing, settling, duplicating, deleting, printing and an
 * animated side panel of the document's products, and the loaded rows can be exported to an xlsx
 * sheet. Sort order, filter-panel state, maximized state and divider width persist through
 * ErpApplication.EProp and EPrefs.
 */
package info.valnodor.erp.view.financeiro;

import com.formdev.flatlaf.ui.FlatUIUtils;
import com.formdev.flatlaf.util.Animator;
import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.ELabel;
import info.valnodor.erp.components.EPrefs;
import info.valnodor.erp.components.ETextField;
import info.valnodor.erp.components.TableHeaderPopupMenu;
import info.valnodor.erp.components.button.ButtonAlterar;
import info.valnodor.erp.components.button.ButtonBaixar;
import info.valnodor.erp.components.button.ButtonExcluir;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonFecharToolbarPrimary;
import info.valnodor.erp.components.button.ButtonLimpar;
import info.valnodor.erp.components.button.ButtonMultiplaBaixar;
import info.valnodor.erp.components.button.ButtonNovo;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.components.button.ButtonRemover;
import info.valnodor.erp.components.datetime.DatePicker;
import info.valnodor.erp.components.filechooser.api.JnaFileChooser;
import info.valnodor.erp.components.icon.IconSvg;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.option.ToastLocation;
import info.valnodor.erp.components.panel.PanelCarregando;
import info.valnodor.erp.components.renderer.FinanceiroCellRenderer;
import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.components.toast.Notifications;
import info.valnodor.erp.components.togglebutton.ToggleButtonBloquear;
import info.valnodor.erp.components.togglebutton.ToggleButtonFiltros;
import info.valnodor.erp.components.util.RequestFocusListener;
import info.valnodor.erp.controller.CaixaController;
import info.valnodor.erp.controller.CentroCustoController;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.FinanceiroController;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.controller.PlanoContaController;
import info.valnodor.erp.entity.Banco;
import info.valnodor.erp.entity.CentroCusto;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Financeiro;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.entity.Permissao;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.PlanoConta;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.util.enums.CaixaUtil;
import info.valnodor.erp.util.enums.FinanceiroUtil;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.caixa.FrmCaixaAbertura;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.financeiro.bancos.FrmImpressao;
import info.valnodor.erp.view.pesquisa.FrmPesquisaBancos;
import info.valnodor.erp.view.pesquisa.FrmPesquisaFormaPagamento;
import info.valnodor.erp.view.pesquisa.FrmPesquisaPessoas;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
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
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.DefaultTableModel;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.avalon.framework.ExceptionUtil;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Normally reached through getInstancia, which keeps one instance in the static FrmContasReceber
 * until the frame closes. The constructor is public and does all setup itself, including reading
 * the parameters, filling the combos and running the first query.
 */
public final class ContasReceberConsulta extends JInternalFrame {

    /**
     * Used only by exportarRegistros, to log the stack trace when writing a workbook fails.
     */
    private static final Logger log = LoggerFactory.getLogger("FrmContasReceber");
    /**
     * Slot for the single instance handed out by getInstancia. formInternalFrameClosed sets it
     * back to null, so the next getInstancia builds a new frame that rereads parameters, plans and
     * cost centres.
     */
    private static ContasReceberConsulta FrmContasReceber;
    /**
     * The controllers are static, so every instance of this frame shares the same controller
     * objects.
     */
    private static final PlanoContaController planoContaController = new PlanoContaController();
    private static final CentroCustoController centroCustoController = new CentroCustoController();
    private static final FinanceiroController financeiroController = new FinanceiroController();
    private static final DocController docController = new DocController();
    private static final CaixaController caixaController = new CaixaController();
    private static final ParametroController parametroController = new ParametroController();
    /**
     * Rows from the last completed load, replaced in done() of carregarTabela. abrirBaixaRapida
     * passes this whole list, not only the selected rows, to the quick settlement screen. excluir
     * removes rows from the table model but not from this list.
     */
    private List<Financeiro> titulos = new ArrayList<>();
    /**
     * Rights for the "Financeiro-ContasReceber" screen, resolved once in the constructor. incluir,
     * editar, excluir and duplicar test it again on every call, because F1, F2, Delete and the
     * popup reach them even when the matching button is disabled.
     */
    private Permissao permissao;
    /**
     * Loaded in the constructor from the four cash-generation keys. Its isGeraCaixa decides
     * whether settling needs an open cash register. It stays null until the constructor reaches
     * that step.
     */
    private Parametros params = null;
    /**
     * Filled only when a person is picked through the search dialog. While set, carregarTabela
     * filters by the person's id and the name field is read-only. While null, any typed name is
     * matched with LIKE instead.
     */
    private Pessoa cliente, vendedor;
    /**
     * Payment form picked through FrmPesquisaFormaPagamento. It behaves like cliente: when set,
     * filtering is by id; otherwise it is by the typed name.
     */
    private FormaPagamento formaPagamento;
    /**
     * Bank chosen in the Adicionais tab, where null means no bank condition. Unlike client, seller
     * and payment form, there is no typed fallback. The label only shows what setBanco wrote.
     */
    private Banco BANCO = null;
    /**
     * True while the filter panel is expanded to 205 high, false while it is collapsed to 40. Read
     * at startup from "contas.receber.filtro.expandido" and flipped or set by
     * collapseFiltro(Boolean).
     */
    private boolean filtroExpandido = true;
    AnnotationResolver resolverFinanceiro = new AnnotationResolver(Financeiro.class);
    /**
     * Each "property:Header" pair binds a Financeiro property to a column title.
     * TableColumnAdjuster and baixarTitulo find columns by these titles, so renaming a header here
     * silently detaches those lookups.
     */
    final ObjectTableModel<Financeiro> tableModelFinanceiro = new ObjectTableModel<>(resolverFinanceiro, "numero:Título,serie:Série,parcela:Parcela,dataEmissao:Emissão,dataVencimento:Vencimento,dataPagamento:Pagamento,situacao:Situação,idCliForn:Cliente,nomeCliForn:Nome Cliente,vlrTitulo:Valor Título,vlrSaldo:Valor Saldo,nomeFormaPag:Forma de Pagamento,banco:Banco,remessaNumero:Remessa,nossoNumero:Nosso Nro.,observacao:Observação");
    AnnotationResolver resolverProdutos = new AnnotationResolver(MovDoc.class);
    /**
     * Filled by carregarProdutos with the document lines of the selected title, for the products
     * side panel.
     */
    final ObjectTableModel<MovDoc> tableModelProdutos = new ObjectTableModel<>(resolverProdutos, "idProduto,codBarras:Barras,nomeProduto:Descrição,unMed:UN,quantidade:Quantidade,vlrUnitario:Valor Unitário,vlrTotal:Total");
    /**
     * The most recent load. carregarTabela cancels it while it is still running, so a burst of
     * filter changes ends with the newest query filling the table.
     */
    private SwingWorker<List<Financeiro>, Void> workerFinanceiro;
    /**
     * Both lists are loaded once in the constructor and reused whenever comboPlanoConta or
     * comboCentroCusto rebuilds its combo, so those calls do not query again.
     */
    private List<PlanoConta> planoContas = new ArrayList<>();
    private List<CentroCusto> centroCustos = new ArrayList<>();

    /**
     * Order matters here. initComponents must run first, since every widget is created there. The
     * plan and cost centre combos are filled before the final carregarTabela, whose background
     * step casts their selected items.
     */
    public ContasReceberConsulta() {
        initComponents();
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
        // Takes the first permission whose screen name is "Financeiro-ContasReceber". When the
        // user has none, a fresh Permissao is used, so its default flags decide what the user may
        // do.
        permissao = usuarioAtual.getPermissoes().stream().filter(p -> p.getTela().equals("Financeiro-ContasReceber")).findFirst().orElse(new Permissao());
        jbNovo.setEnabled(permissao.isIncluir());
        jbExcluir.setEnabled(permissao.isExcluir());
        // For users who are not managers, single and multiple settling are disabled both on the
        // bottom bar and in the table's popup menu.
        if (!usuarioAtual.isGerente()) {
            popBaixar.setEnabled(false);
            popMultiplabaixa.setEnabled(false);
            jbBaixar.setEnabled(false);
            jbMultiplasBaixas.setEnabled(false);
        }
        // Adds one key handler to each JComponent that ErpUtil.findComponents returns under the
        // content pane, so the shortcuts work wherever focus sits. Esc closes, F1 creates, F2
        // edits, F4 prints and F5 reloads and then collapses the filter unless it is pinned.
        // Releasing keys, not pressing them, triggers the actions.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach(c -> c.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    dispose();
                }
                if (evt.getKeyCode() == KeyEvent.VK_F1) {
                    incluir();
                }
                if (evt.getKeyCode() == KeyEvent.VK_F2) {
                    editar();
                }
                if (evt.getKeyCode() == KeyEvent.VK_F4) {
                    imprimir();
                }
                if (evt.getKeyCode() == KeyEvent.VK_F5) {
                    carregarTabela();
                    collapseFiltro();
                }
                // An arrow key released outside the table moves focus into it, so the following
                // presses move through the rows instead of a text field.
                if (!jTable.isFocusOwner() && (evt.getKeyCode() == KeyEvent.VK_UP || evt.getKeyCode() == KeyEvent.VK_DOWN)) {
                    jTable.requestFocus();
                }
                // Delete acts only while the table holds focus, so clearing text in a filter field
                // never deletes titles.
                if (jTable.isFocusOwner() && evt.getKeyCode() == KeyEvent.VK_DELETE) {
                    excluir();
                }
            }
        }));

        // FlatLaf style classes give the products header a primary background and a matching text
        // colour on its title label.
        jpCabecalhoProdutos.putClientProperty("FlatLaf.styleClass", "primary rounded p-4-12");
        jlTituloProdutos.putClientProperty("FlatLaf.styleClass", "primary-text");

        // The products panel starts hidden, with the divider at 0, no visible divider and no
        // dragging. expandirProdutos changes all three when it opens the panel.
        splitPane.setDividerLocation(0);
        splitPane.setDividerSize(0);
        splitPane.setEnabled(false);
        // From here on, each divider move is checked by dividerListener, which stores user-chosen
        // widths in EPrefs.
        splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, dividerListener);

        // A completed range selection in any of the three pickers reloads right away; picker
        // changes do not go through the debounce timer.
        dpPeriodoEmissao.addDateSelectionListener(de -> carregarTabela());
        dpPeriodoVencimento.addDateSelectionListener(de -> carregarTabela());
        dpPeriodoPagamento.addDateSelectionListener(de -> carregarTabela());

        jtProdutos.setModel(tableModelProdutos);
        jtProdutos.getTableHeader().setComponentPopupMenu(new TableHeaderPopupMenu(jtProdutos, "ContasReceberConsultaListarProdutos"));
        StripedCellRenderer stripedCellRenderer = new StripedCellRenderer();
        jtProdutos.setDefaultRenderer(Object.class, stripedCellRenderer);
        // The striped renderer is both the Object default and set on each column. A column whose
        // class has its own default renderer would otherwise skip it.
        IntStream.range(0, jtProdutos.getColumnCount()).forEach(i -> jtProdutos.getColumnModel().getColumn(i).setCellRenderer(stripedCellRenderer));
        // With dynamic adjustment, TableColumnAdjuster keeps resizing as the data changes. Each
        // adjustColumn names a header title and a width for that column.
        TableColumnAdjuster tcaProdutos = new TableColumnAdjuster(jtProdutos);
        tcaProdutos.setDynamicAdjustment(true);
        tcaProdutos.adjustColumn("Código", 50);
        tcaProdutos.adjustColumn("Barras", 80);
        tcaProdutos.adjustColumn("Descrição", 220);
        tcaProdutos.adjustColumn("UN", 60);
        tcaProdutos.adjustColumn("Quantidade", 80);
        tcaProdutos.adjustColumn("Valor Unitário", 95);
        tcaProdutos.adjustColumn("Total", 100);

        jTable.setModel(tableModelFinanceiro);
        jTable.getTableHeader().setComponentPopupMenu(new TableHeaderPopupMenu(jTable, "ContasReceberConsulta"));
        FinanceiroCellRenderer renderer = new FinanceiroCellRenderer();
        jTable.setDefaultRenderer(Object.class, renderer);
        // Setting the renderer on every column as well as the Object default makes
        // FinanceiroCellRenderer draw all cells, including numeric and date columns.
        IntStream.range(0, jTable.getColumnCount()).forEach(i -> jTable.getColumnModel().getColumn(i).setCellRenderer(renderer));

        TableColumnAdjuster tcaFinanceiro = new TableColumnAdjuster(jTable);
        tcaFinanceiro.setDynamicAdjustment(true);
        // These titles must match the headers declared in tableModelFinanceiro, or the width
        // setting has no column to act on.
        tcaFinanceiro.adjustColumn("Título", 65);
        tcaFinanceiro.adjustColumn("Série", 45);
        tcaFinanceiro.adjustColumn("Parcela", 45);
        tcaFinanceiro.adjustColumn("Emissão", 90);
        tcaFinanceiro.adjustColumn("Vencimento", 90);
        tcaFinanceiro.adjustColumn("Pagamento", 90);
        tcaFinanceiro.adjustColumn("Situação", 45);
        tcaFinanceiro.adjustColumn("Cliente", 55);
        tcaFinanceiro.adjustColumn("Nome Cliente", 300);
        tcaFinanceiro.adjustColumn("Valor Título", 100);
        tcaFinanceiro.adjustColumn("Valor Saldo", 100);
        tcaFinanceiro.adjustColumn("Forma de Pagamento", 170);
        tcaFinanceiro.adjustColumn("Banco", 170);
        tcaFinanceiro.adjustColumn("Remessa", 80);
        tcaFinanceiro.adjustColumn("Nosso Nro.", 100);
        tcaFinanceiro.adjustColumn("Observação", 350);

        // The remove buttons are hidden until a client, seller or payment form is picked through
        // its search button.
        jlRemoverCliente.setVisible(false);
        jlRemoverVendedor.setVisible(false);
        jlRemoverFormaPagto.setVisible(false);

        jtfNumeroTitulo.somenteNumeros();

        // Debounces the typed filters. With a single-shot 500 ms timer, typing "SILVA" quickly
        // fires one reload 500 ms after the last key instead of five queries.
        Timer timer = new Timer(500, e -> carregarTabela());
        timer.setRepeats(false); // Garante que o timer será executado apenas uma vez

        DocumentListener documentListenerCarregarTabela = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                timer.restart(); // Reinicia o timer a cada alteração
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                timer.restart();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                timer.restart();
            }
        };

        // setText from the search buttons also reaches this listener. Picking a client therefore
        // gives one immediate reload plus a second one when the timer fires.
        jtfNomeCliente.getDocument().addDocumentListener(documentListenerCarregarTabela);
        jtfNomeVendedor.getDocument().addDocumentListener(documentListenerCarregarTabela);
        jtfNomeFormaPag.getDocument().addDocumentListener(documentListenerCarregarTabela);
        jtfNumeroTitulo.getDocument().addDocumentListener(documentListenerCarregarTabela);
        jtfSerieTitulo.getDocument().addDocumentListener(documentListenerCarregarTabela);
        jtfParcelaTitulo.getDocument().addDocumentListener(documentListenerCarregarTabela);
        jtfNossoNumero.getDocument().addDocumentListener(documentListenerCarregarTabela);
        // Restores the saved sort field and direction before this constructor's own listeners are
        // attached, so restoring does not reload. The listeners added in initComponents still fire
        // and write the same value back.
        String ordemBusca = ErpApplication.EProp.prop().getString("contas_receber_ordenacao", "Vencimento");
        jcbOrdemBusca.setSelectedItem(ordemBusca);
        String ordemDescAsc = ErpApplication.EProp.prop().getString("contas_receber_ordenacao_direcao", "DESC");
        jcbOrdemDescAsc.setSelectedItem(ordemDescAsc);
        // Checking for SELECTED skips the DESELECTED event of the same change, so one new choice
        // gives one save and one reload.
        jcbOrdemBusca.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                ErpApplication.EProp.setProp("contas_receber_ordenacao", (String) jcbOrdemBusca.getSelectedItem());
                carregarTabela();
            }
        });
        jcbOrdemDescAsc.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                ErpApplication.EProp.setProp("contas_receber_ordenacao_direcao", (String) jcbOrdemDescAsc.getSelectedItem());
                carregarTabela();
            }
        });
        // Asks ParametroController for the four cash-generation parameters. Only isGeraCaixa on
        // the result is used, in baixar, baixaMultipla and jbBaixarActionPerformed.
        List<String> filtro = new ArrayList<>();
        filtro.add("FOPCSISTEMA-NFCe-GERACAIXA");
        filtro.add("FOPCSISTEMA-NFe-GERACAIXA");
        filtro.add("FOPCSISTEMA-PDV-GERACAIXA");
        filtro.add("FOPCSISTEMA-OS-GERACAIXA");
        params = parametroController.getAll(filtro);
        planoContas = planoContaController.getAll();
        centroCustos = centroCustoController.getAll();
        // Adding the empty first item to an empty combo selects it, and JComboBox reports that as
        // a SELECTED item event. Filling the combos can therefore start loads; each new one
        // cancels the previous through workerFinanceiro. Passing 0L selects no stored entry.
        comboPlanoConta(0L);
        comboCentroCusto(0L);
        // The pin toggle and the expanded state share one property. A panel left pinned opens
        // expanded and pinned, and one left unpinned opens collapsed.
        filtroExpandido = ErpApplication.EProp.prop().getBoolean("contas.receber.filtro.expandido", true);
        jtbFiltros.setSelected(filtroExpandido);
        jcbFixarFiltro.setSelected(filtroExpandido);
        // Passing an explicit value sets the state rather than toggling it, so the panel matches
        // the restored property.
        collapseFiltro(filtroExpandido);
        jTable.addAncestorListener(new RequestFocusListener());
        jTable.requestFocus();
        carregarTabela();
        // invokeLater queues the focus request to run after construction finishes, so the title
        // number field ends up focused even though the table asked for focus just before.
        SwingUtilities.invokeLater(() -> jtfNumeroTitulo.requestFocus());
    }

    /**
     * Lazily creates the single frame. There is no locking, so calls are expected on the event
     * thread, like all Swing access.
     */
    public static ContasReceberConsulta getInstancia() {
        if (FrmContasReceber == null) {
            FrmContasReceber = new ContasReceberConsulta();
        }
        return FrmContasReceber;
    }

    /**
     * Rebuilds the plan combo with the empty placeholder first and then every cached plan of type
     * R in list order. The plan whose id equals id is selected. Because the map step adds each
     * plan before the id filter, every R plan is listed. With plans 3, 5 and 7 and id 5, all three
     * appear and 5 is selected.
     */
    public void comboPlanoConta(Long id) {
        jcbPlanoConta.removeAllItems();
        jcbPlanoConta.addItem(PlanoConta.empty());
        planoContas.stream()
                .filter(p -> p.getTipo() == CaixaUtil.Tipo.R)
                .map(p -> {
                    jcbPlanoConta.addItem(p);
                    return p;
                }).filter(p -> p.getId().longValue() == id.longValue())
                .forEach(p -> jcbPlanoConta.setSelectedItem(p));
    }

    /**
     * Works like comboPlanoConta but has no type filter, so every cached cost centre is listed.
     * Only the one whose id equals id is selected; otherwise the placeholder stays selected.
     */
    public void comboCentroCusto(Long id) {
        jcbCentroCusto.removeAllItems();
        jcbCentroCusto.addItem(CentroCusto.empty());
        centroCustos.stream()
                .map(p -> {
                    jcbCentroCusto.addItem(p);
                    return p;
                }).filter(p -> p.getId().longValue() == id.longValue())
                .forEach(p -> jcbCentroCusto.setSelectedItem(p));
    }
    /**
     * Saves the products panel width the user drags to. Positions of 100 or less and the maximum
     * position are ignored, so a nearly closed or fully stretched divider never becomes the stored
     * width. Dragging to 650 stores 650, while dragging to 80 stores nothing.
     */
    private final PropertyChangeListener dividerListener = evt -> {
        JSplitPane splitPaneSource = (JSplitPane) evt.getSource();
        int dividerLocation = splitPaneSource.getDividerLocation();
        if (dividerLocation > 100 && dividerLocation != splitPaneSource.getMaximumDividerLocation()) {
            EPrefs.getState().putInt(EPrefs.CONTAS_RECEBER_CONSULTA_SPLITPANE_DIVIDER_LOCATION, dividerLocation);
        }
    };
    /**
     * True from the moment expandirProdutos starts opening, not only once the animation ends.
     * Clicks during the animation therefore already see the new state.
     */
    private boolean isExpandido = false;

    /**
     * Toggle form used where no explicit target state is given.
     */
    private void expandirProdutos() {
        expandirProdutos(!isExpandido);
    }

    /**
     * Animates the divider for 300 ms between 0 and the stored width, which is 700 when nothing is
     * stored. Opening starts from the current position and closing starts from the stored width.
     * Opening from 0 to 700 puts the divider at 350 when the fraction is 0.5. The save listener is
     * detached meanwhile, so the intermediate positions are never stored.
     */
    private void expandirProdutos(boolean expandido) {
        isExpandido = expandido;
        int currentLocation = splitPane.getDividerLocation();
        int initialDividerLocation = EPrefs.getState().getInt(EPrefs.CONTAS_RECEBER_CONSULTA_SPLITPANE_DIVIDER_LOCATION, 700);
        int startLocation = expandido ? currentLocation : initialDividerLocation;
        int endLocation = expandido ? initialDividerLocation : 0;
        splitPane.removePropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, dividerListener);
        Animator animator = new Animator(300, fraction -> {
            int newLocation = (int) (startLocation + (endLocation - startLocation) * fraction);
            splitPane.setDividerLocation(newLocation);
        }, () -> {
            splitPane.setDividerSize(expandido ? 10 : 0);
            splitPane.setEnabled(expandido);
            splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, dividerListener);
            if (expandido) {
                carregarProdutos();
            }
        });
        animator.start();
    }

    /**
     * Loads the lines of the document behind the first selected title, using its document type,
     * number and series. With no row, or no title at that row, it returns early and the previous
     * list stays.
     */
    private void carregarProdutos() {
        if (jTable.getSelectedRow() == -1) {
            return;
        }
        int row = jTable.getSelectedRow();
        Financeiro financeiro = tableModelFinanceiro.getValue(row);
        if (financeiro == null) {
            return;
        }
        List<MovDoc> produtos = docController.findProdutos(financeiro.getTipoDoc(), financeiro.getNumero(), financeiro.getSerie());
        // Clearing before adding makes the panel show only the current title's products, not an
        // accumulation.
        tableModelProdutos.clear();
        tableModelProdutos.addAll(produtos);

    }

    /**
     * Creates every widget, sets sizes and layouts, and wires each listener to its handler method
     * below. Nothing else may touch a component before this has run, because all fields are
     * assigned here.
     */
    @SuppressWarnings({"unchecked", "SuspiciousIndentAfterControlStatement"})
    private void initComponents() {

        jpmConsultaTitulo = new JPopupMenu();
        popExportar = new JMenuItem();
        jSeparator6 = new JPopupMenu.Separator();
        popDuplicar = new JMenuItem();
        jSeparator3 = new JPopupMenu.Separator();
        popBaixar = new JMenuItem();
        popMultiplabaixa = new JMenuItem();
        jSeparator4 = new JPopupMenu.Separator();
        popImpBoleto = new JMenuItem();
        popImpConf = new JMenuItem();
        jSeparator5 = new JPopupMenu.Separator();
        popExibirProdutos = new JMenuItem();
        dpPeriodoEmissao = new DatePicker();
        dpPeriodoVencimento = new DatePicker();
        dpPeriodoPagamento = new DatePicker();
        jpTitulos = new JPanel();
        splitPane = new JSplitPane();
        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTable = new JTable();
        panelCarregando1 = new PanelCarregando();
        jPanel3 = new JPanel();
        jpCabecalhoProdutos = new JPanel();
        jlTituloProdutos = new JLabel();
        jbFecharExpadirProdutos = new ButtonFecharToolbarPrimary();
        jScrollPane2 = new JScrollPane();
        jtProdutos = new JTable();
        jpFiltro = new JPanel();
        jpFiltroInfo = new JPanel();
        jPanel2 = new JPanel();
        jcbFixarFiltro = new ToggleButtonBloquear();
        jtbFiltros = new ToggleButtonFiltros();
        jlTitulos = new JLabel();
        jlContaRegistros = new JLabel();
        jlInfoVlrTotal = new JLabel();
        jlVlrTotalTitulos = new JLabel();
        jtpFiltroCampos = new JTabbedPane();
        jpFiltroPrincipal = new JPanel();
        jLabel11 = new JLabel();
        jLabel1 = new JLabel();
        jLabel4 = new JLabel();
        jLabel2 = new JLabel();
        jLabel6 = new JLabel();
        jLabel5 = new JLabel();
        jtfNomeCliente = new ETextField();
        jtfNomeVendedor = new ETextField();
        jtfNomeFormaPag = new ETextField();
        jLabel10 = new JLabel();
        jcbSituacao = new JComboBox();
        jftfPeriodoEmissao = new JFormattedTextField();
        jftfPeriodoVencimento = new JFormattedTextField();
        jftfPeriodoPagamento = new JFormattedTextField();
        jbFormaPag = new ButtonPesquisar();
        jlRemoverFormaPagto = new ButtonRemover();
        jbBuscaVendedor = new ButtonPesquisar();
        jlRemoverVendedor = new ButtonRemover();
        jlRemoverCliente = new ButtonRemover();
        jbBuscaCliente = new ButtonPesquisar();
        jcbOrdemBusca = new JComboBox<>();
        jLabel18 = new JLabel();
        jcbOrdemDescAsc = new JComboBox<>();
        jpFiltroAdicionais = new JPanel();
        jLabel3 = new JLabel();
        jLabel13 = new JLabel();
        jtfNossoNumero = new ETextField();
        jtfNumeroTitulo = new ETextField();
        jLabel12 = new JLabel();
        jtfSerieTitulo = new ETextField();
        jcbPlanoConta = new JComboBox<>();
        jLabel15 = new JLabel();
        jLabel14 = new JLabel();
        jcbCentroCusto = new JComboBox<>();
        jLabel16 = new JLabel();
        jtfParcelaTitulo = new ETextField();
        jcbNaoExibirSemRemessa = new JCheckBox();
        jLabel17 = new JLabel();
        jlNomeBanco = new ELabel();
        jbBuscarBanco = new ButtonPesquisar();
        jlRemoverBanco = new ButtonRemover();
        jPanelControls = new JPanel();
        jbLimpar1 = new ButtonLimpar();
        jbNovo = new ButtonNovo();
        jbAlterar = new ButtonAlterar();
        jbExcluir = new ButtonExcluir();
        jbFechar = new ButtonFechar();
        jbBaixar = new ButtonBaixar();
        jbMultiplasBaixas = new ButtonMultiplaBaixar();
        jbBuscar1 = new ButtonPesquisar();

        jpmConsultaTitulo.setFocusCycleRoot(true);

        // Popup items only forward to handler methods. The constructor may later disable popBaixar
        // and popMultiplabaixa for users who are not managers.
        popExportar.setText("Exportar");
        popExportar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                popExportarActionPerformed(evt);
            }
        });
        jpmConsultaTitulo.add(popExportar);
        jpmConsultaTitulo.add(jSeparator6);

        popDuplicar.setText("Duplicar");
        popDuplicar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                popDuplicarActionPerformed(evt);
            }
        });
        jpmConsultaTitulo.add(popDuplicar);
        jpmConsultaTitulo.add(jSeparator3);

        popBaixar.setIcon(new IconSvg("icons/svg/download_done.svg")
        );
        popBaixar.setText("Baixar");
        popBaixar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                popBaixarActionPerformed(evt);
            }
        });
        jpmConsultaTitulo.add(popBaixar);

        popMultiplabaixa.setText("Múltiplas baixas");
        popMultiplabaixa.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                popMultiplabaixaActionPerformed(evt);
            }
        });
        jpmConsultaTitulo.add(popMultiplabaixa);
        jpmConsultaTitulo.add(jSeparator4);

        popImpBoleto.setIcon(new IconSvg("icons/svg/print.svg")
        );
        popImpBoleto.setText("Imprimir Boleto (F4)");
        popImpBoleto.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                popImpBoletoActionPerformed(evt);
            }
        });
        jpmConsultaTitulo.add(popImpBoleto);

        popImpConf.setText("Imprimir Confissão de Dívida");
        popImpConf.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                popImpConfActionPerformed(evt);
            }
        });
        jpmConsultaTitulo.add(popImpConf);
        jpmConsultaTitulo.add(jSeparator5);

        popExibirProdutos.setIcon(new IconSvg("icons/svg/print.svg")
        );
        popExibirProdutos.setText("Listar Produtos");
        popExibirProdutos.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                popExibirProdutosActionPerformed(evt);
            }
        });
        jpmConsultaTitulo.add(popExibirProdutos);

        // Each picker selects a start and an end date and shows them in its formatted field.
        // carregarTabela reads the range back from the picker as strings.
        dpPeriodoEmissao.setDateSelectionMode(DatePicker.DateSelectionMode.BETWEEN_DATE_SELECTED);
        dpPeriodoEmissao.setEditor(jftfPeriodoEmissao);
        dpPeriodoEmissao.setUsePanelOption(true);

        dpPeriodoVencimento.setDateSelectionMode(DatePicker.DateSelectionMode.BETWEEN_DATE_SELECTED);
        dpPeriodoVencimento.setEditor(jftfPeriodoVencimento);
        dpPeriodoVencimento.setUsePanelOption(true);

        dpPeriodoPagamento.setDateSelectionMode(DatePicker.DateSelectionMode.BETWEEN_DATE_SELECTED);
        dpPeriodoPagamento.setEditor(jftfPeriodoPagamento);
        dpPeriodoPagamento.setUsePanelOption(true);

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Contas a Receber");
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png")));
        setMaximumSize(null);
        setMinimumSize(new Dimension(1148, 546));
        setNormalBounds(new Rectangle(0, 0, 0, 0));
        setPreferredSize(new Dimension(1148, 546));
        // Of the frame events, only closing and activation are routed to handlers. Closing clears
        // the picked filters and the singleton.
        addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameActivated(InternalFrameEvent evt) {
                formInternalFrameActivated(evt);
            }
            public void internalFrameClosed(InternalFrameEvent evt) {
                formInternalFrameClosed(evt);
            }
            public void internalFrameClosing(InternalFrameEvent evt) {
            }
            public void internalFrameDeactivated(InternalFrameEvent evt) {
            }
            public void internalFrameDeiconified(InternalFrameEvent evt) {
            }
            public void internalFrameIconified(InternalFrameEvent evt) {
            }
            public void internalFrameOpened(InternalFrameEvent evt) {
            }
        });
        // Routes every property change of the frame to formPropertyChange, which keeps only the
        // "maximum" property.
        addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                formPropertyChange(evt);
            }
        });
        jpTitulos.setLayout(new BorderLayout());

        splitPane.setMinimumSize(new Dimension(0, 0));

        // CardLayout switches between the table and the loading panel without recreating either of
        // them.
        jPanel1.setLayout(new CardLayout());

        jTable.setModel(new DefaultTableModel(
                new Object [][] {

                },
                new String [] {
                        "Título", "Série", "Parcela", "Emissão", "Vencimento", "Pagamento", "Situação", "Cliente", "Nome Cliente", "Valor Título", "Valor Saldo", "Valor Total", "Forma de Pagamento", "Financeiro"
                }
        ) {
            boolean[] canEdit = new boolean [] {
                    false, false, false, false, false, false, false, false, false, false, false, false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jTable.setGridColor(new Color(204, 204, 204));
        // Multiple selection lets excluir delete several titles at once. The other actions use
        // getSelectedRow, which is the first selected row.
        jTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jTableMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTable);
        if (jTable.getColumnModel().getColumnCount() > 0) {
            jTable.getColumnModel().getColumn(0).setMinWidth(90);
            jTable.getColumnModel().getColumn(0).setPreferredWidth(90);
            jTable.getColumnModel().getColumn(0).setMaxWidth(100);
            jTable.getColumnModel().getColumn(1).setMinWidth(40);
            jTable.getColumnModel().getColumn(1).setPreferredWidth(40);
            jTable.getColumnModel().getColumn(1).setMaxWidth(40);
            jTable.getColumnModel().getColumn(2).setMinWidth(45);
            jTable.getColumnModel().getColumn(2).setPreferredWidth(45);
            jTable.getColumnModel().getColumn(2).setMaxWidth(45);
            jTable.getColumnModel().getColumn(3).setMinWidth(65);
            jTable.getColumnModel().getColumn(3).setPreferredWidth(65);
            jTable.getColumnModel().getColumn(3).setMaxWidth(65);
            jTable.getColumnModel().getColumn(4).setMinWidth(80);
            jTable.getColumnModel().getColumn(4).setPreferredWidth(80);
            jTable.getColumnModel().getColumn(4).setMaxWidth(80);
            jTable.getColumnModel().getColumn(5).setMinWidth(80);
            jTable.getColumnModel().getColumn(5).setPreferredWidth(80);
            jTable.getColumnModel().getColumn(5).setMaxWidth(80);
            jTable.getColumnModel().getColumn(6).setMinWidth(55);
            jTable.getColumnModel().getColumn(6).setPreferredWidth(55);
            jTable.getColumnModel().getColumn(6).setMaxWidth(55);
            jTable.getColumnModel().getColumn(7).setMinWidth(45);
            jTable.getColumnModel().getColumn(7).setPreferredWidth(45);
            jTable.getColumnModel().getColumn(7).setMaxWidth(45);
            jTable.getColumnModel().getColumn(8).setMinWidth(100);
            jTable.getColumnModel().getColumn(8).setPreferredWidth(257);
            jTable.getColumnModel().getColumn(9).setMinWidth(110);
            jTable.getColumnModel().getColumn(9).setPreferredWidth(110);
            jTable.getColumnModel().getColumn(9).setMaxWidth(110);
            jTable.getColumnModel().getColumn(10).setMinWidth(110);
            jTable.getColumnModel().getColumn(10).setPreferredWidth(110);
            jTable.getColumnModel().getColumn(10).setMaxWidth(110);
            jTable.getColumnModel().getColumn(11).setMinWidth(0);
            jTable.getColumnModel().getColumn(11).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(11).setMaxWidth(0);
            jTable.getColumnModel().getColumn(12).setMinWidth(120);
            jTable.getColumnModel().getColumn(12).setPreferredWidth(120);
            jTable.getColumnModel().getColumn(12).setMaxWidth(120);
            jTable.getColumnModel().getColumn(13).setMinWidth(0);
            jTable.getColumnModel().getColumn(13).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(13).setMaxWidth(0);
        }

        // The card names "tabela" and "carregando" must match the names used by carregarTabela
        // when it switches cards.
        jPanel1.add(jScrollPane1, "tabela");
        jPanel1.add(panelCarregando1, "carregando");

        // The table sits on the right and the products panel on the left. A divider at 0 hides
        // products, and a larger value opens a panel that wide.
        splitPane.setRightComponent(jPanel1);

        jPanel3.setLayout(new BorderLayout());

        jpCabecalhoProdutos.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        jpCabecalhoProdutos.setPreferredSize(new Dimension(232, 50));
        jpCabecalhoProdutos.setLayout(new BorderLayout());

        jlTituloProdutos.setFont(new Font("Segoe UI Semibold", 0, 24));
        jlTituloProdutos.setText("Listar Produtos");
        jlTituloProdutos.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
        jpCabecalhoProdutos.add(jlTituloProdutos, BorderLayout.CENTER);

        jbFecharExpadirProdutos.setPreferredSize(new Dimension(45, 40));
        jbFecharExpadirProdutos.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbFecharExpadirProdutosActionPerformed(evt);
            }
        });
        jpCabecalhoProdutos.add(jbFecharExpadirProdutos, BorderLayout.LINE_END);

        jPanel3.add(jpCabecalhoProdutos, BorderLayout.NORTH);

        jScrollPane2.setMinimumSize(new Dimension(0, 0));
        jScrollPane2.setPreferredSize(new Dimension(0, 0));

        jtProdutos.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jScrollPane2.setViewportView(jtProdutos);

        jPanel3.add(jScrollPane2, BorderLayout.CENTER);

        splitPane.setLeftComponent(jPanel3);

        jpTitulos.add(splitPane, BorderLayout.CENTER);

        // 205 is the expanded height that collapseFiltro animates back to. The animation replaces
        // this preferred size on every frame.
        jpFiltro.setPreferredSize(new Dimension(994, 205));
        jpFiltro.setLayout(new BorderLayout());

        jpFiltroInfo.setBackground(UIManager.getColor("Panel.header"));
        jpFiltroInfo.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 6));
        jpFiltroInfo.setPreferredSize(new Dimension(994, 30));
        jpFiltroInfo.setLayout(new BoxLayout(jpFiltroInfo, BoxLayout.X_AXIS));

        jPanel2.setPreferredSize(new Dimension(50, 30));
        jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));

        jcbFixarFiltro.setMaximumSize(new Dimension(40, 30));
        jcbFixarFiltro.setMinimumSize(new Dimension(40, 30));
        jcbFixarFiltro.setPreferredSize(new Dimension(40, 30));
        jcbFixarFiltro.setSvgIconScale("sm");
        // Pinning is handled in jcbFixarFiltroActionPerformed, which saves the state and reopens a
        // collapsed panel.
        jcbFixarFiltro.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbFixarFiltroActionPerformed(evt);
            }
        });
        jPanel2.add(jcbFixarFiltro);

        jtbFiltros.setMaximumSize(new Dimension(125, 30));
        jtbFiltros.setMinimumSize(new Dimension(125, 30));
        jtbFiltros.setPreferredSize(new Dimension(125, 30));
        jtbFiltros.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jtbFiltrosActionPerformed(evt);
            }
        });
        jPanel2.add(jtbFiltros);

        jpFiltroInfo.add(jPanel2);

        jlTitulos.setFont(new Font("Segoe UI", 1, 14));
        jlTitulos.setHorizontalAlignment(SwingConstants.CENTER);
        jlTitulos.setText("Registro(s):");
        jlTitulos.setMaximumSize(new Dimension(80, 30));
        jlTitulos.setMinimumSize(new Dimension(80, 30));
        jlTitulos.setPreferredSize(new Dimension(80, 30));
        jpFiltroInfo.add(jlTitulos);

        jlContaRegistros.setFont(new Font("Segoe UI", 1, 14));
        jlContaRegistros.setHorizontalAlignment(SwingConstants.LEFT);
        jlContaRegistros.setText("0");
        jlContaRegistros.setMaximumSize(new Dimension(60, 60));
        jlContaRegistros.setMinimumSize(new Dimension(30, 30));
        jlContaRegistros.setPreferredSize(new Dimension(50, 25));
        jpFiltroInfo.add(jlContaRegistros);

        jlInfoVlrTotal.setFont(new Font("Segoe UI", 1, 14));
        jlInfoVlrTotal.setHorizontalAlignment(SwingConstants.CENTER);
        jlInfoVlrTotal.setText("A RECEBER:");
        jlInfoVlrTotal.setMaximumSize(new Dimension(90, 90));
        jlInfoVlrTotal.setMinimumSize(new Dimension(75, 75));
        jlInfoVlrTotal.setName(""); // NOI18N
        jlInfoVlrTotal.setPreferredSize(new Dimension(90, 80));
        jpFiltroInfo.add(jlInfoVlrTotal);

        jlVlrTotalTitulos.setFont(new Font("Segoe UI", 1, 14));
        jlVlrTotalTitulos.setForeground(new Color(16, 172, 132));
        jlVlrTotalTitulos.setHorizontalAlignment(SwingConstants.LEFT);
        // Initial values only. done() of carregarTabela replaces the count and total and recolours
        // the total according to the situation filter.
        jlVlrTotalTitulos.setText("0,00");
        jlVlrTotalTitulos.setMaximumSize(new Dimension(250, 30));
        jlVlrTotalTitulos.setMinimumSize(new Dimension(30, 30));
        jlVlrTotalTitulos.setPreferredSize(new Dimension(160, 30));
        jpFiltroInfo.add(jlVlrTotalTitulos);

        jpFiltro.add(jpFiltroInfo, BorderLayout.NORTH);

        jtpFiltroCampos.setTabPlacement(JTabbedPane.BOTTOM);
        jtpFiltroCampos.setFocusable(false);

        jpFiltroPrincipal.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
        jpFiltroPrincipal.setPreferredSize(new Dimension(610, 120));

        jLabel11.setText("Vendedor:");

        jLabel1.setText("Cliente:");

        jLabel4.setText("Vencimento:");
        jLabel4.setPreferredSize(new Dimension(67, 20));

        jLabel2.setText("Forma de Pgto:");

        jLabel6.setText("Emissão:");
        jLabel6.setPreferredSize(new Dimension(46, 20));

        jLabel5.setText("Pagamento:");
        jLabel5.setPreferredSize(new Dimension(64, 20));

        jtfNomeCliente.setMinimumSize(new Dimension(68, 25));
        jtfNomeCliente.setPreferredSize(new Dimension(45, 30));

        jtfNomeVendedor.setPreferredSize(new Dimension(250, 30));

        jtfNomeFormaPag.setPreferredSize(new Dimension(45, 30));

        jLabel10.setText("Situação:");

        // The index order matters. carregarTabela maps 1, 2 and 3 to situations A, F and C, and
        // done() chooses the label and colour by the same index. Index 1, "Abertos", is
        // preselected before the listener is added, so it does not start a load.
        jcbSituacao.setModel(new DefaultComboBoxModel(new String[] { "Todos", "Abertos", "Fechados", "Cancelados" }));
        jcbSituacao.setSelectedIndex(1);
        jcbSituacao.setMinimumSize(new Dimension(99, 25));
        jcbSituacao.setPreferredSize(new Dimension(115, 30));
        jcbSituacao.setRequestFocusEnabled(false);
        jcbSituacao.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jcbSituacaoItemStateChanged(evt);
            }
        });

        jftfPeriodoEmissao.setPreferredSize(new Dimension(200, 30));

        jftfPeriodoVencimento.setPreferredSize(new Dimension(200, 30));

        jftfPeriodoPagamento.setPreferredSize(new Dimension(200, 30));

        jbFormaPag.setText("");
        jbFormaPag.setPreferredSize(new Dimension(40, 30));
        jbFormaPag.setSvgIconScale("sm");
        jbFormaPag.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbFormaPagActionPerformed(evt);
            }
        });

        jlRemoverFormaPagto.setPreferredSize(new Dimension(40, 30));
        jlRemoverFormaPagto.setSvgIconScale("sm");
        jlRemoverFormaPagto.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jlRemoverFormaPagtoActionPerformed(evt);
            }
        });

        jbBuscaVendedor.setText("");
        jbBuscaVendedor.setPreferredSize(new Dimension(40, 30));
        jbBuscaVendedor.setSvgIconScale("sm");
        jbBuscaVendedor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscaVendedorActionPerformed(evt);
            }
        });

        jlRemoverVendedor.setPreferredSize(new Dimension(40, 30));
        jlRemoverVendedor.setSvgIconScale("sm");
        jlRemoverVendedor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jlRemoverVendedorActionPerformed(evt);
            }
        });

        jlRemoverCliente.setPreferredSize(new Dimension(40, 30));
        jlRemoverCliente.setSvgIconScale("sm");
        jlRemoverCliente.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jlRemoverClienteActionPerformed(evt);
            }
        });

        jbBuscaCliente.setText("");
        jbBuscaCliente.setPreferredSize(new Dimension(40, 30));
        jbBuscaCliente.setSvgIconScale("sm");
        jbBuscaCliente.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscaClienteActionPerformed(evt);
            }
        });

        // carregarTabela matches these strings literally in its ORDER BY switch. A string without
        // a case there sorts by f.dataVencimento.
        jcbOrdemBusca.setModel(new DefaultComboBoxModel<>(new String[] { "Vencimento", "Emissao", "Pagamento", "Cliente", "Nome Cliente", "Valor Titulo", "Titulo" }));
        jcbOrdemBusca.setPreferredSize(new Dimension(130, 30));
        jcbOrdemBusca.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jcbOrdemBuscaItemStateChanged(evt);
            }
        });

        jLabel18.setText("Ordenação:");

        // The selected text is appended as the sort direction, so the entries must stay ASC and
        // DESC.
        jcbOrdemDescAsc.setModel(new DefaultComboBoxModel<>(new String[] { "ASC", "DESC" }));
        jcbOrdemDescAsc.setPreferredSize(new Dimension(75, 30));
        jcbOrdemDescAsc.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jcbOrdemDescAscItemStateChanged(evt);
            }
        });

        GroupLayout jpFiltroPrincipalLayout = new GroupLayout(jpFiltroPrincipal);
        jpFiltroPrincipal.setLayout(jpFiltroPrincipalLayout);
        jpFiltroPrincipalLayout.setHorizontalGroup(
            jpFiltroPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpFiltroPrincipalLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpFiltroPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jpFiltroPrincipalLayout.createSequentialGroup()
                        .addGroup(jpFiltroPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jftfPeriodoEmissao, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jpFiltroPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jftfPeriodoVencimento, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jpFiltroPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jftfPeriodoPagamento, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addGap(12, 12, 12)
                        .addGroup(jpFiltroPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jcbSituacao, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 92, Short.MAX_VALUE)
                        .addGroup(jpFiltroPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel2)
                            .addGroup(jpFiltroPrincipalLayout.createSequentialGroup()
                                .addComponent(jbFormaPag, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jtfNomeFormaPag, GroupLayout.PREFERRED_SIZE, 238, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jlRemoverFormaPagto, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))))
                    .addGroup(jpFiltroPrincipalLayout.createSequentialGroup()
                        .addGroup(jpFiltroPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jpFiltroPrincipalLayout.createSequentialGroup()
                                .addComponent(jbBuscaCliente, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jtfNomeCliente, GroupLayout.PREFERRED_SIZE, 296, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jlRemoverCliente, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jLabel1))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jpFiltroPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel11)
                            .addGroup(jpFiltroPrincipalLayout.createSequentialGroup()
                                .addComponent(jbBuscaVendedor, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jtfNomeVendedor, -1, -1, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jlRemoverVendedor, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addGroup(jpFiltroPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jpFiltroPrincipalLayout.createSequentialGroup()
                                .addComponent(jcbOrdemBusca, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jcbOrdemDescAsc, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jLabel18))))
                .addContainerGap())
        );
        jpFiltroPrincipalLayout.setVerticalGroup(
            jpFiltroPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpFiltroPrincipalLayout.createSequentialGroup()
                .addGroup(jpFiltroPrincipalLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jpFiltroPrincipalLayout.createSequentialGroup()
                        .addGap(5, 5, 5)
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jpFiltroPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jbFormaPag, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfNomeFormaPag, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlRemoverFormaPagto, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jpFiltroPrincipalLayout.createSequentialGroup()
                        .addGroup(jpFiltroPrincipalLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(jpFiltroPrincipalLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jLabel10))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jpFiltroPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jpFiltroPrincipalLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jftfPeriodoPagamento, -1, -1, Short.MAX_VALUE)
                                .addComponent(jcbSituacao, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                            .addGroup(jpFiltroPrincipalLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jftfPeriodoVencimento, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jftfPeriodoEmissao, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpFiltroPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jpFiltroPrincipalLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addGroup(jpFiltroPrincipalLayout.createSequentialGroup()
                            .addComponent(jLabel1)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(jpFiltroPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jtfNomeCliente, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jbBuscaCliente, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jlRemoverCliente, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                        .addGroup(jpFiltroPrincipalLayout.createSequentialGroup()
                            .addComponent(jLabel11)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(jpFiltroPrincipalLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(jtfNomeVendedor, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jbBuscaVendedor, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                        .addComponent(jlRemoverVendedor, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jpFiltroPrincipalLayout.createSequentialGroup()
                        .addComponent(jLabel18)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jpFiltroPrincipalLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jcbOrdemDescAsc, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jcbOrdemBusca, -1, -1, Short.MAX_VALUE))))
                .addContainerGap(9, Short.MAX_VALUE))
        );

        // Principal and Adicionais are two tabs of the same filter panel, and fields on both tabs
        // feed the same query.
        jtpFiltroCampos.addTab("Principal", jpFiltroPrincipal);

        jpFiltroAdicionais.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));

        jLabel3.setText("Título:");

        jLabel13.setText("Nosso N°:");

        jtfNossoNumero.setPreferredSize(new Dimension(115, 30));

        jtfNumeroTitulo.setPreferredSize(new Dimension(100, 30));

        jLabel12.setText("Série:");

        jtfSerieTitulo.setPreferredSize(new Dimension(65, 30));

        jcbPlanoConta.setPreferredSize(new Dimension(200, 30));
        // A plan selection reloads only on SELECTED, giving one query per change.
        jcbPlanoConta.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jcbPlanoContaItemStateChanged(evt);
            }
        });

        jLabel15.setText("Plano de Conta:");

        jLabel14.setText("Centro de Custo:");

        jcbCentroCusto.setPreferredSize(new Dimension(200, 30));
        jcbCentroCusto.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jcbCentroCustoItemStateChanged(evt);
            }
        });
        jcbCentroCusto.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbCentroCustoActionPerformed(evt);
            }
        });

        jLabel16.setText("Parcela:");

        jtfParcelaTitulo.setPreferredSize(new Dimension(65, 30));

        // When checked, titles whose remessaNumero is 0 are excluded, keeping only those already
        // sent in a bank remittance.
        jcbNaoExibirSemRemessa.setText("Não exibir titulos sem remessa gerada");
        jcbNaoExibirSemRemessa.setPreferredSize(new Dimension(223, 30));
        jcbNaoExibirSemRemessa.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbNaoExibirSemRemessaActionPerformed(evt);
            }
        });

        jLabel17.setText("Banco:");

        jlNomeBanco.setPreferredSize(new Dimension(22, 30));

        jbBuscarBanco.setText("");
        jbBuscarBanco.setPreferredSize(new Dimension(40, 30));
        jbBuscarBanco.setSvgIconScale("sm");
        jbBuscarBanco.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscarBancoActionPerformed(evt);
            }
        });

        jlRemoverBanco.setPreferredSize(new Dimension(40, 30));
        jlRemoverBanco.setSvgIconScale("sm");
        jlRemoverBanco.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jlRemoverBancoActionPerformed(evt);
            }
        });

        GroupLayout jpFiltroAdicionaisLayout = new GroupLayout(jpFiltroAdicionais);
        jpFiltroAdicionais.setLayout(jpFiltroAdicionaisLayout);
        jpFiltroAdicionaisLayout.setHorizontalGroup(
            jpFiltroAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpFiltroAdicionaisLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpFiltroAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jpFiltroAdicionaisLayout.createSequentialGroup()
                        .addGroup(jpFiltroAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel17)
                            .addGroup(jpFiltroAdicionaisLayout.createSequentialGroup()
                                .addComponent(jbBuscarBanco, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jlNomeBanco, GroupLayout.PREFERRED_SIZE, 327, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jlRemoverBanco, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(jcbNaoExibirSemRemessa, GroupLayout.PREFERRED_SIZE, 253, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jpFiltroAdicionaisLayout.createSequentialGroup()
                        .addGroup(jpFiltroAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfNumeroTitulo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jpFiltroAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jtfSerieTitulo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel12))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jpFiltroAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jtfParcelaTitulo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel16))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jpFiltroAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel13)
                            .addComponent(jtfNossoNumero, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jpFiltroAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jpFiltroAdicionaisLayout.createSequentialGroup()
                                .addComponent(jLabel14, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(jcbCentroCusto, 0, 381, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jpFiltroAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jcbPlanoConta, 0, 375, Short.MAX_VALUE)
                            .addGroup(jpFiltroAdicionaisLayout.createSequentialGroup()
                                .addComponent(jLabel15, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE))))))
        );
        jpFiltroAdicionaisLayout.setVerticalGroup(
            jpFiltroAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpFiltroAdicionaisLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpFiltroAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jpFiltroAdicionaisLayout.createSequentialGroup()
                        .addComponent(jLabel13)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfNossoNumero, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jpFiltroAdicionaisLayout.createSequentialGroup()
                        .addComponent(jLabel16)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfParcelaTitulo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jpFiltroAdicionaisLayout.createSequentialGroup()
                        .addComponent(jLabel15)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbPlanoConta, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jpFiltroAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jpFiltroAdicionaisLayout.createSequentialGroup()
                            .addGroup(jpFiltroAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel3)
                                .addComponent(jLabel12))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(jpFiltroAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jtfNumeroTitulo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jtfSerieTitulo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                        .addGroup(GroupLayout.Alignment.TRAILING, jpFiltroAdicionaisLayout.createSequentialGroup()
                            .addComponent(jLabel14)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jcbCentroCusto, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 8, Short.MAX_VALUE)
                .addGroup(jpFiltroAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jpFiltroAdicionaisLayout.createSequentialGroup()
                        .addComponent(jLabel17)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jpFiltroAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jlNomeBanco, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jbBuscarBanco, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlRemoverBanco, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                        .addComponent(jcbNaoExibirSemRemessa, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        jtpFiltroCampos.addTab("Adicionais", jpFiltroAdicionais);

        jpFiltro.add(jtpFiltroCampos, BorderLayout.CENTER);

        // The filter panel docks below the titles, so collapsing it to 40 gives that height back
        // to the table.
        jpTitulos.add(jpFiltro, BorderLayout.SOUTH);

        getContentPane().add(jpTitulos, BorderLayout.CENTER);

        jPanelControls.setBackground(UIManager.getColor("Panel.bottom"));
        jPanelControls.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jPanelControls.setPreferredSize(new Dimension(984, 50));

        jbLimpar1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbLimpar1ActionPerformed(evt);
            }
        });

        jbNovo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbNovoActionPerformed(evt);
            }
        });

        jbAlterar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbAlterarActionPerformed(evt);
            }
        });

        jbExcluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbExcluirActionPerformed(evt);
            }
        });

        jbFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });

        jbBaixar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBaixarActionPerformed(evt);
            }
        });

        jbMultiplasBaixas.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbMultiplasBaixasActionPerformed(evt);
            }
        });

        jbBuscar1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscar1ActionPerformed(evt);
            }
        });

        GroupLayout jPanelControlsLayout = new GroupLayout(jPanelControls);
        jPanelControls.setLayout(jPanelControlsLayout);
        jPanelControlsLayout.setHorizontalGroup(
            jPanelControlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelControlsLayout.createSequentialGroup()
                .addComponent(jbBuscar1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbLimpar1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 92, Short.MAX_VALUE)
                .addComponent(jbBaixar, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbMultiplasBaixas, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbNovo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbAlterar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbExcluir, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
        );
        jPanelControlsLayout.setVerticalGroup(
            jPanelControlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelControlsLayout.createSequentialGroup()
                .addGroup(jPanelControlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jbAlterar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbExcluir, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanelControlsLayout.createSequentialGroup()
                        .addGap(2, 2, 2)
                        .addGroup(jPanelControlsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jbBuscar1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jbLimpar1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPanelControlsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jbNovo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jbBaixar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jbMultiplasBaixas, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))))
                .addGap(8, 8, 8))
        );

        getContentPane().add(jPanelControls, BorderLayout.SOUTH);

        pack();
    }

    /**
     * A double click edits. A single left click while the products panel is open closes it.
     * Because a double click starts as a single click, double-clicking also closes the panel. A
     * right click first selects the cell under the pointer, so popup actions target that row, and
     * the menu opens even outside any row.
     */
    private void jTableMouseClicked(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
            editar();
        }
        if(SwingUtilities.isLeftMouseButton(evt) && (evt.getClickCount() == 1) && isExpandido) {
            expandirProdutos(false);
        }
        if (evt.getClickCount() == 1 && SwingUtilities.isRightMouseButton(evt)) {
            int col = jTable.columnAtPoint(evt.getPoint());
            int row = jTable.rowAtPoint(evt.getPoint());
            if ((col != -1) && (row != -1)) {
                jTable.setColumnSelectionInterval(col, col);
                jTable.setRowSelectionInterval(row, row);
            }
            jpmConsultaTitulo.show(jTable, evt.getX(), evt.getY());
        }
    }

    /**
     * With cash generation on, settling needs an open cash register. Otherwise FrmCaixaAbertura is
     * opened and handed jbBaixar. With cash generation off, it goes straight to baixarTitulo.
     */
    private void baixar() {
        if (params.isGeraCaixa()) {
            boolean caixaAberto = caixaController.isCaixaAberto();
            if (caixaAberto) {
                baixarTitulo();
            } else {
                FrmCaixaAbertura.get(jbBaixar);
            }
        } else {
            baixarTitulo();
        }
    }

    /**
     * Clears the three date ranges, number, series, nosso número and the picked client, seller and
     * payment form, then reloads. Parcela, bank, situation, plan, cost centre, sort and the
     * remittance box keep their values. The setText calls also restart the debounce timer, so a
     * second reload follows about 500 ms later.
     */
    private void limparCampos() {
        dpPeriodoEmissao.clearSelectedDate();
        dpPeriodoVencimento.clearSelectedDate();
        dpPeriodoPagamento.clearSelectedDate();
        jtfNumeroTitulo.setText("");
        jtfSerieTitulo.setText("");
        jtfNossoNumero.setText("");
        cliente = null;
        jtfNomeCliente.setText("");
        jtfNomeCliente.setEditable(true);
        vendedor = null;
        jtfNomeVendedor.setText("");
        jtfNomeVendedor.setEditable(true);
        formaPagamento = null;
        jtfNomeFormaPag.setText("");
        jtfNomeFormaPag.setEditable(true);
        carregarTabela();
    }

    /**
     * Same cash register rule as baixar, but the open-register path goes to the quick multiple
     * settlement screen.
     */
    private void baixaMultipla() {
        if (params.isGeraCaixa()) {
            boolean caixaAberto = caixaController.isCaixaAberto();
            if (caixaAberto) {
                abrirBaixaRapida();
            } else {
                FrmCaixaAbertura.get(jbMultiplasBaixas);
            }
        } else {
            abrirBaixaRapida();
        }
    }

    /**
     * Needs a selected row only to know the client. FinanceiroBaixaRapida then receives every
     * loaded title in titulos and that client, or Pessoa.empty() when the title has no client.
     */
    private void abrirBaixaRapida() {
        int linha = jTable.getSelectedRow();
        if (linha != -1) {
            Financeiro financeiro = tableModelFinanceiro.getValue(linha);
            Pessoa cliForn = financeiro.getCliForn().orElse(Pessoa.empty());
            FrmPrincipal.carregarTela(false, false, new FinanceiroBaixaRapida(FinanceiroUtil.Tipo.R, titulos, cliForn));
        } else {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Contas a Receber - Baixar", "Selecione um titulo para abrir a janela de baixa multiplas!").get();
        }
    }

    /**
     * Drops the picked filters and the singleton, so the next getInstancia builds a fresh frame.
     * The static jTable field keeps pointing at this frame's table until a new frame replaces it.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {
        formaPagamento = null;
        vendedor = null;
        cliente = null;
        FrmContasReceber = null;
    }

    private void formInternalFrameActivated(InternalFrameEvent evt) {
    }

    /**
     * Stores the maximized flag as text, for example "true", under "FrmContasReceber.maximum" each
     * time the frame's maximum property changes.
     */
    private void formPropertyChange(PropertyChangeEvent evt) {
        if ("maximum".equals(evt.getPropertyName())) {
            ErpApplication.EProp.setProp("FrmContasReceber.maximum", String.valueOf(evt.getNewValue()));
        }
    }

    /**
     * Builds the debt confession report for the first selected title through JasperUtil and shows
     * it in PrinterService's dialog. A failure in either step opens DialogException with the
     * exception.
     */
    private void popImpConfActionPerformed(ActionEvent evt) {
        Financeiro financeiro = tableModelFinanceiro.getValue(jTable.getSelectedRow());
        try {
            JasperPrint jpPrint = JasperUtil.getFinanceiroConfissaoDeDivida(financeiro);
            PrinterService.dialog(jpPrint, "Financeiro - Confissão de Divida");
        } catch (Exception ex) {
            DialogException.open("Problemas com a impressão da confissão de divida", ex).get();
        }
    }

    private void popMultiplabaixaActionPerformed(ActionEvent evt) {
        baixaMultipla();
    }

    private void popBaixarActionPerformed(ActionEvent evt) {
        baixar();
    }

    private void popImpBoletoActionPerformed(ActionEvent evt) {
        imprimir();
    }

    /**
     * Reloads only on SELECTED, so switching cost centres gives one query. Removing all items
     * during a rebuild triggers no load here.
     */
    private void jcbCentroCustoItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            carregarTabela();
        }
    }

    private void jcbCentroCustoActionPerformed(ActionEvent evt) {
    }

    private void jcbPlanoContaItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            carregarTabela();
        }
    }

    /**
     * Opens a save dialog in the user's home directory with an xlsx filter and appends ".xlsx"
     * when the path lacks it. "titulos" becomes "titulos.xlsx", and "titulos.XLSX" also gets
     * ".xlsx" added because endsWith is case-sensitive.
     */
    private void popExportarActionPerformed(ActionEvent evt) {
        JnaFileChooser jfc = new JnaFileChooser(FileSystemView.getFileSystemView().getHomeDirectory());
        jfc.setMode(JnaFileChooser.Mode.Files);
        jfc.setTitle("Exportando Contas a Receber");
        jfc.addFilter("Arquivo Excel", "xlsx");
        if (jfc.showSaveDialog(this)) {
            File arquivoExportar = jfc.getSelectedFile();
            if (!arquivoExportar.getPath().endsWith(".xlsx")) {
                arquivoExportar = new File(arquivoExportar.getPath() + ".xlsx");
            }
            exportarRegistros(arquivoExportar);
        }
    }

    private void jcbNaoExibirSemRemessaActionPerformed(ActionEvent evt) {
        carregarTabela();
    }

    /**
     * Clears the filters, runs a fresh load, and leaves the filter panel as it is.
     */
    private void jbLimpar1ActionPerformed(ActionEvent evt) {
        limparCampos();
    }

    private void jbNovoActionPerformed(ActionEvent evt) {
        incluir();
    }

    private void jbAlterarActionPerformed(ActionEvent evt) {
        editar();
    }

    private void jbExcluirActionPerformed(ActionEvent evt) {
        excluir();
    }

    private void jbFecharActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Checks cash generation and the register before calling baixar, which performs the same check
     * again. With cash generation on and an open register, the register state is queried twice.
     */
    private void jbBaixarActionPerformed(ActionEvent evt) {
        if (params.isGeraCaixa()) {
            boolean caixaAberto = caixaController.isCaixaAberto();
            if (caixaAberto) {
                baixar();
            } else {
                FrmCaixaAbertura.get(jbBaixar);
            }
        } else {
            baixar();
        }
    }

    private void jbMultiplasBaixasActionPerformed(ActionEvent evt) {
        baixaMultipla();
    }

    /**
     * Reloads, then collapses the filter panel unless it is pinned and expanded, so results get
     * more room.
     */
    private void jbBuscar1ActionPerformed(ActionEvent evt) {
        carregarTabela();
        collapseFiltro();
    }

    /**
     * FrmPesquisaPessoas returns null when nothing is chosen, and then the current filter stays. A
     * chosen seller fixes the filter by id, locks the name field against typing and shows its
     * remove button.
     */
    private void jbBuscaVendedorActionPerformed(ActionEvent evt) {
        Pessoa vendedorSelecionado = FrmPesquisaPessoas.getPessoa(Pessoa.TipoPessoa.VENDEDOR);
        if (vendedorSelecionado != null) {
            jlRemoverVendedor.setVisible(true);
            vendedor = vendedorSelecionado;
            jtfNomeVendedor.setText(vendedorSelecionado.getNome());
            jtfNomeVendedor.setEditable(false);
            carregarTabela();
        }
    }

    /**
     * Reverses jbFormaPag: the filter falls back to the typed name, which is now empty, so payment
     * form stops filtering.
     */
    private void jlRemoverFormaPagtoActionPerformed(ActionEvent evt) {
        jlRemoverFormaPagto.setVisible(false);
        formaPagamento = null;
        jtfNomeFormaPag.setText("");
        jtfNomeFormaPag.setEditable(true);
        carregarTabela();
    }

    /**
     * A picked payment form filters by id and locks the text field. A cancelled search changes
     * nothing.
     */
    private void jbFormaPagActionPerformed(ActionEvent evt) {
        FormaPagamento formaPagamentoSelecionada = FrmPesquisaFormaPagamento.getFormaPagamento();
        if (formaPagamentoSelecionada != null) {
            jlRemoverFormaPagto.setVisible(true);
            formaPagamento = formaPagamentoSelecionada;
            jtfNomeFormaPag.setText(formaPagamentoSelecionada.getNome());
            jtfNomeFormaPag.setEditable(false);
            carregarTabela();
        }
    }

    private void jcbSituacaoItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            carregarTabela();
        }
    }

    private void jlRemoverVendedorActionPerformed(ActionEvent evt) {
        jlRemoverVendedor.setVisible(false);
        vendedor = null;
        jtfNomeVendedor.setText("");
        jtfNomeVendedor.setEditable(true);
        carregarTabela();
    }

    /**
     * Reverses jbBuscaCliente: the name field becomes editable again and empty, so client stops
     * filtering.
     */
    private void jlRemoverClienteActionPerformed(ActionEvent evt) {
        jlRemoverCliente.setVisible(false);
        cliente = null;
        jtfNomeCliente.setText("");
        jtfNomeCliente.setEditable(true);
        carregarTabela();
    }

    private void jbBuscaClienteActionPerformed(ActionEvent evt) {
        Pessoa clienteSelecionado = FrmPesquisaPessoas.getPessoa(Pessoa.TipoPessoa.CLIENTE);
        if (clienteSelecionado != null) {
            jlRemoverCliente.setVisible(true);
            cliente = clienteSelecionado;
            jtfNomeCliente.setText(clienteSelecionado.getNome());
            jtfNomeCliente.setEditable(false);
            carregarTabela();
        }
    }

    /**
     * setBanco ignores a null result, so cancelling the bank search keeps the current bank filter.
     */
    private void jbBuscarBancoActionPerformed(ActionEvent evt) {
        Banco bancoSelecionada = FrmPesquisaBancos.getBanco();
        setBanco(bancoSelecionada);
    }

    /**
     * Clears the bank filter and its label and reloads.
     */
    private void jlRemoverBancoActionPerformed(ActionEvent evt) {
        BANCO = null;
        jlNomeBanco.setText("");
        carregarTabela();
    }

    /**
     * Stores the pin state under the same key the constructor reads as the expanded state. Pinning
     * while collapsed expands the panel, because collapseFiltro returns early only when the panel
     * is already expanded. Unpinning only saves the value.
     */
    private void jcbFixarFiltroActionPerformed(ActionEvent evt) {
        ErpApplication.EProp.setProp("contas.receber.filtro.expandido", String.valueOf(jcbFixarFiltro.isSelected()));
        if (jcbFixarFiltro.isSelected() && !filtroExpandido) {
            collapseFiltro();
        }
    }

    /**
     * Toggles the panel through collapseFiltro, which leaves a pinned, expanded panel open.
     */
    private void jtbFiltrosActionPerformed(ActionEvent evt) {
        collapseFiltro();
    }

    /**
     * Titles the products panel with the document type abbreviation, number and series; for number
     * 123 and series 1 the text ends in "| Número - 123 | Série - 1". If the panel is already
     * open, products reload right away. Otherwise the panel opens and products load when its
     * animation ends.
     */
    private void popExibirProdutosActionPerformed(ActionEvent evt) {
        Financeiro financeiro = tableModelFinanceiro.getValue(jTable.getSelectedRow());
        String msg = String.format("%s | Número - %s | Série - %s", financeiro.getTipoDoc().getAbreviado(), financeiro.getNumero(), financeiro.getSerie());
        jlTituloProdutos.setText(msg);
        if (isExpandido) {
            carregarProdutos();
        } else {
            expandirProdutos(true);
        }
    }

    private void jbFecharExpadirProdutosActionPerformed(ActionEvent evt) {
        expandirProdutos(false);
    }

    /**
     * Persists the sort field whenever a new one is selected. The listener added in the
     * constructor also reloads.
     */
    private void jcbOrdemBuscaItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            ErpApplication.EProp.setProp("contas_receber_ordenacao", jcbOrdemBusca.getSelectedItem().toString());
        }
    }

    private void jcbOrdemDescAscItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            ErpApplication.EProp.setProp("contas_receber_ordenacao_direcao", jcbOrdemDescAsc.getSelectedItem().toString());
        }
    }

    private void popDuplicarActionPerformed(ActionEvent evt) {
        duplicar();
    }

    /**
     * Ignores null, which is what a cancelled bank search returns. A chosen bank is shown as id
     * and description, so id 3 with description "Principal" reads "3 - Principal", and the table
     * reloads.
     */
    private void setBanco(Banco banco) {
        if (banco != null) {
            BANCO = banco;
            jlNomeBanco.setText(banco.getId() + " - " + banco.getDescricao());
            carregarTabela();
        }
    }

    /**
     * Writes the rows currently in the table model to an xlsx sheet, without running a new query.
     * The sheet gets a styled header, one row per title with several fixed-text columns,
     * alternating fills and a closing SUM of the Valor column. The work runs in a SwingWorker.
     * done() closes the progress window, re-enables the menu item and reports success, or logs and
     * reports the error that get() rethrows.
     */
    private void exportarRegistros(final File arquivoExportar) {
        var progress = FrmStatusProgress.get();
        SwingWorker<Void, Void> worker = new SwingWorker<>() {
            @Override
            protected Void doInBackground() throws Exception {
                progress.setMensagem("Gerando exportação, aguarde...");
                progress.setVisible(true);
                // The menu item stays disabled until done(), so a second export cannot start while
                // this one runs.
                popExportar.setEnabled(false);
                XSSFWorkbook workbook = new XSSFWorkbook();
                XSSFSheet sheet = workbook.createSheet("Tabela Financeiro");

                // Estilos
                XSSFFont headerFont = workbook.createFont();
                headerFont.setBold(true);
                headerFont.setColor(IndexedColors.WHITE.getIndex());
                headerFont.setFontHeightInPoints((short) 12);

                // The header style combines the bold white font with a solid dark blue fill,
                // centred.
                CellStyle headerCellStyle = workbook.createCellStyle();
                headerCellStyle.setFont(headerFont);
                headerCellStyle.setFillForegroundColor(IndexedColors.DARK_BLUE.getIndex());
                headerCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                headerCellStyle.setAlignment(HorizontalAlignment.CENTER);
                XSSFFont recordFont = workbook.createFont();
                recordFont.setColor(IndexedColors.BLACK.getIndex());
                recordFont.setFontHeightInPoints((short) 10);

                XSSFCellStyle recordCellStyle1 = workbook.createCellStyle();
                recordCellStyle1.setFont(recordFont);
                recordCellStyle1.setFillForegroundColor(IndexedColors.WHITE.getIndex());
                recordCellStyle1.setFillPattern(FillPatternType.SOLID_FOREGROUND);

                // Data rows alternate between the white style and this tinted one, chosen by
                // whether the row's list index is even or odd.
                XSSFCellStyle recordCellStyle2 = workbook.createCellStyle();
                recordCellStyle2.setFont(recordFont);
                XSSFColor color2 = new XSSFColor(new byte[]{(byte) 220, (byte) 221, (byte) 255}, null);
                recordCellStyle2.setFillForegroundColor(color2);
                recordCellStyle2.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                // Currency variants of the two fills use the format "R$ #,##0.00", so 1234.5
                // appears as R$ 1,234.50 in an English-locale spreadsheet.
                XSSFCellStyle cellStyleCurrency1 = workbook.createCellStyle();
                cellStyleCurrency1.setFont(recordFont);
                cellStyleCurrency1.setFillForegroundColor(IndexedColors.WHITE.getIndex());
                cellStyleCurrency1.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                cellStyleCurrency1.setDataFormat(workbook.createDataFormat().getFormat("R$ #,##0.00"));

                XSSFCellStyle cellStyleCurrency2 = workbook.createCellStyle();
                cellStyleCurrency2.setFont(recordFont);
                cellStyleCurrency2.setFillForegroundColor(new XSSFColor(new byte[]{(byte) 220, (byte) 221, (byte) 255}, null));
                cellStyleCurrency2.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                cellStyleCurrency2.setDataFormat(workbook.createDataFormat().getFormat("R$ #,##0.00"));
                Row rowhead = sheet.createRow(0);
                // Eighteen column titles. Their count sets how many header cells are created, and
                // later how many columns are auto-sized.
                List<String> header = new ArrayList<>();
                header.add("Empresa (CPF/CNPJ)");
                header.add("Tipo");
                header.add("Número");
                header.add("Razão Social/Nome Cliente");
                header.add("Cliente (CPF/CNPJ)");
                header.add("Competência");
                header.add("Emissão");
                header.add("Vencimento");
                header.add("Valor");
                header.add("Tipo De Documento");
                header.add("Conta Bancária");
                header.add("Meio de Pagamento");
                header.add("Plano de Conta");
                header.add("Centro de Custo");
                header.add("Histórico");
                header.add("Remessa CNAB");
                header.add("Receita de Caixa");
                header.add("Código de Barras");
                for (int i = 0; i < header.size(); i++) {
                    Cell head = rowhead.createCell(i);
                    head.setCellValue(header.get(i));
                }
                // Styles are applied after every header cell exists. getLastCellNum is one past
                // the last index, 18 here, so all 18 cells get the header style.
                for (int i = 0; i < rowhead.getLastCellNum(); i++) {
                    rowhead.getCell(i).setCellStyle(headerCellStyle);
                }
                Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
                // Each title at list index i becomes sheet row i + 1, directly below the header at
                // row 0.
                IntStream.range(0, tableModelFinanceiro.getData().size()).forEach(index -> {
                    Financeiro titulo = tableModelFinanceiro.getValue(index);
                    Row row = sheet.createRow(index + 1);
                    Cell cell0 = row.createCell(0);
                    cell0.setCellValue(empresaAtual.getCpfCnpj());
                    Cell cell1 = row.createCell(1);
                    cell1.setCellValue("Receber");
                    Cell cell2 = row.createCell(2);
                    // The Número column holds nossoNumero, not the title number.
                    cell2.setCellValue(titulo.getNossoNumero());
                    Cell cliFornNome = row.createCell(3);
                    // Titles without a client get fixed texts in both the name column and the
                    // document column instead of empty cells.
                    if (titulo.getCliForn().isPresent()) {
                        cliFornNome.setCellValue(titulo.getCliForn().get().getNome());
                    } else {
                        cliFornNome.setCellValue("Consumidor não identificado");
                    }
                    Cell cell3 = row.createCell(4);
                    if (titulo.getCliForn().isPresent()) {
                        cell3.setCellValue(titulo.getCliForn().get().getCpfCnpj());
                    } else {
                        cell3.setCellValue("Não informado");
                    }
                    Cell cell4 = row.createCell(5);
                    // Competência is the emission date formatted by DataUtil with the "MM/yyyy"
                    // pattern.
                    cell4.setCellValue(DataUtil.asDate(titulo.getDataEmissao(), "MM/yyyy"));
                    Cell cell5 = row.createCell(6);
                    cell5.setCellValue(DataUtil.asLocalDate(titulo.getDataEmissao()));
                    Cell cell6 = row.createCell(7);
                    cell6.setCellValue(DataUtil.asLocalDate(titulo.getDataVencimento()));
                    Cell cell7 = row.createCell(8);
                    cell7.setCellType(CellType.NUMERIC);
                    // The title value goes in as a double, so it stays numeric and the SUM at the
                    // bottom can add it.
                    cell7.setCellValue(titulo.getVlrTitulo().doubleValue());
                    Cell cell8 = row.createCell(9);
                    cell8.setCellValue("Nota Fiscal");
                    Cell cell9 = row.createCell(10);
                    // Titles without a bank get an empty Conta Bancária cell; with a bank, the
                    // cell joins its description and account fields.
                    if (titulo.getBanco().isPresent()) {
                        cell9.setCellValue(titulo.getBanco().get().getDescricao() + " " + titulo.getBanco().get().getConta() + "-" + titulo.getBanco().get().getConta());
                    } else {
                        cell9.setCellValue("");
                    }
                    Cell cell10 = row.createCell(11);
                    if (titulo.getFormaPagamento().isPresent()) {
                        cell10.setCellValue(titulo.getFormaPagamento().get().getNome());
                    } else {
                        cell10.setCellValue("");
                    }
                    // Columns 12 to 16 hold the same fixed text in every row, whatever the title.
                    Cell cell11 = row.createCell(12);
                    cell11.setCellValue("VENDAS DE MERCADORIAS");
                    Cell cell12 = row.createCell(13);
                    cell12.setCellValue("13626");
                    Cell cell13 = row.createCell(14);
                    cell13.setCellValue("");
                    Cell cell14 = row.createCell(15);
                    cell14.setCellValue("NÃO");
                    Cell cell15 = row.createCell(16);
                    cell15.setCellValue("SIM");
                    Cell cell16 = row.createCell(17);
                    cell16.setCellValue(titulo.getCodigoBarras());
                    // Cells whose type is NUMERIC get the currency style and all other cells the
                    // text style. Index parity picks the fill, so list index 0 (sheet row 2) is
                    // white and index 1 (sheet row 3) is tinted.
                    for (int j = 0; j < row.getLastCellNum(); j++) {
                        if (row.getCell(j).getCellTypeEnum() == CellType.NUMERIC) {
                            row.getCell(j).setCellStyle(index % 2 == 0 ? cellStyleCurrency1 : cellStyleCurrency2);
                        } else {
                            row.getCell(j).setCellStyle(index % 2 == 0 ? recordCellStyle1 : recordCellStyle2);
                        }
                    }
                });
                Row sumRow = sheet.createRow(tableModelFinanceiro.getData().size() + 1);
                Cell sumCell = sumRow.createCell(8); // Coluna "Valor"
                sumCell.setCellType(CellType.FORMULA);
                sumCell.setCellFormula("SUM(I2:I" + (tableModelFinanceiro.getData().size() + 1) + ")");

                XSSFCellStyle currencyCellStyle = workbook.createCellStyle();
                currencyCellStyle.setDataFormat(workbook.createDataFormat().getFormat("R$ #,##0.00"));
                sumCell.setCellStyle(currencyCellStyle);

                // Auto-sizing runs after all rows exist, so widths fit the longest value and not
                // just the header.
                for (int i = 0; i < sheet.getRow(0).getLastCellNum(); i++) {
                    sheet.autoSizeColumn(i);
                }
                // The stream closes even when writing fails, and that exception then reaches
                // done() through get().
                try ( FileOutputStream out = new FileOutputStream(arquivoExportar)) {
                    workbook.write(out);
                }
                return null;
            }

            @Override
            protected void done() {
                progress.dispose();
                popExportar.setEnabled(true);
                try {
                    get();
                    Notifications.getInstance().show(Notifications.Type.SUCCESS, "Arquivo exportado!");
                } catch (Exception ex) {
                    log.error(ExceptionUtil.printStackTrace(ex));
                    Notifications.getInstance().show(Notifications.Type.ERROR, "Problemas com a exportação!");
                }
            }
        };
        worker.execute();
    }

    /**
     * Toggles the panel, except when it is pinned and expanded. In that case it stays open, so
     * searches and F5 do not hide a pinned filter.
     */
    private void collapseFiltro() {
        if (jcbFixarFiltro.isSelected() && filtroExpandido) {
            return;
        }
        collapseFiltro(null);
    }

    /**
     * Sets or toggles filtroExpandido, then animates the preferred height for 300 ms between 40
     * (the header row) and 205. When collapsing from 205 to 40, a fraction of 0.5 gives (int)(205
     * - 165 * 0.5) = 122. The width is captured once at the start. revalidate on each frame makes
     * the BorderLayout give the table the freed space.
     */
    private void collapseFiltro(Boolean expandir) {
        // Sem valor informado, alterna o estado atual do filtro
        if (expandir == null) {
            filtroExpandido = !filtroExpandido;
        } else {
            filtroExpandido = expandir;
        }
        jtbFiltros.setSelected(filtroExpandido);
        Dimension d = jpFiltro.getSize();
        Dimension collapsed = new Dimension(d.width, 40);
        Dimension expanded = new Dimension(d.width, 205);
        int startHeight = filtroExpandido ? collapsed.height : expanded.height;
        int endHeight = filtroExpandido ? expanded.height : collapsed.height;
        Animator animator = new Animator(300, fraction -> {
            int newHeight = (int) (startHeight + (endHeight - startHeight) * fraction);
            jpFiltro.setPreferredSize(new Dimension(d.width, newHeight));
            jpFiltro.revalidate();
            jpFiltro.repaint();
        });
        animator.start();
    }

    /**
     * Opens FrmImpressao for the first selected title. With no selection, or a title without a
     * client, it only shows a message.
     */
    private void imprimir() {
        int linha = jTable.getSelectedRow();
        if (linha < 0) {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Contas a Receber", "Selecione o item que deseja imprimir!").get();
        } else {
            Financeiro financeiro = tableModelFinanceiro.getValue(linha);
            if (!financeiro.getCliForn().isPresent()) {
                Notificacao.monta().setMensagem("Cliente não informado no seu título!").get();
            } else {
                FrmPrincipal.carregarTela(false, true, FrmImpressao.getInstancia(financeiro));
            }
        }
    }

    /**
     * Opens an empty receivable form when the user may include. Otherwise it shows the
     * access-denied message.
     */
    private void incluir() {
        if (permissao.isIncluir()) {
            FrmPrincipal.carregarTela(false, true, new FinanceiroForm(FinanceiroUtil.Tipo.R));
        } else {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Ação negada", "Seu usuário não tem permissão para esta ação!").get();
        }
    }

    /**
     * Public so other screens can trigger it. It opens the form with the first selected title,
     * after checking the alter permission and that a row is selected.
     */
    public void editar() {
        if (permissao.isAlterar()) {
            int linha = jTable.getSelectedRow();
            if (linha < 0) {
                ENotificacao.monta(ENotificacao.Tipo.INFO, "Contas a Receber", "Selecione o item que deseja editar!").get();
            } else {
                Financeiro financeiro = tableModelFinanceiro.getValue(linha);
                FrmPrincipal.carregarTela(false, true, new FinanceiroForm(FinanceiroUtil.Tipo.R, financeiro));
            }
        } else {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Ação negada", "Seu usuário não tem permissão para esta ação!").get();
        }
    }

    /**
     * Deletes every selected title after a confirmation that shows their count. Titles are
     * collected before any removal, because removing a row shifts the rows below it: rows 2 and 5
     * would become 2 and 4 after the first removal. Each title is deleted through the controller
     * and then removed from the model without reloading, so the count and total labels keep their
     * previous values until the next load.
     */
    private void excluir() {
        if (permissao.isExcluir()) {
            int[] linhas = jTable.getSelectedRows();
            if (linhas.length == 0) {
                ENotificacao.monta(ENotificacao.Tipo.INFO, "Contas a Receber - Excluir", "Selecione os títulos que deseja excluir!").get();
                return;
            }
            // This local list shadows the titulos field, which keeps the rows of the last load.
            List<Financeiro> titulos = new ArrayList<>();
            for (int linha : linhas) {
                Financeiro financeiro = tableModelFinanceiro.getValue(linha);
                titulos.add(financeiro);
            }
            String mensagem = String.format("Deseja realmente excluir %d título(s) selecionados?", titulos.size());
            ENotificacao.TipoRetorno retorno = ENotificacao.monta(ENotificacao.Tipo.PERGUNTAR_ALERTA, "Contas a Receber - Excluir", mensagem).get();
            if (retorno == ENotificacao.TipoRetorno.SIM) {
                for (Financeiro titulo : titulos) {
                    financeiroController.delete(titulo);
                    tableModelFinanceiro.remove(titulo);
                }
                Toast.show(this, Toast.Type.SUCCESS, String.format("%d título(s) excluído(s) com sucesso!", titulos.size()), ToastLocation.TOP_CENTER);
            }
        } else {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Ação negada", "Seu usuário não tem permissão para esta ação!").get();
        }
    }

    /**
     * After confirmation, which shows number, series and parcela, the controller duplicates the
     * first selected title. A reload then shows the copy, because it is not added to the model
     * directly.
     */
    public void duplicar() {
        if (permissao.isIncluir()) {
            int linha = jTable.getSelectedRow();
            if (linha < 0) {
                ENotificacao.monta(ENotificacao.Tipo.INFO, "Contas a Receber", "Selecione o item que deseja duplicar!").get();
            } else {
                Financeiro financeiro = tableModelFinanceiro.getValue(linha);
                String mensagem = String.format("""
                                             Deseja realmente duplicar o título selecionado?
                                             Número: %s | Série: %s | Parcela: %d""", financeiro.getNumero(), financeiro.getSerie(), financeiro.getParcela());
                ENotificacao.TipoRetorno retorno = ENotificacao.monta(ENotificacao.Tipo.PERGUNTAR_ALERTA, "Contas a Receber - Duplicar", mensagem).get();
                if (retorno == ENotificacao.TipoRetorno.SIM) {
                    financeiroController.duplicar(financeiro);
                    carregarTabela();
                }
            }
        } else {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Ação negada", "Seu usuário não tem permissão para esta ação!").get();
        }
    }

    // Duplica aspas simples para que o texto digitado não quebre o literal da consulta
    private static String escaparAspas(String valor) {
        // Each single quote becomes two, so "D'Ávila" becomes "D''Ávila" inside the quoted
        // literal.
        return valor.replace("'", "''");
    }

    /**
     * Starts an asynchronous load. It cancels any running worker and shows the loading card. It
     * builds the condition and ordering fragment from the controls and passes it with type R to
     * FinanceiroController.getAll. done() then updates the total label, count and rows and selects
     * the first row.
     */
    public void carregarTabela() {
        CardLayout cl = (CardLayout) jPanel1.getLayout();
        // cancel(true) interrupts the older worker, whose done() still runs and ends in the
        // CancellationException branch without touching the rows.
        if (workerFinanceiro != null && !workerFinanceiro.isDone()) {
            workerFinanceiro.cancel(true);
        }
        cl.show(jPanel1, "carregando");

        workerFinanceiro = new SwingWorker<List<Financeiro>, Void>() {
            @Override
            protected List<Financeiro> doInBackground() throws Exception {
                StringBuilder where = new StringBuilder();
                // The controls are read on the event thread through invokeAndWait, which blocks
                // the worker until the fragment is complete. Only the query itself runs in the
                // background. An exception inside the lambda reaches done() through get().
                SwingUtilities.invokeAndWait(() -> {
                // Each condition begins with "AND " and ends with a space, so they can be appended
                // in any order. Picking a single day leaves the final string blank, and the start
                // is reused, so day D gives BETWEEN 'D' AND 'D'.
                if (dpPeriodoEmissao.isDateSelected()) {
                    String dataEmissaoInicio = dpPeriodoEmissao.getSelectedDateStartAsStringOrEmpty();
                    String dataEmissaoFinal = dpPeriodoEmissao.getSelectedDateFinalAsStringOrEmpty();
                    if (StringUtils.isBlank(dataEmissaoFinal)) {
                        dataEmissaoFinal = dataEmissaoInicio;
                    }
                    where.append("AND f.dataEmissao BETWEEN '").append(dataEmissaoInicio).append("' AND '");
                    where.append(dataEmissaoFinal).append("' ");
                }
                if (dpPeriodoVencimento.isDateSelected()) {
                    String dataVencimentoInicio = dpPeriodoVencimento.getSelectedDateStartAsStringOrEmpty();
                    String dataVencimentoFinal = dpPeriodoVencimento.getSelectedDateFinalAsStringOrEmpty();
                    if (StringUtils.isBlank(dataVencimentoFinal)) {
                        dataVencimentoFinal = dataVencimentoInicio;
                    }
                    where.append("AND f.dataVencimento BETWEEN '").append(dataVencimentoInicio).append("' AND '");
                    where.append(dataVencimentoFinal).append("' ");
                }
                if (dpPeriodoPagamento.isDateSelected()) {
                    String dataPagamentoInicio = dpPeriodoPagamento.getSelectedDateStartAsStringOrEmpty();
                    String dataPagamentoFinal = dpPeriodoPagamento.getSelectedDateFinalAsStringOrEmpty();
                    if (StringUtils.isBlank(dataPagamentoFinal)) {
                        dataPagamentoFinal = dataPagamentoInicio;
                    }
                    where.append("AND f.dataPagamento BETWEEN '").append(dataPagamentoInicio).append("' AND '");
                    where.append(dataPagamentoFinal).append("' ");
                }
                int situacaoFiltro = jcbSituacao.getSelectedIndex();
                if (situacaoFiltro != 0) {
                    FinanceiroUtil.Situacao situacao = null;
                    switch (jcbSituacao.getSelectedIndex()) {
                        case 1 ->
                            situacao = FinanceiroUtil.Situacao.A;
                        case 2 ->
                            situacao = FinanceiroUtil.Situacao.F;
                        case 3 ->
                            situacao = FinanceiroUtil.Situacao.C;
                        default ->
                            situacao = FinanceiroUtil.Situacao.A;
                    }
                    where.append("AND f.situacao = '").append(situacao).append("' ");
                }
                // Number, series and nosso número are trimmed and compared exactly, with quotes
                // doubled by escaparAspas. Blank fields add nothing.
                String numero = StringUtils.trimToEmpty(jtfNumeroTitulo.getText());
                if (StringUtils.isNotBlank(numero)) {
                    where.append("AND f.numero = '").append(escaparAspas(numero)).append("' ");
                }
                String serie = StringUtils.trimToEmpty(jtfSerieTitulo.getText());
                if (StringUtils.isNotBlank(serie)) {
                    where.append("AND f.serie = '").append(escaparAspas(serie)).append("' ");
                }
                // Only digits pass. "3" adds parcela = '3', and "03" also becomes 3 through
                // parseInt, while blank, "3a" or "-1" add nothing. A digit string beyond int range
                // makes parseInt throw, and the exception reaches done() through get(), which
                // opens the error dialog.
                String parcela = StringUtils.trimToEmpty(jtfParcelaTitulo.getText());
                if (StringUtils.isNumeric(parcela)) {
                    where.append("AND f.parcela = '").append(Integer.parseInt(parcela)).append("' ");
                }
                String nossoNumero = StringUtils.trimToEmpty(jtfNossoNumero.getText());
                if (StringUtils.isNotBlank(nossoNumero)) {
                    where.append("AND f.nossoNumero = '").append(escaparAspas(nossoNumero)).append("' ");
                }
                // Keeps only titles already included in a remittance; a remessaNumero of 0 marks
                // titles without one.
                if (jcbNaoExibirSemRemessa.isSelected()) {
                    where.append("AND f.remessaNumero != 0 ");
                }
                // A picked client filters by its exact id. Otherwise a typed name matches anywhere
                // in nomeCliForn, so "silva" becomes LIKE '%silva%'. The seller and payment form
                // blocks below follow the same pattern.
                if (cliente != null) {
                    where.append("AND f.idCliForn = ").append(cliente.getId()).append(" ");
                } else {
                    String nomeCliForn = StringUtils.trimToEmpty(jtfNomeCliente.getText());
                    if (StringUtils.isNotBlank(nomeCliForn)) {
                        where.append("AND f.nomeCliForn LIKE '%").append(escaparAspas(nomeCliForn)).append("%' ");
                    }
                }

                if (vendedor != null) {
                    where.append("AND f.idVen = ").append(vendedor.getId()).append(" ");
                } else {
                    String nomeVendedor = StringUtils.trimToEmpty(jtfNomeVendedor.getText());
                    if (StringUtils.isNotBlank(nomeVendedor)) {
                        where.append("AND f.nomeVen LIKE '%").append(escaparAspas(nomeVendedor)).append("%' ");
                    }
                }

                if (formaPagamento != null) {
                    where.append("AND f.idFormaPag = ").append(formaPagamento.getId()).append(" ");
                } else {
                    String nomeFormaPag = StringUtils.trimToEmpty(jtfNomeFormaPag.getText());
                    if (StringUtils.isNotBlank(nomeFormaPag)) {
                        where.append("AND f.nomeFormaPag LIKE '%").append(escaparAspas(nomeFormaPag)).append("%' ");
                    }
                }

                // The bank filter is by id only and is added just while BANCO is set.
                if (BANCO != null) {
                    where.append("AND f.idBanco = ").append(BANCO.getId()).append(" ");
                }

                // Plans with a null or zero id add no condition.
                PlanoConta planoConta = (PlanoConta) jcbPlanoConta.getSelectedItem();
                if (planoConta.getId() != null && planoConta.getId() != 0) {
                    where.append("AND f.planoConta = ").append(planoConta.getId()).append(" ");
                }
                // The null check covers the moment a rebuild has emptied the combo, when
                // getSelectedItem returns null.
                if (jcbCentroCusto.getSelectedItem() != null) {
                    CentroCusto centroCusto = (CentroCusto) jcbCentroCusto.getSelectedItem();
                    if (centroCusto.getId() != null && centroCusto.getId() != 0) {
                        where.append("AND f.centroCusto = ").append(centroCusto.getId()).append(" ");
                    }
                }
                where.append("ORDER BY ");
                // Maps the displayed sort names to columns. The case strings must match the
                // entries given to jcbOrdemBusca, and anything else sorts by due date.
                switch (jcbOrdemBusca.getSelectedItem().toString()) {
                    case "Vencimento" -> {
                        where.append("f.dataVencimento ");
                    }
                    case "Emissao" -> {
                        where.append("f.dataEmissao ");
                    }
                    case "Pagamento" -> {
                        where.append("f.dataPagamento ");
                    }
                    case "Titulo" -> {
                        where.append("f.numero ");
                    }
                    case "Cliente" -> {
                        where.append("f.idCliForn ");
                    }
                    case "Nome Cliente" -> {
                        where.append("f.nomeCliForn ");
                    }
                    case "Valor Titulo" -> {
                        where.append("f.vlrTitulo ");
                    }
                    default -> {
                        where.append("f.dataVencimento ");
                    }
                }
                where.append(jcbOrdemDescAsc.getSelectedItem().toString()).append(" ");
                });
                // The query runs off the event thread with the finished fragment. Its result comes
                // back through get() in done().
                return financeiroController.getAll(FinanceiroUtil.Tipo.R, where);
            }

            @Override
            protected void done() {
                try {
                    switch (jcbSituacao.getSelectedIndex()) {
                        case 0 -> {
                            jlInfoVlrTotal.setText("TOTAL");
                            jlVlrTotalTitulos.setForeground(FlatUIUtils.getUIColor("Label.foreground", new Color(0x262626)));
                        }
                        case 1 -> {
                            jlInfoVlrTotal.setText("A RECEBER");
                            jlVlrTotalTitulos.setForeground(FlatUIUtils.getUIColor("Success", new Color(0x10ac84)));
                        }
                        case 2 -> {
                            jlInfoVlrTotal.setText("PAGO");
                            jlVlrTotalTitulos.setForeground(FlatUIUtils.getUIColor("Primary", new Color(0x2e86de)));
                        }
                        default -> {
                            jlInfoVlrTotal.setText("CANCELADO");
                            jlVlrTotalTitulos.setForeground(FlatUIUtils.getUIColor("Danger", new Color(0xee5253)));
                        }
                    }

                    titulos = get();
                    // Open titles count by their remaining balance and others by their full total.
                    // An open title with balance 40.00 and a closed one with total 100.00 give
                    // 140.00. An empty result gives 0.
                    BigDecimal vlrTotal = titulos.stream().map(t -> t.getSituacao() == FinanceiroUtil.Situacao.A ? t.getVlrSaldo() : t.getVlrTotal()).toList().stream().reduce(BigDecimal.ZERO, BigDecimal::add);
                    jlVlrTotalTitulos.setText(FormatterUtil.currency(vlrTotal));
                    jlContaRegistros.setText(String.valueOf(titulos.size()));
                    // The rows are replaced only after a successful get(), so a failed load keeps
                    // the previous rows and stays on the loading card.
                    tableModelFinanceiro.clear();
                    tableModelFinanceiro.addAll(titulos);
                    cl.show(jPanel1, "tabela");
                    // Selecting the first row gives the actions and the products panel a target
                    // right after a load.
                    if (jTable.getRowCount() > 0) {
                        jTable.setRowSelectionInterval(0, 0);
                    }
                } catch (CancellationException ex) {
                    System.out.println("Busca reiniciada!");
                } catch (Exception ex) {
                    DialogException.open("Problemas ao obter titulos", ex).get();
                }
            }
        };
        workerFinanceiro.execute();
    }

    /**
     * Finds the Situação column by its header through the column model. That gives a view index,
     * which is what getValueAt expects, together with the view row. Titles whose displayed
     * situation is "F" or "C" are refused with a message. Other titles open FinanceiroBaixar for
     * that title.
     */
    public void baixarTitulo() {
        int linha = jTable.getSelectedRow();
        if (linha < 0) {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Contas a Receber - Baixar", "Selecione o título que deseja Baixar!").get();
        } else if (String.valueOf(jTable.getValueAt(linha, jTable.getColumnModel().getColumnIndex("Situação"))).equals("F")) {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Contas a Receber - Baixar", "Não é possível baixar um título fechado!").get();
        } else if (String.valueOf(jTable.getValueAt(linha, jTable.getColumnModel().getColumnIndex("Situação"))).equals("C")) {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Contas a Receber - Baixar", "Não é possível baixar um título cancelado!").get();
        } else {
            Financeiro financeiro = tableModelFinanceiro.getValue(linha);
            FrmPrincipal.carregarTela(false, true, FinanceiroBaixar.getInstancia(financeiro));
        }
    }
    private JPopupMenu.Separator jSeparator3;
    private JPopupMenu.Separator jSeparator4;
    private JPopupMenu.Separator jSeparator5;
    private JPopupMenu.Separator jSeparator6;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanelControls;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    /**
     * Public and static, so one reference is shared by the class and reassigned each time
     * initComponents runs for a new frame.
     */
    public static JTable jTable;
    private ButtonLimpar jbLimpar1;
    private ButtonNovo jbNovo;
    private ButtonAlterar jbAlterar;
    private ButtonExcluir jbExcluir;
    private ButtonFechar jbFechar;
    private ButtonBaixar jbBaixar;
    private ButtonMultiplaBaixar jbMultiplasBaixas;
    private ButtonPesquisar jbBuscar1;
    private ButtonPesquisar jbBuscaCliente;
    private ButtonPesquisar jbBuscaVendedor;
    private ButtonPesquisar jbFormaPag;
    private ButtonPesquisar jbBuscarBanco;
    private ButtonRemover jlRemoverBanco;
    private ButtonRemover jlRemoverFormaPagto;
    private ButtonRemover jlRemoverVendedor;
    private ButtonRemover jlRemoverCliente;
    /**
     * Raw combo whose selected index, not its text, drives both the situation condition and the
     * total label.
     */
    private JComboBox jcbSituacao;
    private JComboBox<CentroCusto> jcbCentroCusto;
    private JComboBox<PlanoConta> jcbPlanoConta;
    private JComboBox<String> jcbOrdemBusca;
    private JComboBox<String> jcbOrdemDescAsc;
    private JLabel jLabel18;
    private JCheckBox jcbNaoExibirSemRemessa;
    private JPanel jpFiltro;
    private JPanel jpFiltroInfo;
    private JTabbedPane jtpFiltroCampos;
    private JPanel jpFiltroPrincipal;
    private JPanel jpFiltroAdicionais;
    private ELabel jlNomeBanco;
    private JFormattedTextField jftfPeriodoEmissao;
    private JFormattedTextField jftfPeriodoVencimento;
    private JFormattedTextField jftfPeriodoPagamento;
    /**
     * The "carregando" card, shown while a load is in progress.
     */
    private PanelCarregando panelCarregando1;
    private DatePicker dpPeriodoEmissao;
    private DatePicker dpPeriodoVencimento;
    private DatePicker dpPeriodoPagamento;
    private ETextField jtfNomeCliente;
    private ETextField jtfNomeFormaPag;
    private ETextField jtfNomeVendedor;
    private ETextField jtfNossoNumero;
    private ETextField jtfNumeroTitulo;
    private ETextField jtfParcelaTitulo;
    private ETextField jtfSerieTitulo;
    private JLabel jlTitulos;
    private JLabel jlVlrTotalTitulos;
    private JLabel jlContaRegistros;
    private JPanel jpTitulos;
    private ToggleButtonBloquear jcbFixarFiltro;
    private ToggleButtonFiltros jtbFiltros;
    /**
     * Its divider location doubles as the products panel width; EPrefs stores it through
     * dividerListener.
     */
    private JSplitPane splitPane;
    private JLabel jlTituloProdutos;
    private JPanel jpCabecalhoProdutos;
    private ButtonFecharToolbarPrimary jbFecharExpadirProdutos;
    private JLabel jlInfoVlrTotal;
    private JTable jtProdutos;
    /**
     * Opened by a right click on the table after the clicked row is selected, so its actions use
     * that row.
     */
    private JPopupMenu jpmConsultaTitulo;
    private JMenuItem popExportar;
    private JMenuItem popMultiplabaixa;
    private JMenuItem popImpBoleto;
    private JMenuItem popImpConf;
    private JMenuItem popBaixar;
    private JMenuItem popDuplicar;
    private JMenuItem popExibirProdutos;
}
