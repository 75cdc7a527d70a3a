/*
 * Runs each report of the Relatórios menu and the related screens through their own Swing
 * components. One day of movement is inserted once by SQL, with fixed ids in the 9160 range.
 * visualizar opens a screen with abrirPeloMenu, sets its options by reflected field name and
 * clicks the report button through invokeLater. esperarVisualizador then picks the new modal
 * dialog and pulls the JasperPrint out of its EJRViewer, or returns an empty print for the "Oops"
 * message. ImpressosJobTest reuses abrirPeloMenu, campo and esperarVisualizador. Other tests poll
 * list, dashboard and export results for the seeded names.
 */
package info.valnodor.erp.relatorio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import info.valnodor.erp.ErpTest;
import info.valnodor.erp.MainWindowLauncher;
import info.valnodor.erp.components.EDatePicker;
import info.valnodor.erp.components.EJRViewer;
import info.valnodor.erp.components.datetime.DatePicker;
import info.valnodor.erp.components.dashboard.ECard;
import info.valnodor.erp.controller.RelatorioController;
import info.valnodor.erp.dto.pessoa.PessoaExportaDTO;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.util.ExportUtil;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.view.FrmPrincipal;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.awt.Window;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.PiePlot;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * Every report of the Relatórios menu, run as the user runs it: the menu item opens the screen,
 * the screen's own options are set (combo index / check box), Visualizar (or the print button)
 * fills the template from the database and PrinterService shows it in EJRViewer.
 */
class RelatorioJobTest extends ErpTest {

    /**
     * Static so the movement is inserted only once per class load and shared by every case.
     */
    private static boolean dados;

    @BeforeEach
    void preparar() throws Exception {
        if (!dados) {
            MainWindowLauncher.abrir(1, "ADMIN");
            inserirMovimento();
            dados = true;
        }
    }

    /** One sale of today (order 1 and NFC-e 4) with an item, its payment, cash entries and a receivable; a purchase. */
    static void inserirMovimento() throws Exception {
        String hoje = LocalDate.now().toString();
        try (Connection c = Database.get()) {
            sql(c, "INSERT INTO categorias (idEmpresa, id, nome) VALUES (1, 9160, 'CATEGORIA REL')");
            // Cost 4, sale price 10 and margin 150 come from one product; stock 1 against a
            // minimum of 20 leaves it below its minimum.
            sql(c, "INSERT INTO produtos (idEmpresa, id, nome, referencia, unMed, idCategoria, estoqueAtual, estoqueMin, vlrCusto, vlrMargem, vlrVenda, inativo, servico)"
                    + " VALUES (1, 9160, 'PRODUTO REL', 'R9160', 'UN', 9160, 1, 20, 4, 150, 10, 'N', 'N')");
            // Born exactly 30 years before today, so today is the birthday; registered today as
            // well.
            sql(c, "INSERT INTO pessoas (idEmpresa, tipoPessoa, id, nome, cpfCnpj, idCidade, nomeCidade, uf, dtNasc, dtCad, situacao)"
                    + " VALUES (1, 1, 9160, 'CLIENTE REL', '52998224725', 202, 'IJUI', 'RS', ?, ?, 1)", LocalDate.now().minusYears(30).toString(), hoje);
            // The same sale is written as tipoDoc 1 and tipoDoc 4 with number 9160. Each has 2
            // units at 10 (20 in total, cost 4 each) and a cash payment of 20.
            for (int tipo : new int[]{1, 4}) {
                sql(c, "INSERT INTO docs (idEmpresa, tipoDoc, numero, serie, idCliForn, nomeCliForn, situacao, vlrProdutos, vlrServicos, vlrTotal, vlrdesconto, vlracrescimo,"
                        + " usuario, dataEmissao, horaEmissao, dataSaida, natOper, destino) VALUES (1, ?, 9160, '1', 9160, 'CLIENTE REL', 1, 20, 0, 20, 0, 0, 1, ?, '10:00:00', ?, 1, 1)",
                        tipo, hoje, hoje);
                sql(c, "INSERT INTO movdocs (idEmpresa, tipoDoc, numero, serie, unMed, sequencia, idProduto, nomeProduto, tipo, quantidade, vlrUnitario, vlrCustoAtual, vlrDesc, vlrAcr, vlrFrete,"
                        + " usuario, dataMov, horaMov, movEstoque, situacao, natOper, sitTrib, idCliForn, nomeCliForn) VALUES (1, ?, 9160, '1', 'UN', 1, 9160, 'PRODUTO REL', 'S', 2, 10, 4, 0, 0, 0,"
                        + " 1, ?, '10:00:00', 'S', 1, 1, 102, 9160, 'CLIENTE REL')", tipo, hoje);
                sql(c, "INSERT INTO pagamentos (idEmpresa, tipoDoc, numero, parcela, serie, idFormaPag, nomeFormaPag, idCliForn, tipo, valor, dataEmissao, horaEmissao, dataLanc)"
                        + " VALUES (1, ?, 9160, 1, '1', 1, 'DINHEIRO', 9160, 'R', 20, ?, '10:00:00', ?)", tipo, hoje, hoje);
            }
            // a purchase (supplier invoice 3) of 10 units
            sql(c, "INSERT INTO movdocs (idEmpresa, tipoDoc, numero, serie, unMed, sequencia, idProduto, nomeProduto, tipo, quantidade, vlrUnitario, vlrDesc, vlrAcr,"
                    + " usuario, dataMov, movEstoque, situacao) VALUES (1, 3, 9162, '1', 'UN', 1, 9160, 'PRODUTO REL', 'E', 10, 4, 0, 0, 1, ?, 'S', 1)", hoje);
            // a client whose last purchase is five months old
            sql(c, "INSERT INTO pessoas (idEmpresa, tipoPessoa, id, nome, situacao, dtNasc) VALUES (1, 1, 9161, 'CLIENTE ANTIGO REL', 1, '1980-01-01')");
            // This client's only document is five months old, which the last-purchase screen
            // lists; the birth date of 1 January feeds the year-end birthday test.
            sql(c, "INSERT INTO docs (idEmpresa, tipoDoc, numero, serie, idCliForn, nomeCliForn, situacao, vlrTotal, dataEmissao) VALUES (1, 1, 9161, '1', 9161, 'CLIENTE ANTIGO REL', 1, 15, ?)",
                    LocalDate.now().minusMonths(5).toString());
            // A cash entry of 20 for the sale, then below a cash exit of 5 of type 'D', so the
            // cash reports have both directions.
            sql(c, "INSERT INTO caixa (id, idEmpresa, tipoDoc, numero, serie, parcela, idFormaPag, usuario, dataLanc, horaLanc, descricao, tipo, planoConta, centroCusto, vlrEntrada, vlrSaida)"
                    + " VALUES (9160, 1, 1, 9160, '1', 1, 1, 1, ?, '10:00:00', 'VENDA REL', 'R', 1, 1, 20, 0)", hoje);
            sql(c, "INSERT INTO caixa (id, idEmpresa, tipoDoc, numero, serie, parcela, idFormaPag, usuario, dataLanc, horaLanc, descricao, tipo, planoConta, centroCusto, vlrEntrada, vlrSaida)"
                    + " VALUES (9161, 1, 0, 9161, '1', 1, 1, 1, ?, '11:00:00', 'DESPESA REL', 'D', 1, 1, 0, 5)", hoje);
            // An open receivable of 20 due in three days, for the collections and open-titles
            // reports.
            sql(c, "INSERT INTO financeiro (idEmpresa, tipoDoc, numero, serie, parcela, usuario, dataEmissao, dataVencimento, tipo, situacao, idCliForn, nomeCliForn,"
                    + " vlrTitulo, vlrAcrescimo, vlrDesconto, vlrTotal, vlrPago, vlrSaldo, idFormaPag, nomeFormaPag) VALUES (1, 1, 9160, '1', 1, 1, ?, ?, 'R', 'A', 9160, 'CLIENTE REL',"
                    + " 20, 0, 0, 20, 0, 20, 1, 'DINHEIRO')", hoje, LocalDate.now().plusDays(3).toString());
        }
    }

    private static void sql(Connection c, String sql, Object... valores) throws Exception {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            ps.executeUpdate();
        }
    }

    /**
     * Menu title, then pairs: (field, combo index or Boolean for a check box), ("clicar", button
     * pressed first), ("botao", the button that shows the report; default jbVisualizar).
     */
    static Stream<Arguments> relatorios() {
        // Each array is read two items at a time by visualizar; an empty array runs the screen
        // with its defaults and jbVisualizar.
        return Stream.of(
                Arguments.of("Fluxo de Caixa", new Object[]{"jcbTipo", 0}),
                Arguments.of("Fluxo de Caixa", new Object[]{"jcbTipo", 1}),
                Arguments.of("Fluxo de Caixa", new Object[]{"jcbTipo", 2}),
                Arguments.of("Resumo de Lançamentos", new Object[]{"botao", "jbVisualizar1"}),
                Arguments.of("Cobranças (Receber)", new Object[]{"jcbExibirSomenteVencidos", false}),
                Arguments.of("Vendas por Categoria", new Object[]{}),
                Arguments.of("Histórico de Vendas", new Object[]{}),
                Arguments.of("Histórico de Vendas", new Object[]{"jcbConsignado", true}),
                Arguments.of("Faturamento Geral", new Object[]{}),
                Arguments.of("Vendas Geral", new Object[]{}),
                Arguments.of("Resumo de Vendas", new Object[]{"jcbExibirPrevia", true}),
                Arguments.of("Rentabilidade", new Object[]{}),
                Arguments.of("Vendas por Produto", new Object[]{}),
                Arguments.of("Vendas por Produto", new Object[]{"jcbModeloRelatorio2", true}),
                Arguments.of("Vendas por CFOP", new Object[]{}),
                Arguments.of("Estoque Mínimo", new Object[]{"clicar", "jbBuscar"}),
                Arguments.of("Curva ABC de Produtos (Vendas)", new Object[]{"jcbTipoDoc", 0}),
                Arguments.of("Curva ABC de Produtos (Compras)", new Object[]{}),
                Arguments.of("Inventário", new Object[]{"jcbTipo", 0}),
                Arguments.of("Inventário", new Object[]{"jcbTipo", 1}),
                Arguments.of("Inventário", new Object[]{"jcbTipo", 2}),
                Arguments.of("Lista de Preços", new Object[]{}),
                Arguments.of("Lista de Preços", new Object[]{"jcbModeloDuasColunas", true}),
                Arguments.of("Clientes", new Object[]{}),
                Arguments.of("Gerencial", new Object[]{"botao", "jbImprimirTitulosAbertos"}));
    }

    @ParameterizedTest(name = "{0} {1}")
    @MethodSource("relatorios")
    void relatorioMostraPaginasNoVisualizador(String menu, Object[] opcoes) throws Exception {
        // The print must exist and have pages; the empty-print path of the "Oops" message would
        // fail here.
        JasperPrint print = visualizar(menu, opcoes);
        assertNotNull(print, menu + ": no viewer opened");
        assertFalse(print.getPages().isEmpty(), menu + ": no pages");
    }

    /**
     * Resumo de Lançamentos: Visualizar is off once its click is handled, so the second click of a
     * double click starts no second report; it is on again when the report shows.
     */
    @Test
    void resumoDeLancamentosDesligaVisualizarNoClique() throws Exception {
        JInternalFrame tela = abrirPeloMenu("Resumo de Lançamentos");
        try {
            AbstractButton visualizar = (AbstractButton) campo(tela, "jbVisualizar1");
            // Filled inside the same event-thread task as the click, so a window opened
            // synchronously by the click (the progress window) counts as already present.
            List<Window> antes = new ArrayList<>(); // the progress window included
            boolean[] ligado = new boolean[1];
            SwingUtilities.invokeAndWait(() -> {
                visualizar.doClick(0);
                // The button state is read right after doClick, in the same event-thread task,
                // before any later work could enable it again.
                ligado[0] = visualizar.isEnabled();
                antes.addAll(List.of(Window.getWindows()));
            });
            assertFalse(ligado[0]);
            assertNotNull(esperarVisualizador(antes));
            // Read after the preview was found, so the button must be enabled again by the time
            // the report shows.
            assertTrue(visualizar.isEnabled());
        } finally {
            SwingUtilities.invokeAndWait(tela::dispose);
        }
    }

    /** A period with no sales: PrinterService shows its "no information" message instead of the viewer. */
    @Test
    void periodoSemVendasMostraMensagemSemPaginas() throws Exception {
        // No rows are seeded in January 2001, so the report has no data for this period.
        LocalDate[] periodo = {LocalDate.of(2001, 1, 1), LocalDate.of(2001, 1, 31)};
        JasperPrint print = visualizar("Vendas por Categoria", new Object[]{"dpPeriodoEmissao", periodo});
        assertNotNull(print);
        // An empty page list is what esperarVisualizador returns for the "Oops" message dialog.
        assertTrue(print.getPages().isEmpty());
    }

    @Test
    void dashboardMostraCartoesGraficosECurvaAbc() throws Exception {
        JInternalFrame tela = abrirPeloMenu("Dashboard");
        try {
            JTable produtos = (JTable) campo(tela, "jTableProdutos");
            // Polls for up to 30 seconds at 300 ms until the product row shows up in column 2.
            long fim = System.currentTimeMillis() + 30000;
            String linha = null;
            while (linha == null && System.currentTimeMillis() < fim) {
                Thread.sleep(300);
                for (int i = 0; i < produtos.getRowCount(); i++) {
                    // Column 3 must show 40,00, the two seeded sales of 2 × 10 (document types 1
                    // and 4) added together.
                    if ("PRODUTO REL".equals(produtos.getValueAt(i, 2))) {
                        linha = String.valueOf(produtos.getValueAt(i, 3));
                    }
                }
            }
            assertNotNull(linha, "product ABC table not filled");
            assertTrue(linha.contains("40,00"), linha);
            // Today has at least the two seeded documents of types 1 and 4, so the card counts two
            // or more.
            assertTrue(Integer.parseInt(((ECard) campo(tela, "jpNumeroDeVendas")).getValor()) >= 2);
            assertFalse(((ECard) campo(tela, "jpVendaTotal")).getValor().isBlank());
            ChartPanel pizza = ErpUtil.findComponents((Container) campo(tela, "jpChartPie"), ChartPanel.class).get(0);
            // The pie chart's keys must include the payment form name used by the seeded payments.
            assertTrue(((PiePlot<?>) pizza.getChart().getPlot()).getDataset().getKeys().contains("DINHEIRO"));
            JTable clientes = (JTable) campo(tela, "jTableClientes");
            assertTrue(clientes.getRowCount() > 0);
        } finally {
            SwingUtilities.invokeAndWait(tela::dispose);
        }
    }

    /** Birthday and last-purchase screens list the clients their filters pick on opening. */
    @Test
    void aniversariantesEUltimaCompraListamClientes() throws Exception {
        // CLIENTE REL has its birthday today, so the screen's opening filter lists it.
        assertTrue(nomesNaTabela("Aniversariantes").contains("CLIENTE REL"));
        List<String> semCompra = nomesNaTabela("Última Compra");
        assertTrue(semCompra.contains("CLIENTE ANTIGO REL"), semCompra.toString());
        // CLIENTE REL bought today, so only the client whose last document is five months old may
        // appear.
        assertFalse(semCompra.contains("CLIENTE REL"));
    }

    /** A birthday period over the year end, 20/12 to 10/01, lists the client born on 1 January. */
    @Test
    void aniversariantesNaViradaDoAno() throws Exception {
        JInternalFrame tela = abrirPeloMenu("Aniversariantes");
        try {
            JTable tabela = (JTable) campo(tela, "jTable");
            // Waits up to about 20 seconds for the opening load to fill the table before the dates
            // are changed.
            for (int i = 0; i < 100 && tabela.getRowCount() == 0; i++) {
                Thread.sleep(200);
            }
            EDatePicker inicio = (EDatePicker) campo(tela, "jdcInicio"), fim = (EDatePicker) campo(tela, "jdcFim");
            AbstractButton carregar = (AbstractButton) campo(tela, "jbCarregar");
            SwingUtilities.invokeAndWait(() -> {
                // The range runs across two years, and a client born on 1 January 1980 must still
                // be listed, so only the day and month of the birth date decide.
                inicio.setDate(LocalDate.of(2001, 12, 20));
                fim.setDate(LocalDate.of(2002, 1, 10));
                carregar.doClick();
            });
            List<String> nomes = new ArrayList<>();
            // Rereads the model's column 1 every 200 ms, up to 100 times, until the expected name
            // appears.
            for (int i = 0; i < 100 && !nomes.contains("CLIENTE ANTIGO REL"); i++) {
                Thread.sleep(200);
                nomes.clear();
                // Reads the model rather than the view, so view sorting and filtering do not
                // change the indices.
                for (int l = 0; l < tabela.getModel().getRowCount(); l++) {
                    nomes.add(String.valueOf(tabela.getModel().getValueAt(l, 1)));
                }
            }
            assertTrue(nomes.contains("CLIENTE ANTIGO REL"), nomes.toString());
        } finally {
            SwingUtilities.invokeAndWait(tela::dispose);
        }
    }

    /**
     * Opens the screen, waits up to 20 seconds for any row, then returns every name in the model's
     * column 1 and disposes the screen.
     */
    private List<String> nomesNaTabela(String menu) throws Exception {
        JInternalFrame tela = abrirPeloMenu(menu);
        try {
            JTable tabela = (JTable) campo(tela, "jTable");
            long fim = System.currentTimeMillis() + 20000;
            while (tabela.getRowCount() == 0 && System.currentTimeMillis() < fim) {
                Thread.sleep(300);
            }
            List<String> nomes = new ArrayList<>();
            for (int i = 0; i < tabela.getModel().getRowCount(); i++) {
                nomes.add(String.valueOf(tabela.getModel().getValueAt(i, 1)));
            }
            return nomes;
        } finally {
            SwingUtilities.invokeAndWait(tela::dispose);
        }
    }

    /** REP14 "Exportar Excel": the clients the screen lists, with the screen's columns, as an xlsx sheet. */
    @Test
    void clientesExportadosParaExcel() throws Exception {
        // The column order of the sheet follows this list, so the indices 2 (nome) and 4 (cpfCnpj)
        // used below depend on it.
        List<String> campos = List.of("id", "tipo", "nome", "fantasia", "cpfCnpj", "ie", "telefone1", "telefone2", "endereco", "numero",
                "bairro", "cidade", "uf", "cep", "email", "dataUltimaCompra", "vlrUltimaCompra", "dataNascimento", "dataCadastro", "inativo");
        // The text is added to the controller's client query as is, which limits it to client
        // 9160.
        List<PessoaExportaDTO> clientes = new RelatorioController().getClientes(" and p.id = 9160 order by p.nome").stream()
                .map(Pessoa::toPessoaExportaDTO).collect(Collectors.toList());
        byte[] arquivo = ExportUtil.exportToFastExcel(clientes, PessoaExportaDTO.class, "Clientes", campos);
        File xlsx = File.createTempFile("clientes", ".xlsx");
        xlsx.deleteOnExit();
        Files.write(xlsx.toPath(), arquivo);
        // Opened read-only with no password; the temporary file is also marked for deletion on
        // exit.
        try (Workbook w = WorkbookFactory.create(xlsx, null, true)) {
            Sheet folha = w.getSheetAt(0);
            DataFormatter formato = new DataFormatter();
            // The header row must have one cell per field in the list, 20 in all.
            assertEquals(campos.size(), folha.getRow(0).getLastCellNum());
            assertEquals("Razão Social", formato.formatCellValue(folha.getRow(0).getCell(2)));
            assertEquals("CLIENTE REL", formato.formatCellValue(folha.getRow(1).getCell(2)));
            // Non-digits are stripped, so a formatted CPF matches the raw digits as well.
            assertEquals("52998224725", formato.formatCellValue(folha.getRow(1).getCell(4)).replaceAll("\\D", ""));
        }
    }

    // ---------------------------------------------------------------- screen driving

    static JasperPrint visualizar(String menu, Object[] opcoes) throws Exception {
        // Opens the screen, applies the options, waits and clicks the report button, then returns
        // the print from the preview; the screen is disposed in finally.
        JInternalFrame tela = abrirPeloMenu(menu);
        try {
            String botao = null;
            // The options are pairs, a key at an even index and its value after it; "botao" and
            // "clicar" are keys with special meaning, and anything else is a field name.
            for (int i = 0; i < opcoes.length; i += 2) {
                if ("botao".equals(opcoes[i])) {
                    botao = (String) opcoes[i + 1];
                    continue;
                }
                if ("clicar".equals(opcoes[i])) {
                    AbstractButton antes = (AbstractButton) campo(tela, (String) opcoes[i + 1]);
                    SwingUtilities.invokeAndWait(antes::doClick);
                    // Three seconds after the extra button, so its work can finish before the
                    // report is requested.
                    Thread.sleep(3000);
                    continue;
                }
                Object componente = campo(tela, (String) opcoes[i]);
                Object valor = opcoes[i + 1];
                SwingUtilities.invokeAndWait(() -> {
                    // The value's type follows the component: a two-date LocalDate array for a
                    // DatePicker, an Integer index for a combo box, a Boolean otherwise.
                    if (componente instanceof DatePicker) {
                        ((DatePicker) componente).setSelectedDateRange(((LocalDate[]) valor)[0], ((LocalDate[]) valor)[1]);
                    } else if (componente instanceof JComboBox) {
                        ((JComboBox<?>) componente).setSelectedIndex((Integer) valor);
                    } else {
                        AbstractButton caixa = (AbstractButton) componente;
                        // The check box is clicked only when its state differs, so its listeners
                        // run as if the user had clicked it.
                        if (caixa.isSelected() != (Boolean) valor) {
                            caixa.doClick();
                        }
                    }
                });
            }
            AbstractButton visualizar = botao != null ? (AbstractButton) campo(tela, botao)
                    : (AbstractButton) campo(tela, "jbVisualizar");
            // Waits three seconds when a custom button is used and 300 ms otherwise, before the
            // click.
            Thread.sleep(botao != null ? 3000 : 300);
            List<Window> antes = List.of(Window.getWindows());
            // invokeLater because the modal preview would block an invokeAndWait until it closed.
            SwingUtilities.invokeLater(visualizar::doClick);
            return esperarVisualizador(antes);
        } finally {
            SwingUtilities.invokeAndWait(tela::dispose);
        }
    }

    /**
     * Looks only at the direct items of each top-level menu, not inside submenus; if two items
     * share the title, the last one wins.
     */
    static JInternalFrame abrirPeloMenu(String titulo) throws Exception {
        FrmPrincipal principal = FrmPrincipal.getInstancia();
        JMenuItem item = null;
        for (int i = 0; i < principal.getJMenuBar().getMenuCount(); i++) {
            JMenu menu = principal.getJMenuBar().getMenu(i);
            for (Component c : menu.getMenuComponents()) {
                if (c instanceof JMenuItem && titulo.equals(((JMenuItem) c).getText())) {
                    item = (JMenuItem) c;
                }
            }
        }
        assertNotNull(item, titulo);
        JMenuItem clicar = item;
        // The frames already open are recorded, so the frame opened by the click is found as the
        // first one not in that list.
        List<JInternalFrame> antes = ErpUtil.findComponents(principal.getContentPane(), JInternalFrame.class);
        SwingUtilities.invokeAndWait(clicar::doClick);
        return ErpUtil.findComponents(principal.getContentPane(), JInternalFrame.class).stream()
                .filter(f -> !antes.contains(f)).findFirst().orElseThrow(() -> new AssertionError(titulo + " did not open"));
    }

    /** Waits for the modal preview PrinterService opens, takes its print and closes it; any other new dialog fails. */
    static JasperPrint esperarVisualizador(List<Window> antes) throws Exception {
        // Polls every 200 ms for up to 30 seconds; it returns null when no matching dialog shows
        // up in that time.
        long fim = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < fim) {
            Thread.sleep(200);
            for (Window w : Window.getWindows()) {
                // Skips non-dialogs, hidden windows and windows open before the action started.
                if (!(w instanceof JDialog) || !w.isShowing() || antes.contains(w)) {
                    continue;
                }
                List<EJRViewer> viewers = ErpUtil.findComponents(((JDialog) w).getContentPane(), EJRViewer.class);
                String texto = textos((JDialog) w);
                // A dialog with no viewer and no text yet is skipped and checked again on the next
                // poll.
                if (viewers.isEmpty() && texto.isBlank()) {
                    continue;
                }
                // The dialog is closed through invokeLater, so this thread does not wait on the
                // modal loop.
                SwingUtilities.invokeLater(w::dispose);
                if (viewers.isEmpty()) {
                    // The "Oops" message stands for no data and is returned as a print with no
                    // pages; any other message dialog fails the test.
                    if (texto.contains("Oops")) {
                        return new JasperPrint();
                    }
                    fail("Dialog instead of the report: " + texto);
                }
                // The print is read from the private viewerContext field of JRViewer, whose
                // getJasperPrint is called by reflection on the first viewer found.
                Field f = net.sf.jasperreports.swing.JRViewer.class.getDeclaredField("viewerContext");
                f.setAccessible(true);
                Object contexto = f.get(viewers.get(0));
                return (JasperPrint) contexto.getClass().getMethod("getJasperPrint").invoke(contexto);
            }
        }
        return null;
    }

    /**
     * Joins the texts of all labels and text components with " | ", dropping nulls, so the message
     * check can search one string.
     */
    private static String textos(JDialog d) {
        List<String> t = new ArrayList<>();
        ErpUtil.findComponents(d.getContentPane(), JLabel.class).forEach(l -> t.add(l.getText()));
        ErpUtil.findComponents(d.getContentPane(), JTextComponent.class).forEach(l -> t.add(l.getText()));
        return t.stream().filter(s -> s != null).collect(Collectors.joining(" | "));
    }

    /**
     * getDeclaredField sees only the fields declared on the object's own class, so a name declared
     * in a superclass throws NoSuchFieldException.
     */
    static Object campo(Object alvo, String nome) throws Exception {
        Field f = alvo.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(alvo);
    }
}
