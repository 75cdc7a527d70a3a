/*
 * Shows a sales dashboard in an internal frame: four summary cards, a line chart and a pie chart,
 * and two ranked tables of top products and top customers, all for a chosen emission date range
 * and set of document types. A date selection, a click on a type checkbox or the search button
 * each call carregarRegistros. That method reads the filters on the event thread and starts a
 * SwingWorker that runs three report queries in the background. The worker's done() fills every
 * widget back on the event thread, but only while it is still the worker held in workerAtual.
 * getInstancia caches a frame in a static field that is cleared when that frame closes.
 */
package info.valnodor.erp.view;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.renderer.CurvaABCCellRenderer;
import info.valnodor.erp.controller.RelatorioController;
import info.valnodor.erp.dto.movdocs.CliFornCurvaAbcDTO;
import info.valnodor.erp.dto.movdocs.CliFornDTO;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.Pagamento;
import info.valnodor.erp.util.ChartUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.StringUtils;
import org.jfree.data.general.DefaultPieDataset;

/**
 * Internal frame holding the dashboard widgets; its layout is built by initComponents and its data
 * is reloaded by carregarRegistros.
 */
public class Dashboard extends javax.swing.JInternalFrame {
	private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(Dashboard.class);
	/**
	 * Frame cached by getInstancia; formInternalFrameClosed sets it back to null so the next
	 * request builds a new frame.
	 */
	private static Dashboard dashboard;
	/**
	 * Each worker started by carregarRegistros calls into this same controller instance from its
	 * background thread.
	 */
	private final RelatorioController relatorioController = new RelatorioController();
	/**
	 * The most recently started worker; done() compares itself against this so that results from
	 * an older, slower query are thrown away instead of overwriting newer ones.
	 */
	private SwingWorker<Map<String, List<?>>, Void> workerAtual;

	/**
	 * Returns the cached frame, creating it on the first call and again after the previous one was
	 * closed. The public constructor builds frames outside this cache.
	 */
	public static Dashboard getInstancia() {
		if (Dashboard.dashboard == null) {
			Dashboard.dashboard = new Dashboard();
		}
		return Dashboard.dashboard;
	}

	public Dashboard() {
		// Must run first: every component field used below is null until initComponents creates
		// it.
		initComponents();
		// An Escape key release on any component that ErpUtil.findComponents returns from the
		// content pane disposes the frame, which also fires the close event that clears the cached
		// instance.
		ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class)
				.forEach(c -> c.addKeyListener(new KeyAdapter() {
					@Override
					public void keyReleased(KeyEvent e) {
						if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
							Dashboard.this.dispose();
						}
					}
				}));
		// The current month is preset before the listener is attached, so this preset selection
		// does not go through the listener; the explicit carregarRegistros call at the end of the
		// constructor performs the first load instead.
		this.dpPeriodoEmissao.selectCurrentMonth();
		// Every later change of the date range reloads all widgets.
		this.dpPeriodoEmissao.addDateSelectionListener(de -> {
			this.carregarRegistros();
		});
		// FlatLaf style classes give the chart area and the two rounded header bars their theme
		// colours.
		this.jpCharts.putClientProperty("FlatLaf.styleClass", "surface-overlay p-16");
		this.ePanelRound2.putClientProperty("FlatLaf.styleClass", "primary");
		this.ePanelRound1.putClientProperty("FlatLaf.styleClass", "primary");
		// Header labels take the theme's PrimaryText colour; red is only the fallback used when
		// the look and feel defines no such key.
		this.jLabel1.setForeground(FlatUIUtils.getUIColor("PrimaryText", Color.RED));
		this.jLabel2.setForeground(FlatUIUtils.getUIColor("PrimaryText", Color.RED));
		this.jLabel10.setForeground(FlatUIUtils.getUIColor("PrimaryText", Color.RED));
		this.jLabel12.setForeground(FlatUIUtils.getUIColor("PrimaryText", Color.RED));
		// Scrolls 16 pixels per wheel or arrow step instead of Swing's default of 1, which would
		// make the long dashboard very slow to scroll.
		this.jScrollPane1.getVerticalScrollBar().setUnitIncrement(16);
		// Both ABC tables use the same renderer for every column whose class resolves to Object,
		// which covers all four columns of these DefaultTableModels.
		this.jTableProdutos.setDefaultRenderer(Object.class, new CurvaABCCellRenderer());
		this.jTableClientes.setDefaultRenderer(Object.class, new CurvaABCCellRenderer());
		// Restores the "open at start" checkbox from the property that
		// jcb_AbrirJanelaAoIniciarActionPerformed writes; a missing property counts as false.
		this.jcb_AbrirJanelaAoIniciar
				.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.abrir.dashboard.iniciar", false));
		// The loading indicators start hidden; carregarRegistros, called next, shows them again
		// until its worker finishes.
		this.jlDashboardCarregando.setVisible(false);
		this.jlDashboardCarregando1.setVisible(false);
		carregarRegistros();
	}

	public class DashboardCellRenderer extends DefaultTableCellRenderer {

		public DashboardCellRenderer() {
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			// Colours are recomputed on every call because a renderer component is shared by all
			// cells and would otherwise keep the last cell's colours.
			Color foreground = null, background = null;
			ImageIcon icon = null;
			// Alignment is chosen by column header name: "Qtd." centred, "Valor" right-aligned,
			// everything else left. A missing header yields -2, which can never equal a real
			// column index.
			if (column == getColumn(table, "Qtd.")) {
				setHorizontalAlignment(SwingConstants.CENTER);
			} else if (column == getColumn(table, "Valor")) {
				setHorizontalAlignment(SwingConstants.RIGHT);
			} else {
				setHorizontalAlignment(SwingConstants.LEFT);
			}
			// Even and odd rows get slightly different light grey backgrounds with the same dark
			// grey text, producing stripes.
			if ((row % 2) == 0) {
				foreground = new Color(56, 56, 56);
				background = new Color(247, 247, 247);
			} else {
				foreground = new Color(56, 56, 56);
				background = new Color(237, 237, 237);
			}
			// Selection overrides the striping with white text on blue.
			if (isSelected) {
				foreground = new java.awt.Color(255, 255, 255);
				background = new java.awt.Color(51, 153, 255);
			}
			// Only string cells get a tooltip showing their full text; other values clear it so a
			// tooltip from a previously rendered cell is not carried over.
			if (value instanceof String) {
				setToolTipText((String) value);
			} else {
				setToolTipText(null);
			}
			setValue(value);
			// The icon is always null here, which clears any icon left on the shared component.
			setIcon(icon);
			setForeground(foreground);
			setBackground(background);
			// The superclass call runs last; it sets the value again and applies the table's own
			// selection and focus styling on top of the colours set above.
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}

		// Returns -2 when the table has no column with this name
		private int getColumn(JTable table, String name) {
			// Starts at -2 rather than -1 so the result cannot match a column index or the -1 some
			// JTable methods use for "no column".
			int index = -2;
			try {
				// getColumnIndex throws IllegalArgumentException when no column has this
				// identifier; any exception is swallowed and leaves the -2 default.
				index = table.getColumnModel().getColumnIndex(name);
			} catch (Exception e) {
			}
			return index;
		}
	}

	/**
	 * Reloads every widget for the current filters. It runs on the event thread and only collects
	 * filter values here; the queries run in a SwingWorker so the UI stays responsive. Calling it
	 * again before a previous run finishes starts another worker, and only the newest one applies
	 * its results.
	 */
	private void carregarRegistros() {
		// The loading panels are shown when the query starts. Both exit paths of done() of the
		// latest worker hide them again.
		jlDashboardCarregando.setVisible(true);
		jlDashboardCarregando1.setVisible(true);
		// The type list is built from the four checkboxes, in the order NFe, NFCe, OS, PDV.
		List<DocUtil.TipoDoc> listaTipoDoc = new ArrayList<>();
		if (jcbNFe.isSelected()) {
			listaTipoDoc.add(DocUtil.TipoDoc.NFE);
		}
		if (jcbNFCe.isSelected()) {
			listaTipoDoc.add(DocUtil.TipoDoc.NFCE);
		}
		if (jcbOS.isSelected()) {
			listaTipoDoc.add(DocUtil.TipoDoc.OS);
		}
		if (jcbPDV.isSelected()) {
			listaTipoDoc.add(DocUtil.TipoDoc.PDV);
		}
		// With no checkbox ticked, all four types are queried, so an empty selection acts as "no
		// type filter" instead of returning nothing.
		if (listaTipoDoc.isEmpty()) {
			listaTipoDoc.add(DocUtil.TipoDoc.NFCE);
			listaTipoDoc.add(DocUtil.TipoDoc.NFE);
			listaTipoDoc.add(DocUtil.TipoDoc.PDV);
			listaTipoDoc.add(DocUtil.TipoDoc.OS);
		}
		// A blank start or end of the picker falls back to today's date in ISO form, so a picker
		// with no range loads only the current day.
		String dataEmissaoInicial = StringUtils.isBlank(dpPeriodoEmissao.getSelectedDateStartAsStringOrEmpty())
				? LocalDate.now().toString()
				: dpPeriodoEmissao.getSelectedDateStartAsStringOrEmpty();
		String dataEmissaoFinal = StringUtils.isBlank(dpPeriodoEmissao.getSelectedDateFinalAsStringOrEmpty())
				? LocalDate.now().toString()
				: dpPeriodoEmissao.getSelectedDateFinalAsStringOrEmpty();
		// The captured type list and date strings are effectively final locals, so the background
		// thread reads a fixed snapshot of the filters taken when the load started.
		SwingWorker<Map<String, List<?>>, Void> worker = new SwingWorker<>() {
			@Override
			protected Map<String, List<?>> doInBackground() throws Exception {
				// Each query gets its own date condition because the date column differs:
				// dataEmissao unqualified for documents, p.dataEmissao for payments and m.dataMov
				// for document movements. Each fragment begins with AND, so it is appended to a
				// WHERE clause the controller already has.
				StringBuilder wherePagamentos = new StringBuilder();
				StringBuilder whereDocs = new StringBuilder();
				StringBuilder whereMovDocs = new StringBuilder();
				// SQL BETWEEN includes both bounds, so documents dated on the start day and on the
				// end day are both counted.
				whereDocs.append("AND dataEmissao BETWEEN '").append(dataEmissaoInicial).append("' AND '")
						.append(dataEmissaoFinal).append("' ");
				wherePagamentos.append("AND p.dataEmissao BETWEEN '").append(dataEmissaoInicial).append("' AND '")
						.append(dataEmissaoFinal).append("' ");
				whereMovDocs.append("AND m.dataMov BETWEEN '").append(dataEmissaoInicial).append("' AND '")
						.append(dataEmissaoFinal).append("' ");
				// Results are returned under the keys DOCS, MOVDOCS and PAGAMENTOS, which done()
				// looks up again; renaming a key here without changing done() makes its lookup
				// throw.
				Map<String, List<?>> map = new HashMap<>();
				// The three queries run one after another on the worker thread; an exception in
				// any of them ends doInBackground and reaches done() through get() as an
				// ExecutionException.
				List<Doc> docs = relatorioController.getAllDocs(listaTipoDoc, whereDocs);
				map.put("DOCS", docs);
				List<MovDoc> movdocs = relatorioController.getAllMovDocs(listaTipoDoc, whereMovDocs);
				map.put("MOVDOCS", movdocs);
				List<Pagamento> pagamentos = relatorioController.getAllPagamentos(listaTipoDoc, wherePagamentos);
				map.put("PAGAMENTOS", pagamentos);
				return map;
			}

			@Override
			protected void done() {
				// done() runs on the event thread. A worker that is no longer workerAtual returns
				// without touching the widgets or hiding the loading panels, since the newer
				// worker will do both.
				if (this != workerAtual) {
					return;
				}
				try {
					// Filtering the entry set by key and taking the first match gives the same
					// list as map.get("DOCS"); a missing key makes findFirst().get() throw
					// NoSuchElementException, which the catch block reports.
					List<Doc> docs = (List<Doc>) get().entrySet().stream().filter(e -> "DOCS".equals(e.getKey()))
							.findFirst().get().getValue();
					// Sums the totals of all documents starting from zero, so an empty period
					// shows a zero currency value; a null total makes BigDecimal::add throw and
					// the catch block takes over.
					BigDecimal vlrTotal = docs.stream().map(d -> d.getVlrTotal()).reduce(BigDecimal.ZERO,
							BigDecimal::add);
					jpVendaTotal.setValor(FormatterUtil.currency(vlrTotal, FormatterUtil.DFD));
					// Counts are zero-padded to six digits, e.g. 42 documents become "000042".
					jpNumeroDeVendas.setValor(String.format("%06d", docs.size()));
					// Only A_VISTA and A_PRAZO documents are counted here; documents with any
					// other or a null condition fall in neither card, so the two cards need not
					// add up to the total count.
					final int totalAVista = docs.stream().filter(d -> d.getCondPag() == DocUtil.CondPag.A_VISTA)
							.collect(Collectors.toList()).size();
					jpVendasAVista.setValor(String.format("%06d", totalAVista));
					final int totalAPrazo = docs.stream().filter(d -> d.getCondPag() == DocUtil.CondPag.A_PRAZO)
							.collect(Collectors.toList()).size();
					jpVendasAPrazo.setValor(String.format("%06d", totalAPrazo));
					// The line chart is rebuilt from the same document list used for the cards.
					ChartUtil.criarDataCurveLineChart(curveLineChart, docs);
					List<Pagamento> pagamentos = (List<Pagamento>) get().entrySet().stream()
							.filter(e -> "PAGAMENTOS".equals(e.getKey())).findFirst().get().getValue();
					// A fresh dataset replaces the previous one in the pie panel instead of adding
					// slices to it.
					DefaultPieDataset dpd = new DefaultPieDataset();
					// Slices are added in payment-method name order, so the pie's order does not
					// depend on query order. A name that appears more than once keeps only the
					// value set last, since setValue replaces an existing key.
					pagamentos.stream().sorted(Comparator.comparing(Pagamento::getNomeFormaPag)).forEach(
							p -> dpd.setValue(p.getNomeFormaPag(), p.getContar()));
					jpChartPie.updateDataset(dpd);
					List<MovDoc> movdocsProdutos = (List<MovDoc>) get().entrySet().stream()
							.filter(e -> "MOVDOCS".equals(e.getKey())).findFirst().get().getValue();
					// Products are ranked from highest to lowest total by getProdutosABC; the
					// first column shows the rank, so row i holds rank i + 1.
					final List<MovDoc> curvaProdutos = getProdutosABC(movdocsProdutos);
					DefaultTableModel tableProdutos = (DefaultTableModel) jTableProdutos.getModel();
					// Clearing the model first drops the rows of the previous load; without it
					// each reload would append below the old ranking.
					tableProdutos.setRowCount(0);
					for (int i = 0; i < curvaProdutos.size(); i++) {
						MovDoc mov = curvaProdutos.get(i);
						tableProdutos.addRow(new Object[] { i + 1, mov.getIdProduto(), mov.getNomeProduto(),
								FormatterUtil.currency(mov.getVlrTotal(), FormatterUtil.DFD) });
					}
					List<MovDoc> movdocsClientes = (List<MovDoc>) get().entrySet().stream()
							.filter(e -> "MOVDOCS".equals(e.getKey())).findFirst().get().getValue();
					// The customer ranking is built from the documents, not from the movements
					// list fetched just above.
					List<CliFornCurvaAbcDTO> agrupadoPorCliForn = getClientesABC(docs);
					DefaultTableModel tableClientes = (DefaultTableModel) jTableClientes.getModel();
					tableClientes.setRowCount(0);
					for (int i = 0; i < agrupadoPorCliForn.size(); i++) {
						final CliFornCurvaAbcDTO cliFornCurvaAbcDTO = agrupadoPorCliForn.get(i);
						tableClientes.addRow(new Object[] { i + 1, cliFornCurvaAbcDTO.getIdCliForn(),
								cliFornCurvaAbcDTO.getNomeCliForn(),
								FormatterUtil.currency(cliFornCurvaAbcDTO.getTotal(), FormatterUtil.DFD) });
					}
					// Loading panels are hidden only after every widget has been filled.
					jlDashboardCarregando.setVisible(false);
					jlDashboardCarregando1.setVisible(false);
				} catch (Exception ex) {
					// On failure the loading panels are hidden before the error dialog is opened
					// so they do not stay visible behind it.
					jlDashboardCarregando.setVisible(false);
					jlDashboardCarregando1.setVisible(false);
					DialogException.open("Problemas ao exibir informações", ex).get();
				}
			}
		};
		// The new worker is recorded before it starts, so by the time its done() runs the identity
		// check can see whether a later call has replaced it.
		workerAtual = worker;
		worker.execute();
	}

	/**
	 * Necessário que exista o idProduto e nomeProduto
	 */
	public static List<MovDoc> getProdutosABC(final List<MovDoc> lista) {
		// Groups movements by the pair (idProduto, nomeProduto); Arrays.asList gives a key whose
		// equality compares both elements, so one product id under two names forms two groups.
		// Within a group, movements are folded with MovDoc.aggregate, e.g. movements for products
		// A, B, A give two entries, A's coming from aggregate applied to its two movements. The
		// entries are then sorted by getVlrTotal, highest first. An empty list returns an empty
		// list.
		return new ArrayList<>(lista.stream()
				.collect(Collectors.toMap(mov -> Arrays.asList(mov.getIdProduto(), mov.getNomeProduto()),
						Function.identity(), MovDoc::aggregate))
				.values()).stream().sorted(Comparator.comparing(MovDoc::getVlrTotal).reversed())
				.collect(Collectors.toList());

	}

	/**
	 * Necessário que exista o idCliForn e nomeCliForn
	 */
	public static List<CliFornCurvaAbcDTO> getClientesABC(final List<Doc> lista) {
		// Builds one entry per customer or supplier with the sum of its document totals, sorted
		// highest first.
		List<CliFornCurvaAbcDTO> agrupado = new ArrayList<>();
		// Works on copies from Doc.clone and drops documents whose idCliForn is null or 0, so
		// documents without a customer never form a group. Grouping depends on the equality of the
		// CliFornDTO returned by Doc.toCliFornDTO.
		Map<CliFornDTO, List<Doc>> agrupadoPorCliForn = lista.stream().map(Doc::clone)
				.filter(m -> m.getIdCliForn() != null && m.getIdCliForn() != 0)
				.collect(Collectors.groupingBy(Doc::toCliFornDTO));
		for (Map.Entry<CliFornDTO, List<Doc>> entry : agrupadoPorCliForn.entrySet()) {
			CliFornDTO cliente = entry.getKey();
			// Example: documents for customer 7 worth 100 and 50, one for customer 9 worth 120 and
			// one with id 0 give customer 7 with 150, then customer 9 with 120; the id 0 document
			// is left out.
			BigDecimal total = entry.getValue().stream().map(Doc::getVlrTotal).reduce(BigDecimal.ZERO,
					BigDecimal::add);
			agrupado.add(CliFornCurvaAbcDTO.builder().idCliForn(cliente.getIdCliForn())
					.nomeCliForn(cliente.getNomeCliForn()).total(total).build());
		}
		// The sort is stable, so customers with equal totals keep the iteration order of the
		// grouping map, which is not fixed.
		agrupado.sort(Comparator.comparing(CliFornCurvaAbcDTO::getTotal).reversed());
		return agrupado;
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private info.valnodor.erp.components.raven.linechart.chart.CurveLineChart curveLineChart;
	/**
	 * Range picker whose start and end dates feed every query; it edits its range through
	 * jftfPeriodoEmissao.
	 */
	private info.valnodor.erp.components.datetime.DatePicker dpPeriodoEmissao;
	private info.valnodor.erp.components.EPanelRound ePanelRound1;
	private info.valnodor.erp.components.EPanelRound ePanelRound2;
	private info.valnodor.erp.components.EPanelShadow ePanelShadow4;
	private info.valnodor.erp.components.EPanelShadow ePanelShadow5;
	private info.valnodor.erp.components.EPanelSombraPadrao ePanelSombraPadrao1;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel10;
	private javax.swing.JLabel jLabel12;
	private javax.swing.JLabel jLabel13;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel7;
	private javax.swing.JLabel jLabel8;
	private javax.swing.JLabel jLabel9;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane4;
	private javax.swing.JScrollPane jScrollPane5;
	private javax.swing.JTable jTableClientes;
	private javax.swing.JTable jTableProdutos;
	private info.valnodor.erp.components.button.ButtonPesquisar jbBuscar;
	private info.valnodor.erp.components.EJCheckBox jcbNFCe;
	private info.valnodor.erp.components.EJCheckBox jcbNFe;
	private info.valnodor.erp.components.EJCheckBox jcbOS;
	private info.valnodor.erp.components.EJCheckBox jcbPDV;
	private javax.swing.JCheckBox jcb_AbrirJanelaAoIniciar;
	private javax.swing.JFormattedTextField jftfPeriodoEmissao;
	/**
	 * Spinner-and-text panels shown in the two header bars while a load is in progress.
	 */
	private javax.swing.JPanel jlDashboardCarregando;
	private javax.swing.JPanel jlDashboardCarregando1;
	private javax.swing.JPanel jpChart5;
	private javax.swing.JPanel jpChart6;
	private info.valnodor.erp.components.charts.EChartPiePanel jpChartPie;
	private javax.swing.JPanel jpCharts;
	/**
	 * Summary cards filled by done(): total value, document count, and the two payment-condition
	 * counts.
	 */
	private info.valnodor.erp.components.dashboard.ECard jpNumeroDeVendas;
	private info.valnodor.erp.components.dashboard.ECard jpVendaTotal;
	private info.valnodor.erp.components.dashboard.ECard jpVendasAPrazo;
	private info.valnodor.erp.components.dashboard.ECard jpVendasAVista;
	private info.valnodor.erp.components.spinner.SpinnerProgress spinnerProgress1;
	private info.valnodor.erp.components.spinner.SpinnerProgress spinnerProgress2;
	// End of variables declaration//GEN-END:variables
	private void initComponents() {
		// One listener instance receives the action events of the checkboxes, the search button
		// and the start-up checkbox, plus this frame's internal-frame events, and dispatches them
		// by source.
		FormListener formListener = new FormListener();

		this.dpPeriodoEmissao = new info.valnodor.erp.components.datetime.DatePicker();
		this.ePanelSombraPadrao1 = new info.valnodor.erp.components.EPanelSombraPadrao();
		this.jPanel1 = new javax.swing.JPanel();
		this.jLabel9 = new javax.swing.JLabel();
		this.jcbPDV = new info.valnodor.erp.components.EJCheckBox();
		this.jcbOS = new info.valnodor.erp.components.EJCheckBox();
		this.jcbNFe = new info.valnodor.erp.components.EJCheckBox();
		this.jcbNFCe = new info.valnodor.erp.components.EJCheckBox();
		this.jLabel7 = new javax.swing.JLabel();
		this.jftfPeriodoEmissao = new javax.swing.JFormattedTextField();
		this.jbBuscar = new info.valnodor.erp.components.button.ButtonPesquisar();
		this.jcb_AbrirJanelaAoIniciar = new javax.swing.JCheckBox();
		this.jPanel2 = new javax.swing.JPanel();
		this.jScrollPane1 = new javax.swing.JScrollPane();
		this.jpCharts = new javax.swing.JPanel();
		this.ePanelShadow4 = new info.valnodor.erp.components.EPanelShadow();
		this.jPanel3 = new javax.swing.JPanel();
		this.jpChartPie = new info.valnodor.erp.components.charts.EChartPiePanel();
		this.curveLineChart = new info.valnodor.erp.components.raven.linechart.chart.CurveLineChart();
		this.ePanelRound2 = new info.valnodor.erp.components.EPanelRound();
		jLabel10 = new javax.swing.JLabel();
		jlDashboardCarregando = new javax.swing.JPanel();
		spinnerProgress1 = new info.valnodor.erp.components.spinner.SpinnerProgress();
		jLabel1 = new javax.swing.JLabel();
		ePanelShadow5 = new info.valnodor.erp.components.EPanelShadow();
		jPanel4 = new javax.swing.JPanel();
		jpChart5 = new javax.swing.JPanel();
		jLabel8 = new javax.swing.JLabel();
		jScrollPane4 = new javax.swing.JScrollPane();
		jTableProdutos = new javax.swing.JTable();
		jpChart6 = new javax.swing.JPanel();
		jLabel13 = new javax.swing.JLabel();
		jScrollPane5 = new javax.swing.JScrollPane();
		jTableClientes = new javax.swing.JTable();
		ePanelRound1 = new info.valnodor.erp.components.EPanelRound();
		jLabel12 = new javax.swing.JLabel();
		jlDashboardCarregando1 = new javax.swing.JPanel();
		spinnerProgress2 = new info.valnodor.erp.components.spinner.SpinnerProgress();
		jLabel2 = new javax.swing.JLabel();
		jpVendaTotal = new info.valnodor.erp.components.dashboard.ECard();
		jpNumeroDeVendas = new info.valnodor.erp.components.dashboard.ECard();
		jpVendasAVista = new info.valnodor.erp.components.dashboard.ECard();
		jpVendasAPrazo = new info.valnodor.erp.components.dashboard.ECard();

		// BETWEEN_DATE_SELECTED lets the user pick a start and an end date, which
		// carregarRegistros reads as the two bounds of the query.
		this.dpPeriodoEmissao.setDateSelectionMode(
				info.valnodor.erp.components.datetime.DatePicker.DateSelectionMode.BETWEEN_DATE_SELECTED);
		this.dpPeriodoEmissao.setEditor(this.jftfPeriodoEmissao);
		this.dpPeriodoEmissao.setUsePanelOption(true);

		// The frame can be closed, iconified, maximized and resized inside the desktop pane.
		this.setClosable(true);
		this.setIconifiable(true);
		this.setMaximizable(true);
		this.setResizable(true);
		this.setTitle("Dashboard");
		this.setBackground(new java.awt.Color(247, 247, 255));
		this.setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
		// Minimum and preferred size are equal, so pack() opens the frame at this size and it
		// cannot be shrunk below it.
		this.setMinimumSize(new java.awt.Dimension(1125, 704));
		this.setPreferredSize(new java.awt.Dimension(1125, 704));
		this.addInternalFrameListener(formListener);

		this.ePanelSombraPadrao1.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 8, 1, 8));
		this.ePanelSombraPadrao1.setPreferredSize(new java.awt.Dimension(48, 48));
		this.ePanelSombraPadrao1.setLayout(
				new javax.swing.BoxLayout(this.ePanelSombraPadrao1, javax.swing.BoxLayout.LINE_AXIS));

		this.jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 6, 5));

		this.jLabel9.setText("Documentos:");
		this.jLabel9.setFont(new java.awt.Font("Segoe UI Semibold", 1, 14)); // NOI18N
		this.jPanel1.add(this.jLabel9);

		// All four type checkboxes start ticked, so the first load covers every document type.
		this.jcbPDV.setSelected(true);
		this.jcbPDV.setText("PDV");
		this.jcbPDV.setToolTipText("Pedido de Venda");
		this.jcbPDV.addActionListener(formListener);
		this.jPanel1.add(this.jcbPDV);

		this.jcbOS.setSelected(true);
		this.jcbOS.setText("OS");
		this.jcbOS.setToolTipText("Ordem de Serviço");
		this.jcbOS.addActionListener(formListener);
		this.jPanel1.add(this.jcbOS);

		this.jcbNFe.setSelected(true);
		this.jcbNFe.setText("NFe");
		this.jcbNFe.setToolTipText("Nota Fiscal Eletrônica");
		this.jcbNFe.addActionListener(formListener);
		this.jPanel1.add(this.jcbNFe);

		this.jcbNFCe.setSelected(true);
		this.jcbNFCe.setText("NFCe");
		this.jcbNFCe.setToolTipText("Nota Fiscal Consumidor Eletrônica");
		this.jcbNFCe.addActionListener(formListener);
		this.jPanel1.add(this.jcbNFCe);

		this.jLabel7.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		this.jLabel7.setText("Data Emissão:");
		this.jLabel7.setFont(new java.awt.Font("Segoe UI Semibold", 1, 14)); // NOI18N
		this.jLabel7.setPreferredSize(new java.awt.Dimension(95, 20));
		this.jPanel1.add(this.jLabel7);

		this.jftfPeriodoEmissao.setPreferredSize(new java.awt.Dimension(200, 30));
		this.jPanel1.add(this.jftfPeriodoEmissao);

		// Search button that reloads with the current filters, for cases where no date change or
		// checkbox click triggers it.
		this.jbBuscar.setText("Buscar");
		this.jbBuscar.setPreferredSize(new java.awt.Dimension(110, 30));
		this.jbBuscar.setSvgIconScale("sm");
		this.jbBuscar.addActionListener(formListener);
		this.jPanel1.add(this.jbBuscar);

		this.ePanelSombraPadrao1.add(this.jPanel1);

		this.jcb_AbrirJanelaAoIniciar.setText("Abrir janela ao iniciar o sistema");
		this.jcb_AbrirJanelaAoIniciar.setPreferredSize(new java.awt.Dimension(195, 20));
		this.jcb_AbrirJanelaAoIniciar.addActionListener(formListener);
		this.ePanelSombraPadrao1.add(this.jcb_AbrirJanelaAoIniciar);

		// The filter bar sits at the top of the content pane; the scrollable dashboard fills the
		// centre.
		this.getContentPane().add(this.ePanelSombraPadrao1, java.awt.BorderLayout.NORTH);

		// The outer scroll pane draws no border around the dashboard.
		this.jScrollPane1.setBorder(null);

		this.jpCharts.setBorder(javax.swing.BorderFactory.createEmptyBorder(15, 15, 15, 15));
		this.jpCharts.setMaximumSize(null);

		this.ePanelShadow4.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 20, 5));
		this.ePanelShadow4.setPreferredSize(new java.awt.Dimension(500, 400));
		this.ePanelShadow4.setLayout(new java.awt.BorderLayout(8, 12));

		this.jPanel3.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 12, 0, 12));
		this.jPanel3.setOpaque(false);
		this.jPanel3.setLayout(new java.awt.BorderLayout());

		this.jpChartPie.setPreferredSize(new java.awt.Dimension(500, 500));
		this.jPanel3.add(this.jpChartPie, java.awt.BorderLayout.EAST);

		// The line chart fills the centre of the sales panel, with the pie chart fixed on its east
		// side.
		this.curveLineChart.setFillColor(true);
		this.jPanel3.add(this.curveLineChart, java.awt.BorderLayout.CENTER);

		this.ePanelShadow4.add(this.jPanel3, java.awt.BorderLayout.CENTER);

		this.ePanelRound2.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 20, 0, 20));
		this.ePanelRound2.setPreferredSize(new java.awt.Dimension(289, 45));
		this.ePanelRound2.setRoundTopLeft(25);
		this.ePanelRound2.setRoundTopRight(25);

		jLabel10.setText("Relatórios de Vendas");
		jLabel10.setFont(new java.awt.Font("Segoe UI Semibold", 0, 14)); // NOI18N
		jLabel10.setForeground(new java.awt.Color(255, 255, 255));

		jlDashboardCarregando.setOpaque(false);
		jlDashboardCarregando.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 6, 8));

		// Indeterminate spinner: it shows activity without a progress value, since the queries
		// report none.
		spinnerProgress1.setIndeterminate(true);
		spinnerProgress1.setPreferredSize(new java.awt.Dimension(25, 25));
		jlDashboardCarregando.add(spinnerProgress1);

		jLabel1.setText("Carregando, aguarde...");
		jlDashboardCarregando.add(jLabel1);

		// Title on the left, loading panel on the right; the stretchable gap between them pushes
		// the loading panel to the far edge of the header bar.
		javax.swing.GroupLayout ePanelRound2Layout = new javax.swing.GroupLayout(ePanelRound2);
		ePanelRound2.setLayout(ePanelRound2Layout);
		ePanelRound2Layout
				.setHorizontalGroup(ePanelRound2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(ePanelRound2Layout.createSequentialGroup().addContainerGap().addComponent(jLabel10)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 883,
										Short.MAX_VALUE)
								.addComponent(jlDashboardCarregando, javax.swing.GroupLayout.PREFERRED_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addContainerGap()));
		ePanelRound2Layout
				.setVerticalGroup(ePanelRound2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addComponent(jLabel10, javax.swing.GroupLayout.Alignment.TRAILING,
								javax.swing.GroupLayout.DEFAULT_SIZE, 45, Short.MAX_VALUE)
						.addGroup(ePanelRound2Layout.createSequentialGroup()
								.addComponent(jlDashboardCarregando, javax.swing.GroupLayout.PREFERRED_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addGap(0, 0, Short.MAX_VALUE)));

		this.ePanelShadow4.add(this.ePanelRound2, java.awt.BorderLayout.PAGE_START);

		this.ePanelShadow5.setBackground(UIManager.getColor("Panel.background"));
		this.ePanelShadow5.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 20, 5));
		this.ePanelShadow5.setForeground(UIManager.getColor("Panel.background"));
		this.ePanelShadow5.setPreferredSize(new java.awt.Dimension(500, 400));
		this.ePanelShadow5.setLayout(new java.awt.BorderLayout(5, 12));

		jPanel4.setLayout(new java.awt.GridLayout(1, 2));

		jpChart5.setBorder(javax.swing.BorderFactory.createCompoundBorder(null, BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		jpChart5.setPreferredSize(new java.awt.Dimension(300, 400));
		jpChart5.setLayout(new java.awt.BorderLayout());

		jLabel8.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		jLabel8.setText("Produtos mais vendidos (R$)");
		jLabel8.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLabel8.setFont(new java.awt.Font("Segoe UI Semibold", 0, 14)); // NOI18N
		jLabel8.setMinimumSize(new java.awt.Dimension(50, 20));
		jLabel8.setPreferredSize(new java.awt.Dimension(50, 30));
		jpChart5.add(jLabel8, java.awt.BorderLayout.PAGE_START);

		// Product ranking table with columns rank, code, description and total; every canEdit flag
		// is false, so no cell can be edited.
		jTableProdutos.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] {

			},
			new String [] {
				"#", "Código", "Descrição", "Total"
			}
		) {
			boolean[] canEdit = new boolean [] {
				false, false, false, false
			};

			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return canEdit [columnIndex];
			}
		});
		// Not focusable, so clicking the table does not move keyboard focus away from the rest of
		// the frame.
		jTableProdutos.setFocusable(false);
		jTableProdutos.setSelectionBackground(new java.awt.Color(0, 153, 255));
		jTableProdutos.setSelectionForeground(new java.awt.Color(255, 255, 255));
		jTableProdutos.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		jScrollPane4.setViewportView(jTableProdutos);
		// Widths are set only when the model supplied columns. Columns 0, 1 and 3 get minimum,
		// preferred and maximum widths; column 2 has none, so it takes the remaining space.
		if (jTableProdutos.getColumnModel().getColumnCount() > 0) {
			jTableProdutos.getColumnModel().getColumn(0).setMinWidth(55);
			jTableProdutos.getColumnModel().getColumn(0).setPreferredWidth(55);
			jTableProdutos.getColumnModel().getColumn(0).setMaxWidth(80);
			jTableProdutos.getColumnModel().getColumn(1).setMinWidth(75);
			jTableProdutos.getColumnModel().getColumn(1).setPreferredWidth(75);
			jTableProdutos.getColumnModel().getColumn(1).setMaxWidth(150);
			jTableProdutos.getColumnModel().getColumn(3).setMinWidth(120);
			jTableProdutos.getColumnModel().getColumn(3).setPreferredWidth(120);
			jTableProdutos.getColumnModel().getColumn(3).setMaxWidth(250);
		}

		jpChart5.add(jScrollPane4, java.awt.BorderLayout.CENTER);

		jPanel4.add(jpChart5);

		jpChart6.setBorder(javax.swing.BorderFactory.createCompoundBorder(null, BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		jpChart6.setPreferredSize(new java.awt.Dimension(300, 400));
		jpChart6.setLayout(new java.awt.BorderLayout());

		jLabel13.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		jLabel13.setText("Clientes que mais compram (R$)");
		jLabel13.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		jLabel13.setFont(new java.awt.Font("Segoe UI Semibold", 0, 14)); // NOI18N
		jLabel13.setMinimumSize(new java.awt.Dimension(50, 20));
		jLabel13.setPreferredSize(new java.awt.Dimension(50, 30));
		jpChart6.add(jLabel13, java.awt.BorderLayout.PAGE_START);

		// Customer ranking table laid out like the product table, with "Nome" instead of
		// "Descrição".
		jTableClientes.setModel(new javax.swing.table.DefaultTableModel(
			new Object [][] {

			},
			new String [] {
				"#", "Código", "Nome", "Total"
			}
		) {
			boolean[] canEdit = new boolean [] {
				false, false, false, false
			};

			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return canEdit [columnIndex];
			}
		});
		jTableClientes.setFocusable(false);
		jTableClientes.setSelectionBackground(new java.awt.Color(0, 153, 255));
		jTableClientes.setSelectionForeground(new java.awt.Color(255, 255, 255));
		jTableClientes.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		jScrollPane5.setViewportView(jTableClientes);
		if (jTableClientes.getColumnModel().getColumnCount() > 0) {
			jTableClientes.getColumnModel().getColumn(0).setMinWidth(55);
			jTableClientes.getColumnModel().getColumn(0).setPreferredWidth(55);
			jTableClientes.getColumnModel().getColumn(0).setMaxWidth(80);
			jTableClientes.getColumnModel().getColumn(1).setMinWidth(75);
			jTableClientes.getColumnModel().getColumn(1).setPreferredWidth(75);
			jTableClientes.getColumnModel().getColumn(1).setMaxWidth(150);
			jTableClientes.getColumnModel().getColumn(3).setMinWidth(120);
			jTableClientes.getColumnModel().getColumn(3).setPreferredWidth(120);
			jTableClientes.getColumnModel().getColumn(3).setMaxWidth(250);
		}

		jpChart6.add(jScrollPane5, java.awt.BorderLayout.CENTER);

		jPanel4.add(jpChart6);

		this.ePanelShadow5.add(jPanel4, java.awt.BorderLayout.CENTER);

		this.ePanelRound1.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 20, 0, 20));
		this.ePanelRound1.setPreferredSize(new java.awt.Dimension(346, 45));
		this.ePanelRound1.setRoundTopLeft(25);
		this.ePanelRound1.setRoundTopRight(25);

		jLabel12.setText("Relatórios Curvas ABC");
		jLabel12.setFont(new java.awt.Font("Segoe UI Semibold", 0, 14)); // NOI18N
		jLabel12.setForeground(new java.awt.Color(255, 255, 255));

		jlDashboardCarregando1.setOpaque(false);
		jlDashboardCarregando1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 6, 8));

		spinnerProgress2.setIndeterminate(true);
		spinnerProgress2.setPreferredSize(new java.awt.Dimension(25, 25));
		jlDashboardCarregando1.add(spinnerProgress2);

		jLabel2.setText("Carregando, aguarde...");
		jlDashboardCarregando1.add(jLabel2);

		javax.swing.GroupLayout ePanelRound1Layout = new javax.swing.GroupLayout(ePanelRound1);
		ePanelRound1.setLayout(ePanelRound1Layout);
		ePanelRound1Layout
				.setHorizontalGroup(ePanelRound1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(ePanelRound1Layout.createSequentialGroup().addContainerGap()
								.addComponent(jLabel12, javax.swing.GroupLayout.PREFERRED_SIZE, 192,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 828,
										Short.MAX_VALUE)
								.addComponent(jlDashboardCarregando1, javax.swing.GroupLayout.PREFERRED_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)));
		ePanelRound1Layout
				.setVerticalGroup(ePanelRound1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addComponent(jLabel12, javax.swing.GroupLayout.DEFAULT_SIZE, 45, Short.MAX_VALUE)
						.addGroup(ePanelRound1Layout.createSequentialGroup()
								.addComponent(jlDashboardCarregando1, javax.swing.GroupLayout.PREFERRED_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addGap(0, 0, Short.MAX_VALUE)));

		this.ePanelShadow5.add(this.ePanelRound1, java.awt.BorderLayout.NORTH);

		// The total-value card is given a preferred size and no icon, unlike the three count cards
		// below.
		this.jpVendaTotal.setPreferredSize(new java.awt.Dimension(245, 115));
		this.jpVendaTotal.setShapeColor(new java.awt.Color(83, 152, 229));
		this.jpVendaTotal.setTitulo("Vendas Total (R$)");

		this.jpNumeroDeVendas.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_bursts_30px.png"))); // NOI18N
		this.jpNumeroDeVendas.setShapeColor(new java.awt.Color(137, 66, 207));
		this.jpNumeroDeVendas.setTitulo("N° de Vendas");

		this.jpVendasAVista.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_money_30px.png"))); // NOI18N
		this.jpVendasAVista.setShapeColor(new java.awt.Color(16, 172, 132));
		this.jpVendasAVista.setTitulo("N° de Vendas A Vista");

		this.jpVendasAPrazo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_card_payment_30px.png"))); // NOI18N
		this.jpVendasAPrazo.setShapeColor(new java.awt.Color(255, 159, 67));
		this.jpVendasAPrazo.setTitulo("N° de Vendas A Prazo");

		// The four cards form one row above two stacked panels: the sales charts, then the ABC
		// tables 18 pixels below.
		javax.swing.GroupLayout jpChartsLayout = new javax.swing.GroupLayout(this.jpCharts);
		this.jpCharts.setLayout(jpChartsLayout);
		jpChartsLayout.setHorizontalGroup(jpChartsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jpChartsLayout.createSequentialGroup().addContainerGap()
						.addGroup(jpChartsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addGroup(jpChartsLayout.createSequentialGroup()
										.addComponent(this.jpVendaTotal, javax.swing.GroupLayout.PREFERRED_SIZE, 285,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(this.jpNumeroDeVendas, javax.swing.GroupLayout.PREFERRED_SIZE,
												237, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(this.jpVendasAVista, javax.swing.GroupLayout.PREFERRED_SIZE, 261,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(this.jpVendasAPrazo, javax.swing.GroupLayout.PREFERRED_SIZE, 261,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
										jpChartsLayout.createSequentialGroup()
												.addGroup(jpChartsLayout.createParallelGroup(
														javax.swing.GroupLayout.Alignment.TRAILING)
														.addComponent(this.ePanelShadow5,
																javax.swing.GroupLayout.Alignment.LEADING,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.addComponent(this.ePanelShadow4,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
												.addContainerGap()))));
		// The cards share one row height: the total card stretches and the two zero-minimum cards
		// can shrink to match, while the A Prazo card stays at 115 pixels.
		jpChartsLayout
				.setVerticalGroup(jpChartsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(jpChartsLayout.createSequentialGroup().addContainerGap()
								.addGroup(jpChartsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING,
										false)
										.addComponent(this.jpVendaTotal, javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(this.jpNumeroDeVendas, javax.swing.GroupLayout.PREFERRED_SIZE, 0,
												Short.MAX_VALUE)
										.addComponent(this.jpVendasAPrazo, javax.swing.GroupLayout.PREFERRED_SIZE, 115,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(this.jpVendasAVista, javax.swing.GroupLayout.PREFERRED_SIZE, 0,
												Short.MAX_VALUE))
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(this.ePanelShadow4, javax.swing.GroupLayout.PREFERRED_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addGap(18, 18, 18).addComponent(this.ePanelShadow5,
										javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
										javax.swing.GroupLayout.PREFERRED_SIZE)));

		// The whole dashboard sits inside jScrollPane1, so content taller than the frame is
		// scrolled instead of squeezed.
		this.jScrollPane1.setViewportView(this.jpCharts);

		javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(this.jPanel2);
		this.jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanel2Layout.createSequentialGroup()
						.addComponent(this.jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 1281, Short.MAX_VALUE)
						.addContainerGap()));
		jPanel2Layout
				.setVerticalGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
								jPanel2Layout
										.createSequentialGroup().addComponent(this.jScrollPane1,
												javax.swing.GroupLayout.DEFAULT_SIZE, 1019, Short.MAX_VALUE)
										.addContainerGap()));

		this.getContentPane().add(this.jPanel2, java.awt.BorderLayout.CENTER);

		// pack() sizes the frame from the preferred sizes set above.
		this.pack();
	}

	/**
	 * Clearing the cached frame lets getInstancia build a new one; without it getInstancia would
	 * keep returning the closed frame.
	 */
	private void formInternalFrameClosed(javax.swing.event.InternalFrameEvent evt) {// GEN-FIRST:event_formInternalFrameClosed
		Dashboard.dashboard = null;
	}// GEN-LAST:event_formInternalFrameClosed

	private void formInternalFrameOpened(javax.swing.event.InternalFrameEvent evt) {// GEN-FIRST:event_formInternalFrameOpened
	}// GEN-LAST:event_formInternalFrameOpened

	/**
	 * Stores the checkbox state as "true" or "false" under the same key the constructor reads, so
	 * the choice is restored the next time the frame is built.
	 */
	private void jcb_AbrirJanelaAoIniciarActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jcb_AbrirJanelaAoIniciarActionPerformed
		ErpApplication.EProp.setProp("valnodor.abrir.dashboard.iniciar",
				String.valueOf(this.jcb_AbrirJanelaAoIniciar.isSelected()));
	}// GEN-LAST:event_jcb_AbrirJanelaAoIniciarActionPerformed

	/**
	 * Each type checkbox reloads immediately with the new type selection.
	 */
	private void jcbNFCeActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jcbNFCeActionPerformed
		this.carregarRegistros();
	}// GEN-LAST:event_jcbNFCeActionPerformed

	private void jcbPDVActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jcbPDVActionPerformed
		this.carregarRegistros();
	}// GEN-LAST:event_jcbPDVActionPerformed

	private void jcbOSActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jcbOSActionPerformed
		this.carregarRegistros();
	}// GEN-LAST:event_jcbOSActionPerformed

	private void jcbNFeActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jcbNFeActionPerformed
		this.carregarRegistros();
	}// GEN-LAST:event_jcbNFeActionPerformed

	/**
	 * Reloads with the filters as they stand, without changing any of them.
	 */
	private void jbBuscarActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jbBuscarActionPerformed
		this.carregarRegistros();
	}// GEN-LAST:event_jbBuscarActionPerformed

	// Code for dispatching events from components to event handlers.

	private class FormListener implements java.awt.event.ActionListener, javax.swing.event.InternalFrameListener {
		FormListener() {
		}

		/**
		 * Compares the event source by identity against each known component and calls its
		 * handler; an event from any other source is ignored.
		 */
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			if (evt.getSource() == Dashboard.this.jcbNFCe) {
				Dashboard.this.jcbNFCeActionPerformed(evt);
			} else if (evt.getSource() == Dashboard.this.jcbPDV) {
				Dashboard.this.jcbPDVActionPerformed(evt);
			} else if (evt.getSource() == Dashboard.this.jcbOS) {
				Dashboard.this.jcbOSActionPerformed(evt);
			} else if (evt.getSource() == Dashboard.this.jcbNFe) {
				Dashboard.this.jcbNFeActionPerformed(evt);
			} else if (evt.getSource() == Dashboard.this.jbBuscar) {
				Dashboard.this.jbBuscarActionPerformed(evt);
			} else if (evt.getSource() == Dashboard.this.jcb_AbrirJanelaAoIniciar) {
				Dashboard.this.jcb_AbrirJanelaAoIniciarActionPerformed(evt);
			}
		}

		public void internalFrameActivated(javax.swing.event.InternalFrameEvent evt) {
		}

		/**
		 * Reacts only when this frame itself closed, then clears the cached frame.
		 */
		public void internalFrameClosed(javax.swing.event.InternalFrameEvent evt) {
			if (evt.getSource() == Dashboard.this) {
				Dashboard.this.formInternalFrameClosed(evt);
			}
		}

		public void internalFrameClosing(javax.swing.event.InternalFrameEvent evt) {
		}

		public void internalFrameDeactivated(javax.swing.event.InternalFrameEvent evt) {
		}

		public void internalFrameDeiconified(javax.swing.event.InternalFrameEvent evt) {
		}

		public void internalFrameIconified(javax.swing.event.InternalFrameEvent evt) {
		}

		/**
		 * Forwards this frame's opened event to formInternalFrameOpened, which currently has an
		 * empty body.
		 */
		public void internalFrameOpened(javax.swing.event.InternalFrameEvent evt) {
			if (evt.getSource() == Dashboard.this) {
				Dashboard.this.formInternalFrameOpened(evt);
			}
		}
	}
}
