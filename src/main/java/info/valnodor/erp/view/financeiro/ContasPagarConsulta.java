/*
 * Lists accounts-payable titles (FinanceiroUtil.Tipo.P) in an internal frame with filters, summary
 * labels and actions to create, edit, delete, settle, open multiple settlement and export to
 * Excel. Every filter change leads to carregarTabela, which reads the widgets on the event thread,
 * builds a string of "AND ..." clauses, queries FinanceiroController in a SwingWorker and refills
 * tableModelFinanceiro sorted by due date, cancelling a load still running. Text filters reload
 * through a 500 ms debounce timer, combos and date pickers reload at once. The frame is a lazy
 * singleton cleared on close, and the filter panel animates between collapsed and expanded
 * heights.
 */
package info.valnodor.erp.view.financeiro;

import com.formdev.flatlaf.ui.FlatUIUtils;
import com.formdev.flatlaf.util.Animator;
import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.ETextField;
import info.valnodor.erp.components.button.ButtonAlterar;
import info.valnodor.erp.components.button.ButtonBaixar;
import info.valnodor.erp.components.button.ButtonExcluir;
import info.valnodor.erp.components.button.ButtonFechar;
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
import info.valnodor.erp.components.toast.Notifications;
import info.valnodor.erp.components.togglebutton.ToggleButtonBloquear;
import info.valnodor.erp.components.togglebutton.ToggleButtonFiltros;
import info.valnodor.erp.components.util.RequestFocusListener;
import info.valnodor.erp.controller.CaixaController;
import info.valnodor.erp.controller.CentroCustoController;
import info.valnodor.erp.controller.FinanceiroController;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.controller.PlanoContaController;
import info.valnodor.erp.entity.CentroCusto;
import info.valnodor.erp.entity.Financeiro;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.entity.Permissao;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.PlanoConta;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ErpColors;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.util.enums.CaixaUtil;
import info.valnodor.erp.util.enums.FinanceiroUtil;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.caixa.FrmCaixaAbertura;
import info.valnodor.erp.view.exception.DialogException;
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
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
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

public final class ContasPagarConsulta extends JInternalFrame {
	/**
	 * The logger is looked up by a fixed name, so its output is tagged "FrmContasPagar" and not
	 * with the class name.
	 */
	private static final Logger log = LoggerFactory.getLogger("FrmContasPagar");
	/**
	 * Singleton slot filled lazily by getInstancia and set back to null in
	 * formInternalFrameClosed, so opening the screen after closing it builds a new frame.
	 */
	private static ContasPagarConsulta FrmContasPagar;
	/**
	 * Used by the background query in carregarTabela and by excluir to delete titles one at a
	 * time.
	 */
	private FinanceiroController financeiroController = new FinanceiroController();
	private final CaixaController caixaController = new CaixaController();
	private final PlanoContaController planoContaController = new PlanoContaController();
	private final CentroCustoController centroCustoController = new CentroCustoController();
	private final ParametroController parametroController = new ParametroController();
	/**
	 * Loaded once in the constructor; comboPlanoConta and comboCentroCusto rebuild their combos
	 * from these lists without going back to the controllers.
	 */
	private List<PlanoConta> planoContas = new ArrayList();
	private List<CentroCusto> centroCustos = new ArrayList();
	/**
	 * Result of the last finished query, replaced in the worker's done(); the total label is
	 * computed from it and abrirBaixaRapida passes the whole list to FinanceiroBaixaRapida.
	 */
	private List<Financeiro> titulos = new ArrayList();
	/**
	 * Chosen in the constructor by the screen key "Financeiro-ContasPagar"; when the user has no
	 * entry for it a fresh Permissao is used instead.
	 */
	private Permissao permissao;
	/**
	 * Loaded in the constructor; its isGeraCaixa flag decides whether an open cash register is
	 * checked before settling.
	 */
	private Parametros params = null;
	/**
	 * When set, the query filters by the supplier id; when null, whatever is typed in
	 * jtfNomeFornecedor is matched with LIKE instead.
	 */
	private Pessoa fornecedor;
	/**
	 * Same rule as fornecedor: a chosen payment method filters by id, otherwise the typed name is
	 * matched with LIKE.
	 */
	private FormaPagamento formaPagamento;
	/**
	 * True while the filter panel is expanded; collapseFiltro toggles or sets it and the pin
	 * button reads it to decide whether to expand.
	 */
	private boolean filtroExpandido = true;
	/**
	 * Holds the most recent load; carregarTabela cancels it when it is not done before starting a
	 * new one, so only the newest query fills the table.
	 */
	private SwingWorker<List<Financeiro>, Void> workerFinanceiro;
	AnnotationResolver resolverFinanceiro = new AnnotationResolver(Financeiro.class);
	/**
	 * Each "field:Header" pair maps a Financeiro property to a column; the constructor sizes
	 * columns by these header texts and baixar finds the "Situação" column by its header, so
	 * renaming a header breaks those lookups.
	 */
	final ObjectTableModel<Financeiro> tableModelFinanceiro = new ObjectTableModel<>(resolverFinanceiro,
			"numero:Título,serie:Série,parcela:Parcela,dataEmissao:Emissão,dataVencimento:Vencimento,"
					+ "dataPagamento:Pagamento,situacao:Situação,idCliForn:Forn.,nomeCliForn:Nome Fornecedor,"
					+ "vlrTitulo:Valor Título,vlrSaldo:Valor Saldo,nomeFormaPag:Forma de Pagamento,"
					+ "observacao:Observação");
	private DatePicker dpPeriodoEmissao;
	private DatePicker dpPeriodoPagamento;
	private DatePicker dpPeriodoVencimento;
	private JLabel jLabel1;
	private JLabel jLabel10;
	private JLabel jLabel11;
	private JLabel jLabel12;
	private JLabel jLabel13;
	private JLabel jLabel14;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanelControls;
	private JScrollPane jScrollPane1;
	private JPopupMenu.Separator jSeparator3;
	/**
	 * Static, so every instance shares one table; the key listeners and carregarTabela reach it
	 * through the class name.
	 */
	public static JTable jTable;
	private ButtonAlterar jbAlterar;
	private ButtonBaixar jbBaixar;
	private ButtonPesquisar jbBuscar1;
	private ButtonPesquisar jbBuscarFormaPag;
	private ButtonPesquisar jbBuscarFornecedor;
	private ButtonExcluir jbExcluir;
	private ButtonFechar jbFechar;
	private ButtonLimpar jbLimpar1;
	private ButtonMultiplaBaixar jbMultiplasBaixas;
	private ButtonNovo jbNovo;
	private JComboBox<CentroCusto> jcbCentroCusto;
	private ToggleButtonBloquear jcbFixarFiltro;
	private JComboBox<PlanoConta> jcbPlanoConta;
	private JComboBox jcbSituacao;
	private JFormattedTextField jftfPeriodoEmissao;
	private JFormattedTextField jftfPeriodoPagamento;
	private JFormattedTextField jftfPeriodoVencimento;
	private JLabel jlCodigoDeBarras;
	private JLabel jlContaRegistros;
	private ButtonRemover jlRemoverFormaPagto;
	private ButtonRemover jlRemoverFornecedor;
	private JLabel jlSaldo;
	private JLabel jlTitulos;
	private JLabel jlVencimentoDias;
	private JLabel jlVencimentoTitulo;
	private JLabel jlVlrTotalTitulos;
	private JPanel jpFiltro;
	private JPanel jpFiltroCampos;
	private JPanel jpFiltroInfo;
	private JPanel jpTitulos;
	private JPopupMenu jpmConsultaTitulo;
	private ToggleButtonFiltros jtbFiltros;
	private ETextField jtfBarrasTitulo;
	private ETextField jtfNomeFormaPag;
	private ETextField jtfNomeFornecedor;
	private ETextField jtfNumeroTitulo;
	private ETextField jtfSerieTitulo;
	private PanelCarregando panelCarregando1;
	private JMenuItem popBaixar;
	private JMenuItem popExportar;
	private JMenuItem popMultiplabaixa;

	/**
	 * initComponents must run first, because every step below works on the components it creates.
	 */
	public ContasPagarConsulta() {
		this.initComponents();
		// Installs the same shortcut handler on each component of the content pane, so the keys
		// work wherever focus is: Escape closes, F1 creates, F2 edits, F5 reloads and Delete
		// deletes; Enter, Control and Alt fall to the default and do nothing.
		ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class).forEach((c) -> {
			c.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent evt) {
					switch (evt.getKeyCode()) {
					case KeyEvent.VK_ENTER:
					case KeyEvent.VK_CONTROL:
					case KeyEvent.VK_ALT:
					default:
						break;
					case KeyEvent.VK_ESCAPE:
						ContasPagarConsulta.this.dispose();
						break;
					case KeyEvent.VK_F1:
						ContasPagarConsulta.this.incluir();
						break;
					case KeyEvent.VK_F2:
						ContasPagarConsulta.this.editar();
						break;
					case KeyEvent.VK_F5:
						ContasPagarConsulta.this.carregarTabela();
						break;
					case KeyEvent.VK_DELETE:
						// Delete reaches excluir here when focus is outside the table; the check
						// after the switch covers the case where the table owns focus.
						if (!ContasPagarConsulta.jTable.isFocusOwner()) {
							ContasPagarConsulta.this.excluir();
						}
					}

					// Up or Down pressed in a filter field moves focus to the table so the arrows
					// can then move through the rows.
					if (!ContasPagarConsulta.jTable.isFocusOwner() && (evt.getKeyCode() == KeyEvent.VK_UP || evt.getKeyCode() == KeyEvent.VK_DOWN)) {
						ContasPagarConsulta.jTable.requestFocus();
					}

					if (ContasPagarConsulta.jTable.isFocusOwner() && evt.getKeyCode() == KeyEvent.VK_DELETE) {
						ContasPagarConsulta.this.excluir();
					}

				}
			});
		});
		// The first permission whose screen key matches wins; the default Permissao is used when
		// none matches.
		this.permissao = FrmPrincipal.getUsuarioAtual().getPermissoes().stream()
				.filter((p) -> p.getTela().equals("Financeiro-ContasPagar")).findFirst().orElse(new Permissao());
		// Only the new and delete buttons follow the permission here; incluir, editar and excluir
		// check it again, because shortcuts and double-click reach them without the buttons.
		this.jbNovo.setEnabled(this.permissao.isIncluir());
		this.jbExcluir.setEnabled(this.permissao.isExcluir());
		this.jPanelControls.putClientProperty("FlatLaf.styleClass", "surface-ground");
		// Selecting a date range in any of the three pickers reloads right away, with no debounce.
		this.dpPeriodoEmissao.addDateSelectionListener((de) -> {
			this.carregarTabela();
		});
		this.dpPeriodoVencimento.addDateSelectionListener((de) -> {
			this.carregarTabela();
		});
		this.dpPeriodoPagamento.addDateSelectionListener((de) -> {
			this.carregarTabela();
		});
		// Replaces the placeholder model built in initComponents; the renderer is set both as
		// default and on each column, so the columns created for this model all use it.
		jTable.setModel(this.tableModelFinanceiro);
		FinanceiroCellRenderer renderer = new FinanceiroCellRenderer();
		jTable.setDefaultRenderer(Object.class, renderer);
		IntStream.range(0, jTable.getColumnCount()).forEach((i) -> {
			jTable.getColumnModel().getColumn(i).setCellRenderer(renderer);
		});
		// Dynamic adjustment is on, and each header text gets its own width; the names must match
		// the headers in tableModelFinanceiro.
		TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(jTable);
		tableColumnAdjuster.setDynamicAdjustment(true);
		tableColumnAdjuster.adjustColumn("Título", 65);
		tableColumnAdjuster.adjustColumn("Série", 45);
		tableColumnAdjuster.adjustColumn("Parcela", 30);
		tableColumnAdjuster.adjustColumn("Emissão", 90);
		tableColumnAdjuster.adjustColumn("Vencimento", 90);
		tableColumnAdjuster.adjustColumn("Pagamento", 90);
		tableColumnAdjuster.adjustColumn("Situação", 45);
		tableColumnAdjuster.adjustColumn("Forn.", 55);
		tableColumnAdjuster.adjustColumn("Nome Fornecedor", 300);
		tableColumnAdjuster.adjustColumn("Valor Título", 100);
		tableColumnAdjuster.adjustColumn("Valor Saldo", 100);
		tableColumnAdjuster.adjustColumn("Forma de Pagamento", 170);
		tableColumnAdjuster.adjustColumn("Observação", 350);
		// The remove buttons appear only after a supplier or payment method is picked through a
		// search dialog.
		this.jlRemoverFornecedor.setVisible(false);
		this.jlRemoverFormaPagto.setVisible(false);
		this.jtfNumeroTitulo.somenteNumeros();
		// Debounce for the text filters: the timer does not repeat and each document change
		// restarts it, so typing "123" quickly in the number field reloads once, 500 ms after the
		// last key.
		Timer timer = new Timer(500, (e) -> {
			this.carregarTabela();
		});
		timer.setRepeats(false);
		DocumentListener documentListenerCarregarTabela = new DocumentListener() {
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
		this.jtfNomeFornecedor.getDocument().addDocumentListener(documentListenerCarregarTabela);
		this.jtfNomeFormaPag.getDocument().addDocumentListener(documentListenerCarregarTabela);
		this.jtfNumeroTitulo.getDocument().addDocumentListener(documentListenerCarregarTabela);
		this.jtfSerieTitulo.getDocument().addDocumentListener(documentListenerCarregarTabela);
		this.jtfBarrasTitulo.getDocument().addDocumentListener(documentListenerCarregarTabela);
		// Shows the due-date labels at start; with no row selected yet, nothing else is updated.
		this.infoTitulo(false);
		// These four parameter keys are passed to parametroController.getAll; the resulting
		// Parametros supplies isGeraCaixa for the settlement actions.
		List<String> filtro = new ArrayList();
		filtro.add("FOPCSISTEMA-NFCe-GERACAIXA");
		filtro.add("FOPCSISTEMA-NFe-GERACAIXA");
		filtro.add("FOPCSISTEMA-PDV-GERACAIXA");
		filtro.add("FOPCSISTEMA-OS-GERACAIXA");
		this.params = this.parametroController.getAll(filtro);
		// The pinned state is saved under this property by jcbFixarFiltroActionPerformed and read
		// back here, defaulting to expanded; both toggles mirror it before the panel is set
		// explicitly.
		this.filtroExpandido = ErpApplication.EProp.prop().getBoolean("contas.pagar.filtro.expandido", true);
		this.jtbFiltros.setSelected(this.filtroExpandido);
		this.jcbFixarFiltro.setSelected(this.filtroExpandido);
		this.collapseFiltro(this.filtroExpandido);
		// The lists must be loaded before the combo builders run, since those read only these
		// fields; passing 0L leaves the empty placeholder selected unless an entry has id 0.
		this.planoContas = this.planoContaController.getAll();
		this.centroCustos = this.centroCustoController.getAll();
		this.comboPlanoConta(0L);
		this.comboCentroCusto(0L);
		// The combo builders can already start loads through their item listeners; this explicit
		// call starts the one that remains and cancels any earlier one still running.
		this.carregarTabela();
		// RequestFocusListener lets the table take focus once it joins a visible hierarchy, where
		// the requestFocus below may come too early.
		jTable.addAncestorListener(new RequestFocusListener());
		jTable.requestFocus();
	}

	/**
	 * Returns the same frame until it is closed; after formInternalFrameClosed clears the static
	 * field, the next call builds a fresh one with all filters reset.
	 */
	public static ContasPagarConsulta getInstancia() {
		if (FrmContasPagar == null) {
			FrmContasPagar = new ContasPagarConsulta();
		}

		return FrmContasPagar;
	}

	/**
	 * Clears the combo, adds the empty placeholder at index 0, then adds only accounts of type D
	 * and selects the one whose id equals id. The map step runs for each element as the stream is
	 * consumed, so all type D accounts are added in list order; with id 7 the account with id 7
	 * becomes selected. Both id and each account id are unboxed, so neither may be null. Adding
	 * the first item to an empty combo selects it, which can fire the SELECTED listener and start
	 * a load.
	 */
	public void comboPlanoConta(Long id) {
		this.jcbPlanoConta.removeAllItems();
		this.jcbPlanoConta.addItem(PlanoConta.empty());
		this.planoContas.stream().filter((p) -> {
			return p.getTipo() == CaixaUtil.Tipo.D;
		}).map((p) -> {
			this.jcbPlanoConta.addItem(p);
			return p;
		}).filter((p) -> {
			return p.getId().longValue() == id.longValue();
		}).forEach((p) -> {
			this.jcbPlanoConta.setSelectedItem(p);
		});
	}

	/**
	 * Same as comboPlanoConta but without a type filter: the placeholder first, then every cost
	 * centre, selecting the one whose id equals id.
	 */
	public void comboCentroCusto(Long id) {
		this.jcbCentroCusto.removeAllItems();
		this.jcbCentroCusto.addItem(CentroCusto.empty());
		this.centroCustos.stream().map((p) -> {
			this.jcbCentroCusto.addItem(p);
			return p;
		}).filter((p) -> {
			return p.getId().longValue() == id.longValue();
		}).forEach((p) -> {
			this.jcbCentroCusto.setSelectedItem(p);
		});
	}

	/**
	 * Builds the popup menu, date pickers, the table inside a card panel with a loading card, the
	 * filter panel and the bottom button bar, wiring each widget to its handler method.
	 */
	private void initComponents() {
		this.jpmConsultaTitulo = new JPopupMenu();
		this.popExportar = new JMenuItem();
		this.jSeparator3 = new JPopupMenu.Separator();
		this.popBaixar = new JMenuItem();
		this.popMultiplabaixa = new JMenuItem();
		this.dpPeriodoEmissao = new DatePicker();
		this.dpPeriodoVencimento = new DatePicker();
		this.dpPeriodoPagamento = new DatePicker();
		this.jpTitulos = new JPanel();
		this.jPanel1 = new JPanel();
		this.jScrollPane1 = new JScrollPane();
		jTable = new JTable();
		this.panelCarregando1 = new PanelCarregando();
		this.jpFiltro = new JPanel();
		this.jpFiltroInfo = new JPanel();
		this.jPanel2 = new JPanel();
		this.jcbFixarFiltro = new ToggleButtonBloquear();
		this.jtbFiltros = new ToggleButtonFiltros();
		this.jlVencimentoTitulo = new JLabel();
		this.jlVencimentoDias = new JLabel();
		this.jlTitulos = new JLabel();
		this.jlContaRegistros = new JLabel();
		this.jlSaldo = new JLabel();
		this.jlVlrTotalTitulos = new JLabel();
		this.jpFiltroCampos = new JPanel();
		this.jLabel1 = new JLabel();
		this.jLabel11 = new JLabel();
		this.jcbCentroCusto = new JComboBox();
		this.jLabel2 = new JLabel();
		this.jLabel14 = new JLabel();
		this.jftfPeriodoEmissao = new JFormattedTextField();
		this.jcbPlanoConta = new JComboBox();
		this.jlCodigoDeBarras = new JLabel();
		this.jLabel6 = new JLabel();
		this.jLabel4 = new JLabel();
		this.jLabel5 = new JLabel();
		this.jtfNomeFormaPag = new ETextField();
		this.jtfNomeFornecedor = new ETextField();
		this.jLabel3 = new JLabel();
		this.jtfNumeroTitulo = new ETextField();
		this.jLabel12 = new JLabel();
		this.jtfSerieTitulo = new ETextField();
		this.jtfBarrasTitulo = new ETextField();
		this.jLabel13 = new JLabel();
		this.jLabel10 = new JLabel();
		this.jcbSituacao = new JComboBox();
		this.jlRemoverFornecedor = new ButtonRemover();
		this.jlRemoverFormaPagto = new ButtonRemover();
		this.jbBuscarFornecedor = new ButtonPesquisar();
		this.jbBuscarFormaPag = new ButtonPesquisar();
		this.jftfPeriodoVencimento = new JFormattedTextField();
		this.jftfPeriodoPagamento = new JFormattedTextField();
		this.jPanelControls = new JPanel();
		this.jbBuscar1 = new ButtonPesquisar();
		this.jbLimpar1 = new ButtonLimpar();
		this.jbNovo = new ButtonNovo();
		this.jbAlterar = new ButtonAlterar();
		this.jbExcluir = new ButtonExcluir();
		this.jbFechar = new ButtonFechar();
		this.jbBaixar = new ButtonBaixar();
		this.jbMultiplasBaixas = new ButtonMultiplaBaixar();
		// The table's right-click popup offers export, single settlement and multiple settlement;
		// the separator splits export from the settlement items.
		this.jpmConsultaTitulo.setFocusCycleRoot(true);
		this.popExportar.setText("Exportar");
		this.popExportar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ContasPagarConsulta.this.popExportarActionPerformed(evt);
			}
		});
		this.jpmConsultaTitulo.add(this.popExportar);
		this.jpmConsultaTitulo.add(this.jSeparator3);
		this.popBaixar.setIcon(new IconSvg("icons/svg/download_done.svg"));
		this.popBaixar.setText("Baixar");
		this.popBaixar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ContasPagarConsulta.this.popBaixarActionPerformed(evt);
			}
		});
		this.jpmConsultaTitulo.add(this.popBaixar);
		this.popMultiplabaixa.setText("Múltiplas baixas");
		this.popMultiplabaixa.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ContasPagarConsulta.this.popMultiplabaixaActionPerformed(evt);
			}
		});
		this.jpmConsultaTitulo.add(this.popMultiplabaixa);
		// The pickers select a range and write it into the formatted fields; carregarTabela reads
		// the start and final dates back from each picker.
		this.dpPeriodoEmissao.setDateSelectionMode(DatePicker.DateSelectionMode.BETWEEN_DATE_SELECTED);
		this.dpPeriodoEmissao.setEditor(this.jftfPeriodoEmissao);
		this.dpPeriodoEmissao.setUsePanelOption(true);
		this.dpPeriodoVencimento.setDateSelectionMode(DatePicker.DateSelectionMode.BETWEEN_DATE_SELECTED);
		this.dpPeriodoVencimento.setEditor(this.jftfPeriodoVencimento);
		this.dpPeriodoVencimento.setUsePanelOption(true);
		this.dpPeriodoPagamento.setDateSelectionMode(DatePicker.DateSelectionMode.BETWEEN_DATE_SELECTED);
		this.dpPeriodoPagamento.setEditor(this.jftfPeriodoPagamento);
		this.dpPeriodoPagamento.setUsePanelOption(true);
		this.setClosable(true);
		this.setIconifiable(true);
		this.setMaximizable(true);
		this.setResizable(true);
		this.setTitle("Contas a Pagar");
		this.setFrameIcon(new ImageIcon(this.getClass().getResource("/icons/icon.png")));
		this.setMaximumSize(null);
		this.setMinimumSize(new Dimension(1129, 563));
		this.setNormalBounds(new Rectangle(0, 0, 0, 0));
		this.setPreferredSize(new Dimension(1129, 563));
		// Only the opened and closed events are forwarded; closing clears the filters and the
		// singleton reference.
		this.addInternalFrameListener(new InternalFrameListener() {
			public void internalFrameActivated(InternalFrameEvent evt) {
			}

			public void internalFrameClosed(InternalFrameEvent evt) {
				ContasPagarConsulta.this.formInternalFrameClosed(evt);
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
				ContasPagarConsulta.this.formInternalFrameOpened(evt);
			}
		});
		// Forwards property changes of the frame so formPropertyChange can save the maximized
		// state.
		this.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				ContasPagarConsulta.this.formPropertyChange(evt);
			}
		});
		this.jpTitulos.setMinimumSize(new Dimension(1050, 320));
		this.jpTitulos.setLayout(new BorderLayout());
		this.jPanel1.setPreferredSize(new Dimension(452, 200));
		// CardLayout lets carregarTabela swap between the "tabela" and "carregando" cards added
		// below while a query runs.
		this.jPanel1.setLayout(new CardLayout());
		this.jScrollPane1.setMaximumSize(null);
		this.jScrollPane1.setMinimumSize(null);
		// Placeholder model; the constructor later installs tableModelFinanceiro, whose column
		// list comes from that field's spec.
		jTable.setModel(new DefaultTableModel(new Object[0][],
				new String[] { "Título", "Série", "Parcela", "Emissão", "Vencimento", "Pagamento", "Situação",
						"Forn.", "Nome Fornecedor", "Valor Título", "Valor Saldo", "Valor Total", "Forma de pagamento",
						"Financeiro" }) {
			boolean[] canEdit = new boolean[] { false, false, false, false, false, false, false, false, false, false,
					false, false, false, false };

			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return this.canEdit[columnIndex];
			}
		});
		jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jTable.setGridColor(new Color(204, 204, 204));
		jTable.setMaximumSize(null);
		jTable.setRowSorter(null);
		// With single selection, getSelectedRows in excluir returns at most one index as the table
		// is set up here.
		jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Mouse clicks drive the due-date info, editing and the popup menu; key releases in the
		// table hide the due-date info.
		jTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				ContasPagarConsulta.this.jTableMouseClicked(evt);
			}
		});
		jTable.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				ContasPagarConsulta.this.jTablePropertyChange(evt);
			}
		});
		jTable.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				ContasPagarConsulta.this.jTableKeyReleased(evt);
			}
		});
		this.jScrollPane1.setViewportView(jTable);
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
			jTable.getColumnModel().getColumn(7).setMinWidth(60);
			jTable.getColumnModel().getColumn(7).setPreferredWidth(60);
			jTable.getColumnModel().getColumn(7).setMaxWidth(60);
			jTable.getColumnModel().getColumn(8).setMinWidth(257);
			jTable.getColumnModel().getColumn(8).setPreferredWidth(220);
			jTable.getColumnModel().getColumn(9).setMinWidth(100);
			jTable.getColumnModel().getColumn(9).setPreferredWidth(100);
			jTable.getColumnModel().getColumn(9).setMaxWidth(100);
			jTable.getColumnModel().getColumn(10).setMinWidth(100);
			jTable.getColumnModel().getColumn(10).setPreferredWidth(100);
			jTable.getColumnModel().getColumn(10).setMaxWidth(100);
			jTable.getColumnModel().getColumn(11).setMinWidth(0);
			jTable.getColumnModel().getColumn(11).setPreferredWidth(0);
			jTable.getColumnModel().getColumn(11).setMaxWidth(0);
			jTable.getColumnModel().getColumn(12).setMinWidth(200);
			jTable.getColumnModel().getColumn(12).setPreferredWidth(120);
			jTable.getColumnModel().getColumn(13).setMinWidth(0);
			jTable.getColumnModel().getColumn(13).setPreferredWidth(0);
			jTable.getColumnModel().getColumn(13).setMaxWidth(0);
		}

		this.jPanel1.add(this.jScrollPane1, "tabela");
		this.jPanel1.add(this.panelCarregando1, "carregando");
		this.jpTitulos.add(this.jPanel1, "Center");
		this.jpFiltro.setMinimumSize(new Dimension(1050, 200));
		// The preferred height of 215 is the expanded height that collapseFiltro animates to.
		this.jpFiltro.setPreferredSize(new Dimension(1050, 215));
		this.jpFiltro.setRequestFocusEnabled(false);
		this.jpFiltro.setLayout(new BorderLayout());
		this.jpFiltroInfo.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 6));
		this.jpFiltroInfo.setPreferredSize(new Dimension(994, 40));
		// BoxLayout axis 2 is LINE_AXIS and FlowLayout alignment 0 is LEFT, so the info bar lays
		// its parts out left to right.
		this.jpFiltroInfo.setLayout(new BoxLayout(this.jpFiltroInfo, 2));
		this.jPanel2.setLayout(new FlowLayout(0, 6, 0));
		this.jcbFixarFiltro.setMaximumSize(new Dimension(40, 30));
		this.jcbFixarFiltro.setMinimumSize(new Dimension(40, 30));
		this.jcbFixarFiltro.setPreferredSize(new Dimension(40, 30));
		this.jcbFixarFiltro.setSvgIconScale("sm");
		this.jcbFixarFiltro.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ContasPagarConsulta.this.jcbFixarFiltroActionPerformed(evt);
			}
		});
		this.jPanel2.add(this.jcbFixarFiltro);
		this.jtbFiltros.setMaximumSize(new Dimension(125, 30));
		this.jtbFiltros.setMinimumSize(new Dimension(125, 30));
		this.jtbFiltros.setPreferredSize(new Dimension(125, 30));
		this.jtbFiltros.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ContasPagarConsulta.this.jtbFiltrosActionPerformed(evt);
			}
		});
		this.jPanel2.add(this.jtbFiltros);
		this.jpFiltroInfo.add(this.jPanel2);
		// Font style 1 is bold; these labels show the due-date note, the row count and the total,
		// which carregarTabela and infoTitulo update.
		this.jlVencimentoTitulo.setFont(new Font("Segoe UI", 1, 14));
		this.jlVencimentoTitulo.setHorizontalAlignment(SwingConstants.CENTER);
		this.jlVencimentoTitulo.setText("Título vencerá em:");
		this.jlVencimentoTitulo.setPreferredSize(new Dimension(130, 30));
		this.jpFiltroInfo.add(this.jlVencimentoTitulo);
		this.jlVencimentoDias.setFont(new Font("Segoe UI", 1, 14));
		this.jlVencimentoDias.setText("0 dia(s)");
		this.jlVencimentoDias.setPreferredSize(new Dimension(80, 30));
		this.jpFiltroInfo.add(this.jlVencimentoDias);
		this.jlTitulos.setFont(new Font("Segoe UI", 1, 14));
		this.jlTitulos.setHorizontalAlignment(SwingConstants.CENTER);
		this.jlTitulos.setText("Registro(s):");
		this.jlTitulos.setPreferredSize(new Dimension(80, 30));
		this.jpFiltroInfo.add(this.jlTitulos);
		this.jlContaRegistros.setFont(new Font("Segoe UI", 1, 14));
		this.jlContaRegistros.setHorizontalAlignment(SwingConstants.LEFT);
		this.jlContaRegistros.setText("0");
		this.jlContaRegistros.setPreferredSize(new Dimension(60, 30));
		this.jpFiltroInfo.add(this.jlContaRegistros);
		this.jlSaldo.setFont(new Font("Segoe UI", 1, 14));
		this.jlSaldo.setHorizontalAlignment(SwingConstants.CENTER);
		this.jlSaldo.setText("A PAGAR:");
		this.jlSaldo.setPreferredSize(new Dimension(90, 30));
		this.jpFiltroInfo.add(this.jlSaldo);
		this.jlVlrTotalTitulos.setFont(new Font("Segoe UI", 1, 14));
		this.jlVlrTotalTitulos.setForeground(new Color(16, 172, 132));
		this.jlVlrTotalTitulos.setHorizontalAlignment(SwingConstants.LEFT);
		this.jlVlrTotalTitulos.setText("0,00");
		this.jlVlrTotalTitulos.setPreferredSize(new Dimension(160, 30));
		this.jpFiltroInfo.add(this.jlVlrTotalTitulos);
		// The info bar sits at the top of the filter panel with a preferred height of 40, the
		// collapsed height in collapseFiltro, so collapsing leaves only this bar visible.
		this.jpFiltro.add(this.jpFiltroInfo, "North");
		this.jpFiltroCampos.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		this.jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
		this.jLabel1.setText("Fornecedor:");
		this.jLabel1.setPreferredSize(new Dimension(69, 30));
		this.jLabel11.setHorizontalAlignment(SwingConstants.RIGHT);
		this.jLabel11.setText("Forma de Pgto:");
		this.jLabel11.setPreferredSize(new Dimension(90, 30));
		this.jcbCentroCusto.setPreferredSize(new Dimension(190, 30));
		this.jcbCentroCusto.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				ContasPagarConsulta.this.jcbCentroCustoItemStateChanged(evt);
			}
		});
		this.jcbCentroCusto.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ContasPagarConsulta.this.jcbCentroCustoActionPerformed(evt);
			}
		});
		this.jLabel2.setText("Centro de Custo:");
		this.jLabel2.setPreferredSize(new Dimension(95, 30));
		this.jLabel14.setText("Plano de Conta:");
		this.jLabel14.setPreferredSize(new Dimension(90, 30));
		this.jftfPeriodoEmissao.setPreferredSize(new Dimension(200, 30));
		this.jcbPlanoConta.setPreferredSize(new Dimension(190, 30));
		this.jcbPlanoConta.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				ContasPagarConsulta.this.jcbPlanoContaItemStateChanged(evt);
			}
		});
		this.jlCodigoDeBarras.setBackground(new Color(255, 255, 255));
		this.jlCodigoDeBarras.setHorizontalAlignment(SwingConstants.CENTER);
		this.jlCodigoDeBarras.setText("REPRESENTAÇÃO DE BARRAS");
		this.jLabel6.setHorizontalAlignment(SwingConstants.RIGHT);
		this.jLabel6.setText("Emissão:");
		this.jLabel6.setPreferredSize(new Dimension(67, 30));
		this.jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
		this.jLabel4.setText("Vencimento:");
		this.jLabel4.setPreferredSize(new Dimension(67, 30));
		this.jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
		this.jLabel5.setText("Pagamento:");
		this.jLabel5.setPreferredSize(new Dimension(67, 30));
		this.jtfNomeFormaPag.setPreferredSize(new Dimension(45, 30));
		this.jtfNomeFornecedor.setPreferredSize(new Dimension(45, 30));
		this.jLabel3.setText("Título:");
		this.jLabel3.setPreferredSize(new Dimension(35, 20));
		this.jtfNumeroTitulo.setPreferredSize(new Dimension(110, 30));
		this.jLabel12.setText("Série:");
		this.jLabel12.setPreferredSize(new Dimension(28, 30));
		this.jtfSerieTitulo.setPreferredSize(new Dimension(65, 30));
		this.jtfBarrasTitulo.setPreferredSize(new Dimension(188, 30));
		this.jLabel13.setText("Barras Carnê:");
		this.jLabel13.setPreferredSize(new Dimension(70, 30));
		this.jLabel10.setText("Situação:");
		this.jLabel10.setPreferredSize(new Dimension(50, 30));
		// The index order matters: carregarTabela maps index 1, 2 and 3 to situations A, F and C
		// and index 0 to no filter, and done() picks the total label by the same index. Index 1 is
		// set before the item listener is added, so it fires no reload.
		this.jcbSituacao.setModel(new DefaultComboBoxModel(new String[] { "Todos", "Abertos", "Fechados", "Cancelados" }));
		this.jcbSituacao.setSelectedIndex(1);
		this.jcbSituacao.setPreferredSize(new Dimension(120, 30));
		this.jcbSituacao.setRequestFocusEnabled(false);
		this.jcbSituacao.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				ContasPagarConsulta.this.jcbSituacaoItemStateChanged(evt);
			}
		});
		this.jlRemoverFornecedor.setPreferredSize(new Dimension(40, 30));
		this.jlRemoverFornecedor.setSvgIconScale("sm");
		this.jlRemoverFornecedor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ContasPagarConsulta.this.jlRemoverFornecedorActionPerformed(evt);
			}
		});
		this.jlRemoverFormaPagto.setPreferredSize(new Dimension(40, 30));
		this.jlRemoverFormaPagto.setSvgIconScale("sm");
		this.jlRemoverFormaPagto.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ContasPagarConsulta.this.jlRemoverFormaPagtoActionPerformed(evt);
			}
		});
		this.jbBuscarFornecedor.setText("");
		this.jbBuscarFornecedor.setPreferredSize(new Dimension(40, 30));
		this.jbBuscarFornecedor.setSvgIconScale("sm");
		this.jbBuscarFornecedor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ContasPagarConsulta.this.jbBuscarFornecedorActionPerformed(evt);
			}
		});
		this.jbBuscarFormaPag.setText("");
		this.jbBuscarFormaPag.setPreferredSize(new Dimension(40, 30));
		this.jbBuscarFormaPag.setSvgIconScale("sm");
		this.jbBuscarFormaPag.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ContasPagarConsulta.this.jbBuscarFormaPagActionPerformed(evt);
			}
		});
		this.jftfPeriodoVencimento.setPreferredSize(new Dimension(200, 30));
		this.jftfPeriodoPagamento.setPreferredSize(new Dimension(200, 30));
		// In these GroupLayout calls -2 is PREFERRED_SIZE, -1 is DEFAULT_SIZE and 32767 is
		// Short.MAX_VALUE, so most widgets keep their preferred size while the name fields and the
		// barcode label stretch.
		GroupLayout jpFiltroCamposLayout = new GroupLayout(this.jpFiltroCampos);
		this.jpFiltroCampos.setLayout(jpFiltroCamposLayout);
		jpFiltroCamposLayout
				.setHorizontalGroup(jpFiltroCamposLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(jpFiltroCamposLayout.createSequentialGroup().addContainerGap()
								.addGroup(jpFiltroCamposLayout.createParallelGroup(Alignment.LEADING)
										.addGroup(jpFiltroCamposLayout.createSequentialGroup()
												.addComponent(this.jLabel2, -2, -1, -2).addPreferredGap(ComponentPlacement.RELATED)
												.addComponent(this.jcbCentroCusto, -2, -1, -2)
												.addPreferredGap(ComponentPlacement.RELATED).addComponent(this.jLabel14, -2, -1, -2)
												.addPreferredGap(ComponentPlacement.RELATED).addComponent(this.jcbPlanoConta, -2, -1, -2))
										.addGroup(jpFiltroCamposLayout.createSequentialGroup()
												.addGroup(jpFiltroCamposLayout.createParallelGroup(Alignment.LEADING)
														.addGroup(jpFiltroCamposLayout.createSequentialGroup()
																.addComponent(this.jLabel5, -2, -1, -2)
																.addPreferredGap(ComponentPlacement.RELATED)
																.addComponent(this.jftfPeriodoPagamento, -2, -1, -2))
														.addGroup(
																jpFiltroCamposLayout.createSequentialGroup()
																		.addGroup(jpFiltroCamposLayout.createParallelGroup(Alignment.LEADING)
																				.addComponent(this.jLabel4, -2, -1, -2)
																				.addComponent(this.jLabel6, -2, 67, -2))
																		.addPreferredGap(ComponentPlacement.RELATED).addGroup(jpFiltroCamposLayout
																				.createParallelGroup(Alignment.LEADING)
																				.addComponent(this.jftfPeriodoEmissao, -2, -1, -2)
																				.addComponent(this.jftfPeriodoVencimento, -2, -1, -2))))
												.addPreferredGap(ComponentPlacement.UNRELATED).addGroup(jpFiltroCamposLayout
														.createParallelGroup(Alignment.TRAILING)
														.addGroup(jpFiltroCamposLayout.createSequentialGroup()
																.addComponent(this.jLabel3, -2, -1, -2)
																.addPreferredGap(ComponentPlacement.RELATED).addComponent(this.jtfNumeroTitulo, -2, -1, -2)
																.addPreferredGap(ComponentPlacement.UNRELATED).addComponent(this.jLabel12, -2, -1, -2)
																.addPreferredGap(ComponentPlacement.RELATED).addComponent(this.jtfSerieTitulo, -2, -1, -2))
														.addGroup(jpFiltroCamposLayout.createParallelGroup(Alignment.LEADING)
																.addGroup(jpFiltroCamposLayout.createSequentialGroup()
																		.addComponent(this.jLabel13, -2, -1, -2)
																		.addPreferredGap(ComponentPlacement.RELATED)
																		.addComponent(this.jtfBarrasTitulo, -2, -1, -2))
																.addGroup(jpFiltroCamposLayout.createSequentialGroup()
																		.addComponent(this.jLabel10, -2, -1, -2).addGap(10, 10, 10)
																		.addComponent(this.jcbSituacao, -2, -1, -2))))
												.addPreferredGap(ComponentPlacement.RELATED)
												.addGroup(jpFiltroCamposLayout.createParallelGroup(Alignment.LEADING)
														.addGroup(jpFiltroCamposLayout.createSequentialGroup()
																.addComponent(this.jLabel11, -2, -1, -2)
																.addPreferredGap(ComponentPlacement.RELATED).addComponent(this.jbBuscarFormaPag, -2, -1, -2))
														.addGroup(Alignment.TRAILING, jpFiltroCamposLayout.createSequentialGroup()
																.addComponent(this.jLabel1, -2, -1, -2)
																.addPreferredGap(ComponentPlacement.RELATED)
																.addComponent(this.jbBuscarFornecedor, -2, -1, -2)))))
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(jpFiltroCamposLayout.createParallelGroup(Alignment.TRAILING).addComponent(this.jlCodigoDeBarras,
										Alignment.LEADING, -1, 388, 32767).addGroup(Alignment.LEADING,
												jpFiltroCamposLayout.createSequentialGroup()
														.addGroup(jpFiltroCamposLayout.createParallelGroup(Alignment.LEADING)
																.addComponent(this.jtfNomeFornecedor, -1, -1, 32767)
																.addComponent(this.jtfNomeFormaPag, -1, -1, 32767))
														.addPreferredGap(ComponentPlacement.RELATED)
														.addGroup(jpFiltroCamposLayout.createParallelGroup(Alignment.LEADING)
																.addComponent(this.jlRemoverFornecedor, -2, -1, -2)
																.addComponent(this.jlRemoverFormaPagto, -2, -1, -2))))
								.addContainerGap()));
		// The vertical groups stack the filter rows: number and series, barcode, situation with
		// payment dates, then the plan and cost-centre combos, with the name fields and the
		// barcode image in the right-hand column.
		jpFiltroCamposLayout.setVerticalGroup(jpFiltroCamposLayout
				.createParallelGroup(Alignment.LEADING).addGroup(jpFiltroCamposLayout.createSequentialGroup().addContainerGap()
						.addGroup(jpFiltroCamposLayout.createParallelGroup(Alignment.LEADING)
								.addGroup(jpFiltroCamposLayout.createSequentialGroup()
										.addGroup(jpFiltroCamposLayout.createParallelGroup(Alignment.LEADING).addGroup(
												jpFiltroCamposLayout.createSequentialGroup().addGroup(
														jpFiltroCamposLayout.createParallelGroup(Alignment.LEADING, false)
																.addGroup(jpFiltroCamposLayout.createSequentialGroup()
																		.addGroup(jpFiltroCamposLayout.createParallelGroup(Alignment.BASELINE)
																				.addComponent(this.jLabel3, -2, -1, -2)
																				.addComponent(this.jLabel12, -2, -1, -2)
																				.addComponent(this.jtfNumeroTitulo, -2, -1, -2)
																				.addComponent(this.jtfSerieTitulo, -2, -1, -2)
																				.addComponent(this.jLabel1, -2, -1, -2))
																		.addPreferredGap(ComponentPlacement.RELATED)
																		.addGroup(jpFiltroCamposLayout
																				.createParallelGroup(Alignment.LEADING, false)
																				.addGroup(jpFiltroCamposLayout.createParallelGroup(Alignment.BASELINE)
																						.addComponent(this.jtfBarrasTitulo, -1, -1, 32767)
																						.addComponent(this.jLabel11, -2, -1, -2))
																				.addComponent(this.jLabel13, -1, -1, -2)))
														.addGroup(jpFiltroCamposLayout.createSequentialGroup()
																.addComponent(this.jbBuscarFornecedor, -2, -1, -2)
																.addPreferredGap(ComponentPlacement.RELATED, -1, 32767)
																.addComponent(this.jbBuscarFormaPag, -2, -1, -2)))
														.addPreferredGap(ComponentPlacement.RELATED)
														.addGroup(jpFiltroCamposLayout.createParallelGroup(Alignment.LEADING, false)
																.addComponent(this.jcbSituacao, -2, -1, -2).addGroup(jpFiltroCamposLayout
																		.createParallelGroup(Alignment.BASELINE)
																		.addComponent(this.jLabel5, -2, -1, -2)
																		.addComponent(this.jftfPeriodoPagamento, -2, -1, -2))
																.addComponent(this.jLabel10, -2, -1, -2)))
												.addGroup(jpFiltroCamposLayout.createSequentialGroup().addGap(1, 1, 1)
														.addGroup(jpFiltroCamposLayout.createParallelGroup(Alignment.BASELINE)
																.addComponent(this.jLabel6, -2, -1, -2)
																.addComponent(this.jftfPeriodoEmissao, -2, -1, -2))
														.addGap(5, 5, 5).addGroup(
																jpFiltroCamposLayout.createParallelGroup(Alignment.BASELINE)
																		.addComponent(this.jLabel4, -2, -1, -2).addComponent(this.jftfPeriodoVencimento, -2, -1, -2))))
								.addGap(15, 15, 15)
								.addGroup(jpFiltroCamposLayout.createParallelGroup(Alignment.LEADING)
										.addGroup(jpFiltroCamposLayout.createParallelGroup(Alignment.BASELINE)
												.addComponent(this.jLabel14, -2, -1, -2).addComponent(this.jcbPlanoConta, -2, -1, -2))
										.addGroup(jpFiltroCamposLayout.createParallelGroup(Alignment.BASELINE)
												.addComponent(this.jLabel2, -2, -1, -2).addComponent(this.jcbCentroCusto, -2, -1, -2))))
								.addGroup(jpFiltroCamposLayout.createSequentialGroup()
										.addGroup(jpFiltroCamposLayout.createParallelGroup(Alignment.LEADING)
												.addComponent(this.jtfNomeFornecedor, -2, -1, -2).addComponent(this.jlRemoverFornecedor, -2, -1, -2))
										.addPreferredGap(ComponentPlacement.RELATED)
										.addGroup(jpFiltroCamposLayout.createParallelGroup(Alignment.LEADING)
												.addComponent(this.jlRemoverFormaPagto, -2, -1, -2).addComponent(this.jtfNomeFormaPag, -2, -1, -2))
										.addGap(16, 16, 16).addComponent(this.jlCodigoDeBarras, -2, 76, -2)))
						.addContainerGap(-1, 32767)));
		// The filter panel goes South inside jpTitulos and the card panel holding the table takes
		// the Center.
		this.jpFiltro.add(this.jpFiltroCampos, "Center");
		this.jpTitulos.add(this.jpFiltro, "South");
		this.getContentPane().add(this.jpTitulos, "Center");
		// Takes the bar colour from the look-and-feel key "Panel.bottom"; the constructor also
		// gives this panel a FlatLaf style class.
		this.jPanelControls.setBackground(UIManager.getColor("Panel.bottom"));
		this.jPanelControls.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
		this.jPanelControls.setPreferredSize(new Dimension(500, 50));
		this.jbBuscar1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ContasPagarConsulta.this.jbBuscar1ActionPerformed(evt);
			}
		});
		this.jbLimpar1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ContasPagarConsulta.this.jbLimpar1ActionPerformed(evt);
			}
		});
		this.jbNovo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ContasPagarConsulta.this.jbNovoActionPerformed(evt);
			}
		});
		this.jbAlterar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ContasPagarConsulta.this.jbAlterarActionPerformed(evt);
			}
		});
		this.jbExcluir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ContasPagarConsulta.this.jbExcluirActionPerformed(evt);
			}
		});
		this.jbFechar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ContasPagarConsulta.this.jbFecharActionPerformed(evt);
			}
		});
		this.jbBaixar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ContasPagarConsulta.this.jbBaixarActionPerformed(evt);
			}
		});
		this.jbMultiplasBaixas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				ContasPagarConsulta.this.jbMultiplasBaixasActionPerformed(evt);
			}
		});
		// The stretchable gap after the clear button pushes the settlement and record buttons to
		// the right edge.
		GroupLayout jPanelControlsLayout = new GroupLayout(this.jPanelControls);
		this.jPanelControls.setLayout(jPanelControlsLayout);
		jPanelControlsLayout.setHorizontalGroup(jPanelControlsLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(jPanelControlsLayout.createSequentialGroup().addComponent(this.jbBuscar1, -2, -1, -2)
						.addPreferredGap(ComponentPlacement.RELATED).addComponent(this.jbLimpar1, -2, -1, -2)
						.addPreferredGap(ComponentPlacement.RELATED, -1, 32767).addComponent(this.jbBaixar, -2, 115, -2)
						.addPreferredGap(ComponentPlacement.RELATED).addComponent(this.jbMultiplasBaixas, -2, 180, -2)
						.addPreferredGap(ComponentPlacement.RELATED).addComponent(this.jbNovo, -2, -1, -2)
						.addPreferredGap(ComponentPlacement.RELATED).addComponent(this.jbAlterar, -2, -1, -2)
						.addPreferredGap(ComponentPlacement.RELATED).addComponent(this.jbExcluir, -2, -1, -2)
						.addPreferredGap(ComponentPlacement.RELATED).addComponent(this.jbFechar, -2, -1, -2).addContainerGap()));
		jPanelControlsLayout.setVerticalGroup(jPanelControlsLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(jPanelControlsLayout.createSequentialGroup()
						.addGroup(jPanelControlsLayout.createParallelGroup(Alignment.LEADING).addComponent(this.jbAlterar, -2, -1, -2)
								.addComponent(this.jbExcluir, -2, -1, -2).addComponent(this.jbFechar, -2, -1, -2)
								.addGroup(jPanelControlsLayout.createSequentialGroup().addGap(2, 2, 2)
										.addGroup(jPanelControlsLayout.createParallelGroup(Alignment.LEADING)
												.addComponent(this.jbBuscar1, -2, -1, -2).addComponent(this.jbLimpar1, -2, -1, -2)
												.addGroup(jPanelControlsLayout.createParallelGroup(Alignment.BASELINE)
														.addComponent(this.jbNovo, -2, -1, -2).addComponent(this.jbBaixar, -2, -1, -2)
														.addComponent(this.jbMultiplasBaixas, -2, -1, -2)))))
						.addGap(8, 8, 8)));
		this.getContentPane().add(this.jPanelControls, "South");
		this.pack();
	}

	/**
	 * One click shows the due-date info for the selected row and a double click opens the editor.
	 * A right click also selects the cell under the pointer before the popup opens, so popup
	 * actions act on that row; the point is checked for -1 because a click below the last row hits
	 * no cell.
	 */
	private void jTableMouseClicked(MouseEvent evt) {
		switch (evt.getClickCount()) {
		case 1:
			this.infoTitulo(false);
			break;
		case 2:
			this.editar();
		}

		if (evt.getClickCount() == 1 && evt.getButton() == MouseEvent.BUTTON3) {
			int col = jTable.columnAtPoint(evt.getPoint());
			int row = jTable.rowAtPoint(evt.getPoint());
			if (col != -1 && row != -1) {
				jTable.setColumnSelectionInterval(col, col);
				jTable.setRowSelectionInterval(row, row);
			}

			this.jpmConsultaTitulo.show(jTable, evt.getX(), evt.getY());
		}

	}

	/**
	 * Resets every filter and ends with a reload. Moving a combo back to the placeholder can also
	 * fire its SELECTED listener, and clearing a text field that had text restarts the debounce
	 * timer, so another reload may follow 500 ms later; each new load cancels a running one.
	 */
	private void limparCampos() {
		this.jcbCentroCusto.setSelectedIndex(0);
		this.jcbPlanoConta.setSelectedIndex(0);
		this.dpPeriodoEmissao.clearSelectedDate();
		this.dpPeriodoVencimento.clearSelectedDate();
		this.dpPeriodoPagamento.clearSelectedDate();
		this.jtfNumeroTitulo.setText("");
		this.jtfSerieTitulo.setText("");
		this.jtfBarrasTitulo.setText("");
		this.fornecedor = null;
		this.jtfNomeFornecedor.setText("");
		this.jtfNomeFornecedor.setEditable(true);
		this.jlRemoverFornecedor.setVisible(false);
		this.formaPagamento = null;
		this.jtfNomeFormaPag.setText("");
		this.jtfNomeFormaPag.setEditable(true);
		this.jlRemoverFormaPagto.setVisible(false);
		this.carregarTabela();
	}

	/**
	 * Any key released in the table, arrows included, hides the due-date labels; a single click
	 * shows them again.
	 */
	private void jTableKeyReleased(KeyEvent evt) {
		this.infoTitulo(true);
	}

	private void jTablePropertyChange(PropertyChangeEvent evt) {
	}

	private void formInternalFrameOpened(InternalFrameEvent evt) {
	}

	/**
	 * Drops the picked supplier and payment method and clears the singleton slot so getInstancia
	 * creates a new frame next time.
	 */
	private void formInternalFrameClosed(InternalFrameEvent evt) {
		this.fornecedor = null;
		this.formaPagamento = null;
		FrmContasPagar = null;
	}

	/**
	 * When the parameters ask for cash-register integration, the settlement window opens only with
	 * an open register; otherwise the register opening form is shown, anchored on the
	 * multiple-settlement button.
	 */
	private void baixaMultipla() {
		if (this.params.isGeraCaixa()) {
			boolean caixaAberto = this.caixaController.isCaixaAberto();
			if (caixaAberto) {
				this.abrirBaixaRapida();
			} else {
				FrmCaixaAbertura.get(this.jbMultiplasBaixas);
			}
		} else {
			this.abrirBaixaRapida();
		}

	}

	/**
	 * Needs a selected row only to take its supplier, or Pessoa.empty() when the title has none;
	 * the list handed over is the whole last query result, not just the selection.
	 */
	private void abrirBaixaRapida() {
		int linha = jTable.getSelectedRow();
		if (linha != -1) {
			Financeiro financeiro = this.tableModelFinanceiro.getValue(linha);
			FrmPrincipal.carregarTela(false, false, new FinanceiroBaixaRapida(FinanceiroUtil.Tipo.P, this.titulos,
					financeiro.getCliForn().orElse(Pessoa.empty())));
		} else {
			ENotificacao.monta(ENotificacao.Tipo.INFO, "Contas a Pagar - Baixar", "Selecione um titulo para abrir a janela de baixa multiplas!").get();
		}

	}

	/**
	 * Changing a combo selection fires a DESELECTED event and then a SELECTED one; reacting to
	 * SELECTED alone reloads once per change.
	 */
	private void jcbPlanoContaItemStateChanged(ItemEvent evt) {
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			this.carregarTabela();
		}

	}

	private void jcbCentroCustoActionPerformed(ActionEvent evt) {
	}

	private void jcbCentroCustoItemStateChanged(ItemEvent evt) {
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			this.carregarTabela();
		}

	}

	/**
	 * Saves the maximized flag as the text of its new value, such as "true", under this property
	 * key.
	 */
	private void formPropertyChange(PropertyChangeEvent evt) {
		if ("maximum".equals(evt.getPropertyName())) {
			ErpApplication.EProp.setProp("FrmContasPagar.maximum", String.valueOf(evt.getNewValue()));
		}

	}

	private void jcbSituacaoItemStateChanged(ItemEvent evt) {
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			this.carregarTabela();
		}

	}

	/**
	 * Opens a save dialog in the home directory filtered to xlsx and adds the extension when
	 * missing, so a chosen name "contas" is written as "contas.xlsx"; cancelling the dialog
	 * exports nothing.
	 */
	private void popExportarActionPerformed(ActionEvent evt) {
		JnaFileChooser jfc = new JnaFileChooser(FileSystemView.getFileSystemView().getHomeDirectory());
		jfc.setMode(JnaFileChooser.Mode.Files);
		jfc.setTitle("Exportando Contas a Receber");
		jfc.addFilter("Arquivo Excel", new String[] { "xlsx" });
		if (jfc.showSaveDialog(this)) {
			File arquivoExportar = jfc.getSelectedFile();
			if (!arquivoExportar.getPath().endsWith(".xlsx")) {
				arquivoExportar = new File(arquivoExportar.getPath() + ".xlsx");
			}

			this.exportarRegistros(arquivoExportar);
		}

	}

	private void popBaixarActionPerformed(ActionEvent evt) {
		this.baixar();
	}

	private void popMultiplabaixaActionPerformed(ActionEvent evt) {
		this.baixaMultipla();
	}

	private void jbNovoActionPerformed(ActionEvent evt) {
		this.incluir();
	}

	private void jbAlterarActionPerformed(ActionEvent evt) {
		this.editar();
	}

	private void jbExcluirActionPerformed(ActionEvent evt) {
		this.excluir();
	}

	private void jbFecharActionPerformed(ActionEvent evt) {
		this.dispose();
	}

	/**
	 * Reloads and then toggles the filter panel, unless it is pinned while expanded.
	 */
	private void jbBuscar1ActionPerformed(ActionEvent evt) {
		this.carregarTabela();
		this.collapseFiltro();
	}

	private void jbLimpar1ActionPerformed(ActionEvent evt) {
		this.limparCampos();
	}

	/**
	 * Clears the text after making it editable, which restarts the debounce timer; the direct
	 * reload here runs at once and the timed one follows.
	 */
	private void jlRemoverFornecedorActionPerformed(ActionEvent evt) {
		this.jlRemoverFornecedor.setVisible(false);
		this.jtfNomeFornecedor.setEditable(true);
		this.jtfNomeFornecedor.setText("");
		this.fornecedor = null;
		this.carregarTabela();
	}

	private void jlRemoverFormaPagtoActionPerformed(ActionEvent evt) {
		this.jlRemoverFormaPagto.setVisible(false);
		this.jtfNomeFormaPag.setEditable(true);
		this.jtfNomeFormaPag.setText("");
		this.formaPagamento = null;
		this.carregarTabela();
	}

	/**
	 * A null result leaves the filters untouched. fornecedor is set before the text so that the
	 * reload queued by the document listener already filters by id instead of by name.
	 */
	private void jbBuscarFornecedorActionPerformed(ActionEvent evt) {
		Pessoa fornecedorSelecionado = FrmPesquisaPessoas.getPessoa(Pessoa.TipoPessoa.FORNECEDOR);
		if (fornecedorSelecionado != null) {
			this.jlRemoverFornecedor.setVisible(true);
			this.fornecedor = fornecedorSelecionado;
			this.jtfNomeFornecedor.setText(fornecedorSelecionado.getNome());
			this.jtfNomeFornecedor.setEditable(false);
			this.carregarTabela();
		}

	}

	/**
	 * Same flow as the supplier search: on a selection, the id filter is set first, the name field
	 * is locked and the table reloads.
	 */
	private void jbBuscarFormaPagActionPerformed(ActionEvent evt) {
		FormaPagamento formaPagamentoSelecionada = FrmPesquisaFormaPagamento.getFormaPagamento();
		if (formaPagamentoSelecionada != null) {
			this.jlRemoverFormaPagto.setVisible(true);
			this.formaPagamento = formaPagamentoSelecionada;
			this.jtfNomeFormaPag.setText(formaPagamentoSelecionada.getNome());
			this.jtfNomeFormaPag.setEditable(false);
			this.carregarTabela();
		}

	}

	/**
	 * Uses the same cash-register check as baixaMultipla before opening the single settlement
	 * window, anchoring the opening form on this button.
	 */
	private void jbBaixarActionPerformed(ActionEvent evt) {
		if (this.params.isGeraCaixa()) {
			boolean caixaAberto = this.caixaController.isCaixaAberto();
			if (caixaAberto) {
				this.baixar();
			} else {
				FrmCaixaAbertura.get(this.jbBaixar);
			}
		} else {
			this.baixar();
		}

	}

	private void jbMultiplasBaixasActionPerformed(ActionEvent evt) {
		this.baixaMultipla();
	}

	/**
	 * Saves the pin state as the expanded preference read by the constructor. Pinning while
	 * collapsed expands the panel: with selected true and filtroExpandido false, collapseFiltro's
	 * test is true, so it toggles to expanded.
	 */
	private void jcbFixarFiltroActionPerformed(ActionEvent evt) {
		ErpApplication.EProp.setProp("contas.pagar.filtro.expandido", String.valueOf(this.jcbFixarFiltro.isSelected()));
		if (this.jcbFixarFiltro.isSelected() && !this.filtroExpandido) {
			this.collapseFiltro();
		}

	}

	/**
	 * Toggles the panel through collapseFiltro, which leaves it as it is when pinned and already
	 * expanded.
	 */
	private void jtbFiltrosActionPerformed(ActionEvent evt) {
		this.collapseFiltro();
	}

	/**
	 * Builds the workbook in a SwingWorker so writing large files does not freeze the window;
	 * done() closes the progress window, enables the menu item again and reports the outcome.
	 */
	private void exportarRegistros(final File arquivoExportar) {
		final FrmStatusProgress progress = FrmStatusProgress.get();
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
			protected Void doInBackground() throws Exception {
				progress.setMensagem("Gerando exportação, aguarde...");
				progress.setVisible(true);
				ContasPagarConsulta.this.popExportar.setEnabled(false);
				// Fonts and styles are created once and shared by all cells; a plain and a shaded
				// variant of each record style allow alternating row colours.
				XSSFWorkbook workbook = new XSSFWorkbook();
				XSSFSheet sheet = workbook.createSheet("Tabela Financeiro");
				XSSFFont headerFont = workbook.createFont();
				headerFont.setBold(true);
				headerFont.setColor(IndexedColors.WHITE.getIndex());
				headerFont.setFontHeightInPoints((short) 12);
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
				XSSFCellStyle recordCellStyle2 = workbook.createCellStyle();
				recordCellStyle2.setFont(recordFont);
                XSSFColor color2 = new XSSFColor(new byte[]{(byte) 220, (byte) 221, (byte) 255}, null); // RGB for
                // #DCDDFF
                recordCellStyle2.setFillForegroundColor(color2);
				recordCellStyle2.setFillPattern(FillPatternType.SOLID_FOREGROUND);
				XSSFCellStyle cellStyleCurrency1 = workbook.createCellStyle();
				cellStyleCurrency1.setFont(recordFont);
				cellStyleCurrency1.setFillForegroundColor(IndexedColors.WHITE.getIndex());
				cellStyleCurrency1.setFillPattern(FillPatternType.SOLID_FOREGROUND);
				// Currency styles show numbers with the "R$ #,##0.00" pattern; they go to cells
				// whose type is NUMERIC.
				cellStyleCurrency1.setDataFormat(workbook.createDataFormat().getFormat("R$ #,##0.00"));
				XSSFCellStyle cellStyleCurrency2 = workbook.createCellStyle();
				cellStyleCurrency2.setFont(recordFont);
                cellStyleCurrency2.setFillForegroundColor(new XSSFColor(new byte[]{(byte) 220, (byte) 221, (byte) 255}, null));

				cellStyleCurrency2.setFillPattern(FillPatternType.SOLID_FOREGROUND);
				cellStyleCurrency2.setDataFormat(workbook.createDataFormat().getFormat("R$ #,##0.00"));
				// Row 0 holds the headers; each data row goes at model index + 1, and the header
				// count sets how many columns are auto-sized at the end.
				Row rowhead = sheet.createRow(0);
				List<String> header = new ArrayList();
				header.add("Número");
				header.add("Série");
				header.add("Razão Social/Nome Fornecedor");
				header.add("Fornecedor (CPF/CNPJ)");
				header.add("Competência");
				header.add("Emissão");
				header.add("Vencimento");
				header.add("Valor");
				header.add("Forma de Pagamento");
				header.add("Observação");
				header.add("Observação Boleto");

				for (int i = 0; i < header.size(); ++i) {
					Cell head = rowhead.createCell(i);
					head.setCellValue(header.get(i));
				}

				// getLastCellNum is one past the last cell index, so this loop styles the header
				// cells 0 to 10.
				for (int i = 0; i < rowhead.getLastCellNum(); ++i) {
					rowhead.getCell(i).setCellStyle(headerCellStyle);
				}

				// Iterates the table model, so the sheet follows the on-screen sort by due date,
				// number, series and parcel, not the order of titulos.
				IntStream.range(0, ContasPagarConsulta.this.tableModelFinanceiro.getData().size()).forEach((index) -> {
					Financeiro titulo = ContasPagarConsulta.this.tableModelFinanceiro.getValue(index);
					Row row = sheet.createRow(index + 1);
					Cell cell0 = row.createCell(0);
					cell0.setCellType(CellType.STRING);
					// Concatenating with an empty string stores the number as text, keeping it
					// from being treated as a number in the sheet.
					cell0.setCellValue("" + titulo.getNumero());
					Cell cell1 = row.createCell(1);
					cell1.setCellType(CellType.STRING);
					cell1.setCellValue(titulo.getSerie());
					Cell cliFornNome = row.createCell(2);
					// Titles without a supplier get placeholder text in both the name and the
					// tax-id columns, so those cells are never left blank.
					if (titulo.getCliForn().isPresent()) {
						cliFornNome.setCellValue(titulo.getCliForn().get().getNome());
					} else {
						cliFornNome.setCellValue("Fornecedor não identificado");
					}

					Cell cell3 = row.createCell(3);
					if (titulo.getCliForn().isPresent()) {
						cell3.setCellValue(titulo.getCliForn().get().getCpfCnpj());
					} else {
						cell3.setCellValue("Não informado");
					}

					Cell cell4 = row.createCell(4);
					// The competence column holds the emission date passed to DataUtil.asDate with
					// a month/year pattern; the next two columns hold the emission and due dates
					// themselves.
					cell4.setCellValue(DataUtil.asDate(titulo.getDataEmissao(), "MM/yyyy"));
					Cell cell5 = row.createCell(5);
					cell5.setCellValue(DataUtil.asLocalDate(titulo.getDataEmissao()));
					Cell cell6 = row.createCell(6);
					cell6.setCellValue(DataUtil.asLocalDate(titulo.getDataVencimento()));
					Cell cell7 = row.createCell(7);
					cell7.setCellType(CellType.NUMERIC);
					// The title value goes in column index 7, column H, which the sum formula
					// below adds up.
					cell7.setCellValue(titulo.getVlrTitulo().doubleValue());
					Cell cell8 = row.createCell(8);
					if (titulo.getFormaPagamento().isPresent()) {
						cell8.setCellValue(titulo.getFormaPagamento().get().getNome());
					} else {
						cell8.setCellValue("");
					}

					Cell cell9 = row.createCell(9);
					cell9.setCellType(CellType.STRING);
					cell9.setCellValue(titulo.getObservacao());
					Cell cell10 = row.createCell(10);
					cell10.setCellType(CellType.STRING);
					cell10.setCellValue(titulo.getObservacaoBoleto());

					// Rows alternate by model index: even indexes, starting with the first data
					// row, use the plain styles and odd ones the shaded styles, with the currency
					// variant for NUMERIC cells.
					for (int j = 0; j < row.getLastCellNum(); ++j) {
						if (row.getCell(j).getCellTypeEnum() == CellType.NUMERIC) {
							row.getCell(j).setCellStyle(index % 2 == 0 ? cellStyleCurrency1 : cellStyleCurrency2);
						} else {
							row.getCell(j).setCellStyle(index % 2 == 0 ? recordCellStyle1 : recordCellStyle2);
						}
					}

				});
				// The sum goes in the row after the data, also in column H. With three titles,
				// data fill sheet rows 1 to 3, which are Excel rows 2 to 4; the sum row is index 4
				// and the formula is SUM(H2:H4).
				Row sumRow = sheet.createRow(ContasPagarConsulta.this.tableModelFinanceiro.getData().size() + 1);
				Cell sumCell = sumRow.createCell(7);
				sumCell.setCellType(CellType.FORMULA);
				sumCell.setCellFormula("SUM(H2:H" + (ContasPagarConsulta.this.tableModelFinanceiro.getData().size() + 1) + ")");
				XSSFCellStyle currencyCellStyle = workbook.createCellStyle();
				currencyCellStyle.setDataFormat(workbook.createDataFormat().getFormat("R$ #,##0.00"));
				sumCell.setCellStyle(currencyCellStyle);

				for (int i = 0; i < sheet.getRow(0).getLastCellNum(); ++i) {
					sheet.autoSizeColumn(i);
				}

                // Try-with-resources closes the file stream even when writing fails; that failure
                // then reaches done() through get().
                try (FileOutputStream out = new FileOutputStream(arquivoExportar)) {
                    workbook.write(out);
                }

				return null;
			}

			// Runs on the event thread; get() rethrows any exception from doInBackground, which is
			// logged and shown as an error notification instead of the success one.
			protected void done() {
				progress.dispose();
				ContasPagarConsulta.this.popExportar.setEnabled(true);

				try {
					this.get();
					Notifications.getInstance().show(Notifications.Type.SUCCESS, "Arquivo exportado!");
				} catch (Exception ex) {
					ContasPagarConsulta.log.error(ExceptionUtil.printStackTrace(ex));
					Notifications.getInstance().show(Notifications.Type.ERROR, "Problemas com a exportação!");
				}

			}
		};
		worker.execute();
	}

	/**
	 * Toggles unless the panel is pinned and expanded. Pinned and collapsed toggles to expanded;
	 * unpinned toggles either way.
	 */
	private void collapseFiltro() {
		if (!this.jcbFixarFiltro.isSelected() || !this.filtroExpandido) {
			this.collapseFiltro(null);
		}

	}

	/**
	 * null flips the current state and a value sets it. The panel height is animated over 300 ms
	 * between 40 and 215 at the current width; halfway through an expansion, with fraction 0.5,
	 * the height is 40 + 175 * 0.5, which the cast truncates to 127.
	 */
	private void collapseFiltro(Boolean expandir) {
		if (expandir == null) {
			this.filtroExpandido = !this.filtroExpandido;
		} else {
			this.filtroExpandido = expandir;
		}

		this.jtbFiltros.setSelected(this.filtroExpandido);
		final Dimension d = this.jpFiltro.getSize();
		Dimension collapsed = new Dimension(d.width, 40);
		final Dimension expanded = new Dimension(d.width, 215);
		int startHeight = this.filtroExpandido ? collapsed.height : expanded.height;
		int endHeight = this.filtroExpandido ? expanded.height : collapsed.height;
		Animator animator = new Animator(300, (fraction) -> {
			int newHeight = (int) (startHeight + (endHeight - startHeight) * fraction);
			this.jpFiltro.setPreferredSize(new Dimension(d.width, newHeight));
			this.jpFiltro.revalidate();
			this.jpFiltro.repaint();
		});
		animator.start();
	}

	/**
	 * true hides the due-date labels; false shows them and, when a row is selected, updates the
	 * barcode image and due-date text later on the event thread through invokeLater. The row index
	 * is captured now, so the update describes the row selected at call time.
	 */
	public void infoTitulo(boolean esconder) {
		if (esconder) {
			this.jlVencimentoTitulo.setVisible(false);
			this.jlVencimentoDias.setVisible(false);
		} else {
			this.jlVencimentoTitulo.setVisible(true);
			this.jlVencimentoDias.setVisible(true);
			int linha = jTable.getSelectedRow();
			if (linha >= 0) {
				SwingUtilities.invokeLater(() -> {
					try {
						Financeiro financeiro = this.tableModelFinanceiro.getValue(linha);
						// A title with a barcode image shows it on an opaque label; without one
						// the label goes back to its placeholder text.
						ImageIcon barras = financeiro.getCodigoDeBarras();
						if (barras != null) {
							this.jlCodigoDeBarras.setOpaque(true);
							this.jlCodigoDeBarras.setText("");
							this.jlCodigoDeBarras.setIcon(barras);
						} else {
							this.jlCodigoDeBarras.setOpaque(false);
							this.jlCodigoDeBarras.setText("REPRESENTAÇÃO DE BARRAS");
							this.jlCodigoDeBarras.setIcon(null);
						}

						LocalDate hoje = LocalDate.now();
						LocalDate dataVencimento = financeiro.getDataVencimento();
						long dias = ErpUtil.getVencimentoEmDias(dataVencimento);
						boolean isModoEscuro = ErpUtil.isModoEscuro();
						// An overdue title shows in red as overdue, one due within 10 days in
						// yellow, and others in the theme's text colour; the day count from
						// ErpUtil.getVencimentoEmDias is shown as it comes.
						if (hoje.isAfter(dataVencimento)) {
							this.jlVencimentoDias.setForeground(ErpColors.RED);
							this.jlVencimentoTitulo.setText("Título vencido há:");
						} else if (dias <= 10L) {
							this.jlVencimentoTitulo.setText("Título vencerá em:");
							this.jlVencimentoDias.setForeground(ErpColors.YELLOW);
						} else {
							this.jlVencimentoTitulo.setText("Título vencerá em:");
							this.jlVencimentoDias.setForeground(isModoEscuro ? ErpColors.WHITE : ErpColors.BLACK);
						}

						this.jlVencimentoDias.setText(dias + " dia(s)");
						// A paid title, situation F, overrides the due-date text with "Título
						// Pago" and blanks the day count.
						if (financeiro.getSituacao() == FinanceiroUtil.Situacao.F) {
							this.jlVencimentoTitulo.setText("Título Pago");
							this.jlVencimentoDias.setText("");
						}
					} catch (Exception ex) {
						DialogException.open("Problemas ao obter informações do titulo", ex).get();
					}

				});
			}
		}
	}

	/**
	 * Checks the permission again because F1 reaches this method without the new button; creation
	 * opens FinanceiroForm for a payable title.
	 */
	private void incluir() {
		if (this.permissao.isIncluir()) {
			FrmPrincipal.carregarTela(false, true, new FinanceiroForm(FinanceiroUtil.Tipo.P));
		} else {
			ENotificacao.monta(ENotificacao.Tipo.INFO, "Ação negada", "Seu usuário não tem permissão para esta ação!").get();
		}

	}

	/**
	 * Reached from the edit button, F2 and a double click; the edit button is not disabled by
	 * permission, so this check is the one that blocks users without alterar.
	 */
	public void editar() {
		if (this.permissao.isAlterar()) {
			int linha = jTable.getSelectedRow();
			if (linha < 0) {
				ENotificacao.monta(ENotificacao.Tipo.INFO, "Contas a Receber", "Selecione o item que deseja editar!").get();
			} else {
				Financeiro financeiro = this.tableModelFinanceiro.getValue(linha);
				FrmPrincipal.carregarTela(false, true, new FinanceiroForm(FinanceiroUtil.Tipo.P, financeiro));
			}
		} else {
			ENotificacao.monta(ENotificacao.Tipo.INFO, "Ação negada", "Seu usuário não tem permissão para esta ação!").get();
		}

	}

	/**
	 * Collects the selected titles, asks for confirmation, then deletes each one through the
	 * controller and removes it from the model. The local list shadows the field titulos, so the
	 * field, row count and total keep their values until the next load. A failing delete stops the
	 * loop, so later titles stay both in the table and in storage.
	 */
	private void excluir() {
		if (this.permissao.isExcluir()) {
			int[] linhas = jTable.getSelectedRows();
			if (linhas.length == 0) {
				ENotificacao.monta(ENotificacao.Tipo.INFO, "Contas a Pagar - Excluir", "Selecione os títulos que deseja excluir!").get();
			} else {
				List<Financeiro> titulos = new ArrayList();

				for (int linha : linhas) {
					Financeiro financeiro = this.tableModelFinanceiro.getValue(linha);
					titulos.add(financeiro);
				}

				String mensagem = String.format("Deseja realmente excluir %d título(s) selecionados?", titulos.size());
				ENotificacao.TipoRetorno retorno = ENotificacao.monta(ENotificacao.Tipo.PERGUNTAR_ALERTA, "Contas a Pagar - Excluir", mensagem).get();
				if (retorno == ENotificacao.TipoRetorno.SIM) {
					for (Financeiro titulo : titulos) {
						this.financeiroController.delete(titulo);
						this.tableModelFinanceiro.remove(titulo);
					}

					Toast.show(this, Toast.Type.SUCCESS, String.format("%d título(s) excluído(s) com sucesso!", titulos.size()), ToastLocation.TOP_CENTER);
				}
			}
		} else {
			ENotificacao.monta(ENotificacao.Tipo.INFO, "Ação negada", "Seu usuário não tem permissão para esta ação!").get();
		}

	}

	// Duplica aspas simples para que o texto digitado não encerre o literal da consulta
	private static String escaparAspas(String valor) {
		// For example, O'Brien becomes O''Brien; StringUtils.replace returns null for null input.
		return StringUtils.replace(valor, "'", "''");
	}

	/**
	 * Shows the loading card, then builds and runs a worker that reads the filters, queries and
	 * refills the table. A worker still running is cancelled first, so rapid filter changes leave
	 * only the newest result in the table.
	 */
	public void carregarTabela() {
		final CardLayout cl = (CardLayout) this.jPanel1.getLayout();
		// cancel(true) interrupts the old worker; its done() still runs, and get() there throws
		// CancellationException, which is caught below.
		if (this.workerFinanceiro != null && !this.workerFinanceiro.isDone()) {
			this.workerFinanceiro.cancel(true);
		}
		cl.show(this.jPanel1, "carregando");

		this.workerFinanceiro = new SwingWorker<List<Financeiro>, Void>() {
			@Override()
			protected List<Financeiro> doInBackground() throws Exception {
				StringBuilder where = new StringBuilder();
				// The filter widgets are read on the event thread through invokeAndWait, which
				// blocks this worker until the clauses are built; every clause starts with "AND "
				// so the controller can append them after its own conditions.
				SwingUtilities.invokeAndWait(() -> {
				if (ContasPagarConsulta.this.dpPeriodoEmissao.isDateSelected()) {
					// When only one date is picked, the final date is blank and takes the start
					// date, so choosing a single day d yields "BETWEEN 'd' AND 'd'".
					String dataEmissaoInicio = ContasPagarConsulta.this.dpPeriodoEmissao.getSelectedDateStartAsStringOrEmpty();
					String dataEmissaoFinal = ContasPagarConsulta.this.dpPeriodoEmissao.getSelectedDateFinalAsStringOrEmpty();
					if (StringUtils.isBlank(dataEmissaoFinal)) {
						dataEmissaoFinal = dataEmissaoInicio;
					}

					where.append("AND f.dataEmissao BETWEEN '").append(dataEmissaoInicio).append("' AND '");
					where.append(dataEmissaoFinal).append("' ");
				}

				if (ContasPagarConsulta.this.dpPeriodoVencimento.isDateSelected()) {
					String dataVencimentoInicio = ContasPagarConsulta.this.dpPeriodoVencimento.getSelectedDateStartAsStringOrEmpty();
					String dataVencimentoFinal = ContasPagarConsulta.this.dpPeriodoVencimento.getSelectedDateFinalAsStringOrEmpty();
					if (StringUtils.isBlank(dataVencimentoFinal)) {
						dataVencimentoFinal = dataVencimentoInicio;
					}

					where.append("AND f.dataVencimento BETWEEN '").append(dataVencimentoInicio).append("' AND '");
					where.append(dataVencimentoFinal).append("' ");
				}

				if (ContasPagarConsulta.this.dpPeriodoPagamento.isDateSelected()) {
					String dataPagamentoInicio = ContasPagarConsulta.this.dpPeriodoPagamento.getSelectedDateStartAsStringOrEmpty();
					String dataPagamentoFinal = ContasPagarConsulta.this.dpPeriodoPagamento.getSelectedDateFinalAsStringOrEmpty();
					if (StringUtils.isBlank(dataPagamentoFinal)) {
						dataPagamentoFinal = dataPagamentoInicio;
					}

					where.append("AND f.dataPagamento BETWEEN '").append(dataPagamentoInicio).append("' AND '");
					where.append(dataPagamentoFinal).append("' ");
				}

				int situacaoFiltro = ContasPagarConsulta.this.jcbSituacao.getSelectedIndex();
				if (situacaoFiltro != 0) {
					FinanceiroUtil.Situacao situacao = null;
					switch (ContasPagarConsulta.this.jcbSituacao.getSelectedIndex()) {
					case 1:
						situacao = FinanceiroUtil.Situacao.A;
						break;
					case 2:
						situacao = FinanceiroUtil.Situacao.F;
						break;
					case 3:
						situacao = FinanceiroUtil.Situacao.C;
						break;
					default:
						situacao = FinanceiroUtil.Situacao.A;
					}

					where.append("AND f.situacao = '").append(situacao).append("' ");
				}

				// Trimmed text that is blank adds no clause; otherwise number, series and barcode
				// must match exactly after quote doubling.
				String numero = StringUtils.trimToEmpty(ContasPagarConsulta.this.jtfNumeroTitulo.getText());
				if (StringUtils.isNotBlank(numero)) {
					where.append("AND f.numero = '").append(escaparAspas(numero)).append("' ");
				}

				String serie = StringUtils.trimToEmpty(ContasPagarConsulta.this.jtfSerieTitulo.getText());
				if (StringUtils.isNotBlank(serie)) {
					where.append("AND f.serie = '").append(escaparAspas(serie)).append("' ");
				}

				String barrasCarne = StringUtils.trimToEmpty(ContasPagarConsulta.this.jtfBarrasTitulo.getText());
				if (StringUtils.isNotBlank(barrasCarne)) {
					where.append("AND f.barras = '").append(escaparAspas(barrasCarne)).append("' ");
				}

				// A picked supplier filters by id; otherwise typed text matches anywhere in the
				// name, so "ana" yields "AND f.nomeCliForn LIKE '%ana%' ".
				if (ContasPagarConsulta.this.fornecedor != null) {
					where.append("AND f.idCliForn = ").append(ContasPagarConsulta.this.fornecedor.getId()).append(" ");
				} else {
					String nomeCliForn = StringUtils.trimToEmpty(ContasPagarConsulta.this.jtfNomeFornecedor.getText());
					if (StringUtils.isNotBlank(nomeCliForn)) {
						where.append("AND f.nomeCliForn LIKE '%").append(escaparAspas(nomeCliForn)).append("%' ");
					}
				}

				// Same rule for the payment method: id equality when one was picked, otherwise a
				// LIKE on the typed name.
				if (ContasPagarConsulta.this.formaPagamento != null) {
					where.append("AND f.idFormaPag = ").append(ContasPagarConsulta.this.formaPagamento.getId()).append(" ");
				} else {
					String nomeFormaPag = StringUtils.trimToEmpty(ContasPagarConsulta.this.jtfNomeFormaPag.getText());
					if (StringUtils.isNotBlank(nomeFormaPag)) {
						where.append("AND f.nomeFormaPag LIKE '%").append(escaparAspas(nomeFormaPag)).append("%' ");
					}
				}

				// The placeholder from PlanoConta.empty() has a null or zero id and adds no
				// clause; the cast expects a selected item, which comboPlanoConta provides by
				// adding the placeholder first.
				PlanoConta planoConta = (PlanoConta) ContasPagarConsulta.this.jcbPlanoConta.getSelectedItem();
				if (planoConta.getId() != null && planoConta.getId() != 0L) {
					where.append("AND f.planoConta = ").append(planoConta.getId()).append(" ");
				}

				// The cost-centre combo is checked for null before the cast; a placeholder with
				// null or zero id adds no filter.
				if (ContasPagarConsulta.this.jcbCentroCusto.getSelectedItem() != null) {
					CentroCusto centroCusto = (CentroCusto) ContasPagarConsulta.this.jcbCentroCusto.getSelectedItem();
					if (centroCusto.getId() != null && centroCusto.getId() != 0L) {
						where.append("AND f.centroCusto = ").append(centroCusto.getId()).append(" ");
					}
				}
				});

				// The builder with the accumulated clauses is passed as is, together with the
				// payable type.
				return ContasPagarConsulta.this.financeiroController.getAll(FinanceiroUtil.Tipo.P, where);
			}

			@Override()
			protected void done() {
				try {
					// The total label's caption and colour follow the situation filter index,
					// using FlatLaf UI colours with a fixed fallback when the key is missing.
					switch (ContasPagarConsulta.this.jcbSituacao.getSelectedIndex()) {
					case 0:
						ContasPagarConsulta.this.jlSaldo.setText("TOTAL");
						ContasPagarConsulta.this.jlVlrTotalTitulos.setForeground(FlatUIUtils.getUIColor("Label.foreground", new Color(38, 38, 38)));
						break;
					case 1:
						ContasPagarConsulta.this.jlSaldo.setText("A PAGAR");
						ContasPagarConsulta.this.jlVlrTotalTitulos.setForeground(FlatUIUtils.getUIColor("Danger", new Color(38, 38, 38)));
						break;
					case 2:
						ContasPagarConsulta.this.jlSaldo.setText("PAGO");
						ContasPagarConsulta.this.jlVlrTotalTitulos.setForeground(FlatUIUtils.getUIColor("Primary", new Color(38, 38, 38)));
						break;
					default:
						ContasPagarConsulta.this.jlSaldo.setText("CANCELADO");
						ContasPagarConsulta.this.jlVlrTotalTitulos.setForeground(FlatUIUtils.getUIColor("Success", new Color(38, 38, 38)));
					}

					// get() throws if the query failed or was cancelled, skipping the refill. Open
					// titles count their remaining balance and others their total, so an open
					// title with balance 100 and a paid one with total 250 give 350.
					ContasPagarConsulta.this.titulos = this.get();
					BigDecimal vlrTotal = ContasPagarConsulta.this.titulos.stream().map((t) -> {
						return t.getSituacao() == FinanceiroUtil.Situacao.A ? t.getVlrSaldo() : t.getVlrTotal();
					}).collect(Collectors.toList()).stream().reduce(BigDecimal.ZERO, BigDecimal::add);
					ContasPagarConsulta.this.jlVlrTotalTitulos.setText(FormatterUtil.currency(vlrTotal));
					ContasPagarConsulta.this.jlContaRegistros.setText(String.valueOf(ContasPagarConsulta.this.titulos.size()));
					// Rows are ordered by due date, then number, series and parcel; the model is
					// cleared before the sorted titles are added so no earlier rows remain.
					Comparator<Financeiro> sorted = Comparator.comparing(Financeiro::getDataVencimento)
							.thenComparing(Financeiro::getNumero).thenComparing(Financeiro::getSerie)
							.thenComparing(Financeiro::getParcela);
					ContasPagarConsulta.this.tableModelFinanceiro.clear();
					ContasPagarConsulta.this.titulos.stream().sorted(sorted).forEach(ContasPagarConsulta.this.tableModelFinanceiro::add);
					// Hides the due-date labels after the reload, switches back to the table card
					// and selects the first row, if there is one.
					ContasPagarConsulta.this.infoTitulo(true);
					cl.show(ContasPagarConsulta.this.jPanel1, "tabela");
					if (ContasPagarConsulta.jTable.getRowCount() > 0) {
						ContasPagarConsulta.jTable.setRowSelectionInterval(0, 0);
					}
				} catch (CancellationException ex) {
					System.out.println("Busca reiniciada!");
				} catch (Exception ex) {
					DialogException.open("Problemas ao obter titulos", ex).get();
				}

			}
		};
		this.workerFinanceiro.execute();
	}

	/**
	 * Reads the situation from the "Situação" column of the selected row and refuses closed (F) or
	 * cancelled (C) titles; others open the FinanceiroBaixar instance for that title.
	 * String.valueOf turns the situation into its name, such as "F", for the comparison.
	 */
	public void baixar() {
		int linha = jTable.getSelectedRow();
		if (linha < 0) {
			ENotificacao.monta(ENotificacao.Tipo.INFO, "Contas a Pagar - Baixar", "Selecione o título que deseja Baixar!").get();
		} else if (String.valueOf(jTable.getValueAt(linha, jTable.getColumnModel().getColumnIndex("Situação"))).equals("F")) {
			ENotificacao.monta(ENotificacao.Tipo.INFO, "Contas a Receber - Baixar", "Não é possível baixar um título fechado!").get();
		} else if (String.valueOf(jTable.getValueAt(linha, jTable.getColumnModel().getColumnIndex("Situação"))).equals("C")) {
			ENotificacao.monta(ENotificacao.Tipo.INFO, "Contas a Receber - Baixar", "Não é possível baixar um título cancelado!").get();
		} else {
			Financeiro financeiro = this.tableModelFinanceiro.getValue(linha);
			FrmPrincipal.carregarTela(false, true, FinanceiroBaixar.getInstancia(financeiro));
		}

	}
}
