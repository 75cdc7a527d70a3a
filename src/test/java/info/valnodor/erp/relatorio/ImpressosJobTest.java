/*
 * Tests the order and service-order printouts as the list screens trigger them. A sale order and a
 * service order numbered 9170 are inserted once by SQL, with one item, a payment and a receivable.
 * Each case opens a list through RelatorioJobTest.abrirPeloMenu, filters it to 9170, selects the
 * row and calls the screen's print method by reflection. The filled JasperPrint is then taken from
 * the preview by RelatorioJobTest.esperarVisualizador. The printed texts are flattened to lines
 * and checked for the client, the total of 25,00 and the number of item copies.
 */
package info.valnodor.erp.relatorio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.ErpTest;
import info.valnodor.erp.MainWindowLauncher;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.financeiro.ContasReceberConsulta;

import java.awt.Window;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * The document printouts (JasperUtil) as the lists print them: the order / service order is
 * looked up by number in its list, the print item of the chosen model (or the user's default
 * model, F-key path) fills the template from the database and PrinterService shows it.
 */
class ImpressosJobTest extends ErpTest {

    /**
     * Static so the inserts run once per class load; each later case reuses the rows numbered
     * 9170.
     */
    private static boolean dados;

    @BeforeEach
    void preparar() throws Exception {
        if (!dados) {
            MainWindowLauncher.abrir(1, "ADMIN");
            // Creates the progress window on the event thread before any print runs.
            SwingUtilities.invokeAndWait(FrmStatusProgress::get);
            inserirDocumentos();
            dados = true;
        }
    }

    /** An order (PDV 9170) and a service order (OS 9170) of today: one item of 2 x 12,50, paid; an open receivable of the order. */
    private static void inserirDocumentos() throws Exception {
        // Today's date in ISO yyyy-MM-dd form, bound as text to the date columns.
        String hoje = LocalDate.now().toString();
        try (Connection c = Database.get()) {
            sql(c, "INSERT INTO produtos (idEmpresa, id, nome, unMed, vlrVenda, estoqueAtual, inativo, servico) VALUES (1, 9170, 'PRODUTO IMPRESSO', 'UN', 12.5, 3, 'N', 'N')");
            sql(c, "INSERT INTO pessoas (idEmpresa, tipoPessoa, id, nome, cpfCnpj, idCidade, nomeCidade, uf, situacao) VALUES (1, 1, 9170, 'CLIENTE IMPRESSO', '52998224725', 202, 'IJUI', 'RS', 1)");
            // Each pair is the tipoDoc value and the serie: 1 with "PDV", 2 with "OS". Both
            // documents use number 9170 and the same client.
            for (Object[] d : new Object[][]{{1, "PDV"}, {2, "OS"}}) {
                // The totals follow from the item: 2 × 12.5 = 25, so vlrProdutos and vlrTotal are
                // 25 and the 25,00 check can pass.
                sql(c, "INSERT INTO docs (idEmpresa, tipoDoc, numero, serie, tipo, status, idCliForn, nomeCliForn, situacao, vlrProdutos, vlrServicos, vlrTotal, vlrdesconto, vlracrescimo,"
                        + " usuario, dataEmissao, horaEmissao, dataSaida, natOper) VALUES (1, ?, 9170, ?, 'S', 0, 9170, 'CLIENTE IMPRESSO', 1, 25, 0, 25, 0, 0, 1, ?, '10:00:00', ?, 1)", d[0], d[1], hoje, hoje);
                sql(c, "INSERT INTO movdocs (idEmpresa, tipoDoc, numero, serie, unMed, sequencia, idProduto, nomeProduto, tipo, quantidade, vlrUnitario, vlrDesc, vlrAcr, vlrFrete,"
                        + " usuario, dataMov, horaMov, movEstoque, situacao, natOper, idCliForn, nomeCliForn) VALUES (1, ?, 9170, ?, 'UN', 1, 9170, 'PRODUTO IMPRESSO', 'S', 2, 12.5, 0, 0, 0,"
                        + " 1, ?, '10:00:00', 'S', 1, 1, 9170, 'CLIENTE IMPRESSO')", d[0], d[1], hoje);
                // A payment of 25 under the credit form name, which the debt confession test looks
                // for.
                sql(c, "INSERT INTO pagamentos (idEmpresa, tipoDoc, numero, parcela, serie, idFormaPag, nomeFormaPag, idCliForn, tipo, valor, dataEmissao, horaEmissao, dataLanc)"
                        + " VALUES (1, ?, 9170, 1, ?, 1, 'CREDIARIO IMPRESSO', 9170, 'R', 25, ?, '10:00:00', ?)", d[0], d[1], hoje, hoje);
            }
            // An open receivable of 25, due in 30 days, for the PDV document only; Contas a
            // Receber finds it by number 9170.
            sql(c, "INSERT INTO financeiro (idEmpresa, tipoDoc, numero, serie, parcela, usuario, dataEmissao, dataVencimento, tipo, situacao, idCliForn, nomeCliForn,"
                    + " vlrTitulo, vlrAcrescimo, vlrDesconto, vlrTotal, vlrPago, vlrSaldo, idFormaPag, nomeFormaPag) VALUES (1, 1, 9170, 'PDV', 1, 1, ?, ?, 'R', 'A', 9170, 'CLIENTE IMPRESSO',"
                    + " 25, 0, 0, 25, 0, 25, 1, 'CREDIARIO IMPRESSO')", hoje, LocalDate.now().plusDays(30).toString());
        }
    }

    /**
     * Binds the values in order to the 1-based placeholders and runs one update on the shared
     * connection.
     */
    private static void sql(Connection c, String sql, Object... valores) throws Exception {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            ps.executeUpdate();
        }
    }

    /** List, print model (null: the user's default model given third), copies of the item list in the print. */
    static Stream<Arguments> modelos() {
        // The last number is how many times "PRODUTO IMPRESSO" must appear. Two-copy models print
        // the item list twice, and the summary roll prints it zero times.
        return Stream.of(
                Arguments.of("Pedidos de Venda", "Folha A4", null, 1),
                Arguments.of("Pedidos de Venda", "Bobina 8mm", null, 1),
                Arguments.of("Pedidos de Venda", "Meia Pagina", null, 1),
                Arguments.of("Pedidos de Venda", "Meia Pagina 2vias", null, 2),
                Arguments.of("Pedidos de Venda", null, "Bobina 58mm", 1),
                Arguments.of("Ordens de Serviço", "Padrão", null, 1),
                Arguments.of("Ordens de Serviço", "Bobina 8mm", null, 1),
                Arguments.of("Ordens de Serviço", "Comercio", null, 1),
                Arguments.of("Ordens de Serviço", "Equipamentos", null, 1),
                Arguments.of("Ordens de Serviço", "Oficina", null, 1),
                Arguments.of("Ordens de Serviço", "Ordem Compra", null, 1),
                Arguments.of("Ordens de Serviço", "Meia Pagina", null, 2),
                Arguments.of("Ordens de Serviço", "Meia Pagina 1via", null, 1),
                Arguments.of("Ordens de Serviço", null, "Bobina 8mm - Resumido", 0),
                Arguments.of("Ordens de Serviço", null, "Padrão com logotipo", 1),
                Arguments.of("Ordens de Serviço", null, "Padrão duas vias", 2));
    }

    @ParameterizedTest(name = "{0} {1}{2}")
    @MethodSource("modelos")
    void documentoImpressoNoModelo(String lista, String modelo, String padrao, int vias) throws Exception {
        // A default model is stored as the preference of user 1 under the PDV or OS key, chosen by
        // the list, before the print is triggered without a model.
        if (padrao != null) {
            // "Modelo de impressão padrão" of the list's print button
            String chave = lista.startsWith("Pedidos") ? "modeloImpressaoPdv" : "modeloImpressaoOS";
            ErpApplication.EProp.setProp("valnodor.usuario.1." + chave, padrao);
        }
        // With no model, an empty argument array makes the lookup pick the parameterless print
        // method; otherwise it picks the overload taking a String.
        String texto = texto(imprimirDaLista(lista, "jtfNumeroDoc", "imprimirOuPrevisualizar", modelo == null ? new Object[0] : new Object[]{modelo}));
        assertTrue(texto.contains("CLIENTE IMPRESSO"), texto);
        // (?s) lets . match the newlines that texto inserts, and [.,] accepts 25.00 or 25,00
        // whatever the locale.
        assertTrue(texto.matches("(?s).*25[.,]00.*"), texto);
        // A limit of -1 keeps trailing empty pieces, so the piece count minus one is the count of
        // occurrences even at the text's end. "a P b P" split on "P" gives three pieces, so the
        // count is two.
        assertEquals(vias, texto.split("PRODUTO IMPRESSO", -1).length - 1, texto);
    }

    /** The debt confession of the order (Pedidos de Venda) and of its receivable (Contas a Receber). */
    @Test
    void confissaoDeDividaDoPedidoEDoTitulo() throws Exception {
        String pedido = texto(imprimirDaLista("Pedidos de Venda", "jtfNumeroDoc", "imprimirConfissaoDivida"));
        assertTrue(pedido.contains("CLIENTE IMPRESSO") && pedido.contains("CREDIARIO IMPRESSO"), pedido);
        // Casting null to Object passes one null argument rather than a null array, so the lookup
        // accepts a one-parameter method of any type.
        String titulo = texto(imprimirDaLista("Contas a Receber", "jtfNumeroTitulo", "popImpConfActionPerformed", (Object) null));
        assertTrue(titulo.contains("CLIENTE IMPRESSO") && titulo.matches("(?s).*25[.,]00.*"), titulo);
    }

    /** Produtos, "Imprimir": the shopping list of the products listed. */
    @Test
    void listaDeCompraDosProdutos() throws Exception {
        // With no number field the list is not filtered, and the wait is for any row; the first
        // row is then selected.
        String lista = texto(imprimirDaLista("Produtos", null, "popImprimirActionPerformed", (Object) null));
        // The product's line must be followed later by its stock of 3, printed as 3.000 or 3,000.
        assertTrue(lista.matches("(?s).*PRODUTO IMPRESSO\n.*3[.,]000.*"), lista);
    }

    /** Opens the list from the menu, finds number 9170 in the number field given, selects the row and runs the print action given. */
    private static JasperPrint imprimirDaLista(String lista, String campoNumero, String acao, Object... args) throws Exception {
        JInternalFrame tela = RelatorioJobTest.abrirPeloMenu(lista);
        try {
            JTable tabela = (JTable) RelatorioJobTest.campo(tela, "jTable");
            if (campoNumero != null) {
                JTextField numero = (JTextField) RelatorioJobTest.campo(tela, campoNumero);
                SwingUtilities.invokeAndWait(() -> numero.setText("9170"));
            }
            // This screen is reloaded explicitly on the event thread after the number is typed,
            // before the wait for its row.
            if (tela instanceof ContasReceberConsulta) {
                SwingUtilities.invokeAndWait(((ContasReceberConsulta) tela)::carregarTabela);
            }
            // Polls for up to 20 seconds at 300 ms. With a number field it waits for exactly one
            // row; without one it waits for any row.
            long fim = System.currentTimeMillis() + 20000;
            while ((campoNumero != null ? tabela.getRowCount() != 1 : tabela.getRowCount() == 0) && System.currentTimeMillis() < fim) {
                Thread.sleep(300);
            }
            assertTrue(campoNumero != null ? tabela.getRowCount() == 1 : tabela.getRowCount() > 0, lista);
            // The print actions work on the selected row, so row 0 is selected before the call.
            SwingUtilities.invokeAndWait(() -> tabela.setRowSelectionInterval(0, 0));
            Method m = null;
            // Scans the screen's own declared methods by name and parameter count; a String first
            // parameter is required only when a non-null argument is passed. If several match, the
            // last one found is used.
            for (Method x : tela.getClass().getDeclaredMethods()) {
                if (x.getName().equals(acao) && x.getParameterCount() == args.length
                        && (args.length == 0 || args[0] == null || x.getParameterTypes()[0] == String.class)) {
                    m = x;
                }
            }
            assertNotNull(m, acao);
            m.setAccessible(true);
            Method metodo = m;
            // The windows open before the call are recorded so the preview search skips them.
            List<Window> antes = List.of(Window.getWindows());
            // invokeLater rather than invokeAndWait, because the preview is modal and would block
            // this thread. InvocationTargetException is a ReflectiveOperationException too, so
            // errors thrown by the action are rethrown on the event thread.
            SwingUtilities.invokeLater(() -> {
                try {
                    metodo.invoke(tela, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
            JasperPrint print = RelatorioJobTest.esperarVisualizador(antes);
            assertNotNull(print, lista + " " + acao + ": no viewer");
            assertTrue(!print.getPages().isEmpty(), lista + " " + acao + ": no pages");
            return print;
        } finally {
            // The list screen is disposed even when an assertion fails, so the next case opens a
            // fresh one.
            SwingUtilities.invokeAndWait(tela::dispose);
        }
    }

    /** The texts of a filled print, subreports and frames included, one a line. */
    static String texto(JasperPrint print) {
        // Collects the text elements of every page in order, one per line.
        StringBuilder sb = new StringBuilder();
        print.getPages().forEach(p -> textos(p.getElements(), sb));
        return sb.toString();
    }

    /**
     * Recurses into frames; print elements that are neither text nor frame add nothing.
     */
    private static void textos(List<JRPrintElement> elementos, StringBuilder sb) {
        for (JRPrintElement e : elementos) {
            if (e instanceof JRPrintText) {
                sb.append(((JRPrintText) e).getFullText()).append('\n');
            } else if (e instanceof JRPrintFrame) {
                textos(((JRPrintFrame) e).getElements(), sb);
            }
        }
    }
}
