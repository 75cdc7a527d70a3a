/*
 * Seeds sales and purchase movements straight into the database, then checks the A/B/C order of
 * two ABC curve reports and the profitability figures of RelatorioController.getRentabilidade. The
 * static flag dados makes the inserts run once per class load, so both test methods read the same
 * rows. The profitability test also switches the cost parameter and restores it in a finally
 * block, so later reads see the default cost again.
 */
package info.valnodor.erp.relatorio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.valnodor.erp.ErpTest;
import info.valnodor.erp.MainWindowLauncher;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.controller.RelatorioController;
import info.valnodor.erp.dto.relatorio.Rentabilidade;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.FrmStatusProgress;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules the reports rest on: the A/B/C classes of the ABC curves (REP08 sales, REP11
 * purchases) and the profitability arithmetic of REP19 (RelatorioController.getRentabilidade).
 */
class RelatorioRegrasTest extends ErpTest {

    /**
     * Two separate days keep the ABC rows and the profitability rows apart, because each test
     * filters its period to a single day.
     */
    private static final LocalDate DIA_ABC = LocalDate.of(2003, 5, 10), DIA_RENTABILIDADE = LocalDate.of(2003, 6, 10);
    /**
     * Set only after every insert has succeeded; being static, it stops the second test method
     * from inserting the same rows again.
     */
    private static boolean dados;

    @BeforeEach
    void preparar() throws Exception {
        if (!dados) {
            MainWindowLauncher.abrir(1, "ADMIN");
            SwingUtilities.invokeAndWait(FrmStatusProgress::get);
            try (Connection c = Database.get()) {
                // three products sold and bought for 70, 20 and 10 on DIA_ABC
                int id = 9180;
                // Pre-increment gives ids 9181, 9182 and 9183 for quantities 7, 2 and 1. At 10
                // each they are worth 70, 20 and 10 of a total of 100, so cumulative shares are
                // 70% (A), 90% (B) and 100% (C).
                for (int quantidade : new int[]{7, 2, 1}) {
                    id++;
                    // Each product gets a tipoDoc 1 row of type S and a tipoDoc 3 row of type E,
                    // so the sales curve and the purchase curve find the same three products.
                    for (Object[] t : new Object[][]{{1, "S"}, {3, "E"}}) {
                        movimento(c, t[0], t[1], id, "ABC " + quantidade, quantidade, "10", "0", "0", "0", DIA_ABC);
                    }
                }
                // Product 9185 carries vlrCusto 4 and vlrCustoAdc 5; the parameter decides which
                // one the margin uses, giving a cost of 8 or 10 for two units.
                sql(c, "INSERT INTO produtos (idEmpresa, id, nome, unMed, vlrCusto, vlrCustoAdc, vlrVenda, inativo, servico) VALUES (1, 9185, 'PRODUTO RENTAVEL', 'UN', 4, 5, 10, 'N', 'N')");
                // 2 x 10,00 with 4,00 discount, 1,00 addition and 1,00 freight on the line: 18,00
                movimento(c, 1, "S", 9185, "PRODUTO RENTAVEL", 2, "10", "4", "1", "1", DIA_RENTABILIDADE);
                // Product 9186 has no produtos row, which is the case where the expected cost,
                // profit and percentage all come out zero.
                movimento(c, 1, "S", 9186, "PRODUTO SEM CUSTO", 1, "6", "0", "0", "0", DIA_RENTABILIDADE);
            }
            dados = true;
        }
    }

    private static void movimento(Connection c, Object tipoDoc, Object tipo, int produto, String nome, int quantidade, String unitario,
            String desconto, String acrescimo, String frete, LocalDate dia) throws Exception {
        // The document number reuses the product id and the sequence is fixed at 1, so each
        // product gets its own document. Values bind in placeholder order: tipoDoc, numero,
        // idProduto, nome, tipo, and so on.
        sql(c, "INSERT INTO movdocs (idEmpresa, tipoDoc, numero, serie, unMed, sequencia, idProduto, nomeProduto, tipo, quantidade, vlrUnitario, vlrDesc, vlrAcr, vlrFrete,"
                + " usuario, dataMov, horaMov, movEstoque, situacao) VALUES (1, ?, ?, '1', 'UN', 1, ?, ?, ?, ?, ?, ?, ?, ?, 1, ?, '10:00:00', 'S', 1)",
                tipoDoc, produto, produto, nome, tipo, quantidade, new BigDecimal(unitario), new BigDecimal(desconto), new BigDecimal(acrescimo), new BigDecimal(frete), dia.toString());
    }

    private static void sql(Connection c, String sql, Object... valores) throws Exception {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                // JDBC parameters are 1-based, hence i + 1.
                ps.setObject(i + 1, valores[i]);
            }
            ps.executeUpdate();
        }
    }

    /** Sorted by value (Maior Valor), the product of 70% of the total is A, the next up to 90% B, the last C. */
    @Test
    void curvaAbcClassificaPeloValorAcumulado() throws Exception {
        // The same day is used as both the start and the end of the period picker.
        LocalDate[] dia = {DIA_ABC, DIA_ABC};
        for (String menu : new String[]{"Curva ABC de Produtos (Vendas)", "Curva ABC de Produtos (Compras)"}) {
            // The purchase menu takes no jcbTipoDoc option; both menus pick situation index 0 and
            // ordering index 1.
            Object[] opcoes = menu.endsWith("(Compras)") ? new Object[]{"jcbSituacaoDoc", 0, "jcbOrdenacaoDoc", 1, "dpPeriodoEmissao", dia}
                    : new Object[]{"jcbTipoDoc", 0, "jcbSituacaoDoc", 0, "jcbOrdenacaoDoc", 1, "dpPeriodoEmissao", dia};
            String texto = ImpressosJobTest.texto(RelatorioJobTest.visualizar(menu, opcoes));
            List<String> linhas = Arrays.asList(texto.split("\n"));
            // Lines starting with "ABC " are the product names, and they must appear in descending
            // value order.
            assertEquals(List.of("ABC 7", "ABC 2", "ABC 1"), linhas.stream().filter(l -> l.startsWith("ABC ")).collect(Collectors.toList()), menu);
            // Lines holding exactly one letter A, B or C are the class column, read in the same
            // order as the products.
            assertEquals(List.of("A", "B", "C"), linhas.stream().filter(l -> l.matches("[ABC]")).collect(Collectors.toList()), menu);
        }
    }

    /** Sale total = quantity x unit + addition + freight - discount of the line; margin on the cost the parameter names. */
    @Test
    void rentabilidadePeloCustoDoParametro() throws Exception {
        // The clause starts with "and" because it is appended to the report's own conditions, and
        // the day is inlined as a date literal at both ends.
        String where = "and m.tipoDoc in(1) and m.situacao in(1) and m.dataMov between '" + DIA_RENTABILIDADE + "' and '" + DIA_RENTABILIDADE + "' ";
        // Wraps the checked exception; a name not present in the result fails with a
        // NoSuchElementException from orElseThrow.
        Function<String, Rentabilidade> linha = nome -> {
            try {
                return new RelatorioController().getRentabilidade(where).stream().filter(r -> nome.equals(r.getNomeProduto())).findFirst().orElseThrow();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        Rentabilidade r = linha.apply("PRODUTO RENTAVEL");
        // Sale 2 x 10 + 1 + 1 - 4 = 18; cost 2 x 4 = 8; profit 18 - 8 = 10; 10 / 8 = 125%.
        assertEquals("18.00 8.00 10.00 125.00", valores(r));
        Rentabilidade semCusto = linha.apply("PRODUTO SEM CUSTO");
        // With no cost the profit is reported as 0, not 6, and the percentage is 0.
        assertEquals("6.00 0.00 0.00 0.00", valores(semCusto));
        // the report's average is the total profit over the total cost: 10 / 8
        String texto = ImpressosJobTest.texto(RelatorioJobTest.visualizar("Rentabilidade",
                new Object[]{"dpPeriodoEmissao", new LocalDate[]{DIA_RENTABILIDADE, DIA_RENTABILIDADE}}));
        // Either decimal separator is accepted, so the check holds whatever locale formats the
        // number.
        assertTrue(texto.matches("(?s).*Rentabilidade média: 125[.,]00 %.*"), texto);

        // "margem de lucro sobre o custo de aquisição": cost 5,00 each
        new ParametroController().save("FOPCSISTEMA-PRODUTOS-CAMPOCUSTOMARGEMLUCRO", "1");
        try {
            assertEquals("18.00 10.00 8.00 80.00", valores(linha.apply("PRODUTO RENTAVEL")));
        } finally {
            // Restored to 0 even when the assertion fails, so later tests see the default cost.
            new ParametroController().save("FOPCSISTEMA-PRODUTOS-CAMPOCUSTOMARGEMLUCRO", "0");
        }
    }

    private static String valores(Rentabilidade r) {
        // All four values are rounded to two places HALF_UP and joined with spaces, so an expected
        // string such as "18.00 8.00 10.00 125.00" compares exactly.
        return Arrays.asList(r.getVlrVendaTotal(), r.getVlrCustoTotal(), r.getVlrRentabilidade(), r.getPerRentabilidade()).stream()
                .map(v -> v.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString()).collect(Collectors.joining(" "));
    }
}
