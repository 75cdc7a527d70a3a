/*
 * Checks the receivable rules against the database and Swing screens that FinanceiroJobTest
 * prepares before each test. The titulo helper saves an open 100.00 receivable under a given série
 * and reads it back, and each test looks up its own títulos by that série. One test runs the
 * interest-and-fine job and checks the stored amounts and run date. Two tests drive
 * FinanceiroBaixar through reflection helpers in Telas and check that a refused or failed
 * settlement leaves the título open with no payment. The last test drives the baixa rápida screen.
 */
package info.valnodor.erp.financeiro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.valnodor.erp.ErpTest;
import info.valnodor.erp.controller.CaixaController;
import info.valnodor.erp.controller.FinanceiroController;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.entity.Financeiro;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.enums.FinanceiroUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.financeiro.FinanceiroBaixaRapida;
import info.valnodor.erp.view.financeiro.FinanceiroBaixar;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules the finance jobs rest on: interest and fine of overdue receivables (run at login), and the
 * settlement limit of FinanceiroBaixar.
 */
class FinanceiroRegrasTest extends ErpTest {

    final FinanceiroController financeiroController = new FinanceiroController();

    @BeforeEach
    void abrir() throws Exception {
        // titulo reads FinanceiroJobTest's static cliente and dinheiro, so this setup runs before
        // every test.
        FinanceiroJobTest.abrir();
    }

    /**
     * Saves an open receivable of 100.00 in one parcel, issued a month before its due date. It
     * returns the first título listed for the série, read back from the database. When two títulos
     * share a série, as FJ9 does, this returns the first one listed, not necessarily the one just
     * saved.
     */
    Financeiro titulo(String serie, LocalDate vencimento, String perJuros) {
        Financeiro f = new Financeiro();
        f.setTipoDoc(DocUtil.TipoDoc.AE);
        f.setTipo(FinanceiroUtil.Tipo.R);
        f.setSituacao(FinanceiroUtil.Situacao.A);
        f.setSerie(serie);
        f.setParcela(1);
        f.setCliForn(Optional.of(FinanceiroJobTest.cliente));
        f.setFormaPagamento(Optional.of(FinanceiroJobTest.dinheiro));
        f.setDataEmissao(vencimento.minusMonths(1));
        f.setDataVencimento(vencimento);
        f.setVlrTitulo(new BigDecimal("100.00"));
        f.setVlrTotal(new BigDecimal("100.00"));
        f.setVlrSaldo(new BigDecimal("100.00"));
        f.setPerJuros(new BigDecimal(perJuros));
        // save returns false when nothing went wrong. The job call below uses the same convention.
        assertFalse(financeiroController.save(f));
        return FinanceiroJobTest.titulos(FinanceiroUtil.Tipo.R, serie).get(0);
    }

    @Test
    void jurosEMultaDosTitulosVencidos() {
        // Own rate 3.00 % a month for 10 days: 100 x 0.10 x 10 / 100 = 1.00; fine from the parameters, 2.00 %.
        Financeiro vencido = titulo("FJ5", LocalDate.now().minusDays(10), "3.00");
        // No own rate: the parameters' 5.00 % gives a daily 0.17 (scale of the rate): 100 x 0.17 x 10 / 100 = 1.70.
        Financeiro semTaxa = titulo("FJ6", LocalDate.now().minusDays(10), "0.00");
        // Due in five days, so the job must leave it untouched.
        Financeiro aVencer = titulo("FJ7", LocalDate.now().plusDays(5), "3.00");

        // Loads only the five finance-receivable parameters that the job reads.
        Parametros params = new ParametroController().getAll(List.of("FOPCSISTEMA-FINRECEBER-ATUALIZAR",
                "FOPCSISTEMA-FINRECEBER-DATA", "FOPCSISTEMA-FINRECEBER-DIASMULTA", "FOPCSISTEMA-FINRECEBER-JUROS",
                "FOPCSISTEMA-FINRECEBER-MULTA"), FrmPrincipal.getEmpresaAtual());
        // Precondition: without the update flag set, the job would have nothing to change.
        assertTrue(params.isFinReceberAtualizar());
        assertFalse(financeiroController.atualizaFinanceiroJurosMulta(FrmPrincipal.getEmpresaAtual(), FrmPrincipal.getUsuarioAtual(), params));

        Financeiro f = financeiroController.find(vencido).orElseThrow();
        assertEquals(0, new BigDecimal("1.00").compareTo(f.getJuros()));
        assertEquals(0, new BigDecimal("2.00").compareTo(f.getMulta()));
        // Total and balance are 100.00 + 1.00 interest + 2.00 fine = 103.00.
        assertEquals(0, new BigDecimal("103.00").compareTo(f.getVlrTotal()));
        assertEquals(0, new BigDecimal("103.00").compareTo(f.getVlrSaldo()));
        Financeiro s = financeiroController.find(semTaxa).orElseThrow();
        assertEquals(0, new BigDecimal("1.70").compareTo(s.getJuros()));
        Financeiro a = financeiroController.find(aVencer).orElseThrow();
        assertEquals(0, BigDecimal.ZERO.compareTo(a.getJuros()));
        assertEquals(0, new BigDecimal("100.00").compareTo(a.getVlrSaldo()));
        // The job records today's date as its last run in the FINRECEBER-DATA parameter.
        assertEquals(LocalDate.now().toString(), new ParametroController()
                .getAll(List.of("FOPCSISTEMA-FINRECEBER-DATA"), FrmPrincipal.getEmpresaAtual()).getFinReceberData());
    }

    @Test
    void baixaMaiorQueOSaldoERecusada() throws Exception {
        // Due thirty days ahead, so there is no interest and the balance stays exactly 100.00.
        Financeiro titulo = titulo("FJ8", LocalDate.now().plusDays(30), "0.00");
        FinanceiroBaixar baixar = Telas.edt(() -> FinanceiroBaixar.getInstancia(titulo));
        Telas.edt(() -> {
            ((JTextField) Telas.campo(baixar, "jtfVlrPago")).setText("100,01");
            Telas.chamar(baixar, "baixar");
            ((JTextField) Telas.campo(baixar, "jtfVlrPago")).setText("");
            Telas.chamar(baixar, "baixar");
            baixar.dispose();
            return null;
        });
        // Telas.houve reports whether the screen showed that message.
        assertTrue(Telas.houve("Valor pago não pode ser maior que o saldo do título!"));
        assertTrue(Telas.houve("Informe o valor do pagamento!"));
        Financeiro depois = financeiroController.find(titulo).orElseThrow();
        assertEquals(FinanceiroUtil.Situacao.A, depois.getSituacao());
        assertTrue(financeiroController.getAllPagFin(depois).isEmpty());
    }

    /** With no cash session open the settlement fails, and the título stays open with no payment. */
    @Test
    void baixaSemCaixaAbertoNaoFicaPelaMetade() throws Exception {
        Financeiro titulo = titulo("FJC", LocalDate.now().plusDays(30), "0.00");
        CaixaController caixa = new CaixaController();
        // The settlement can only fail for want of a cash session if none is open, so an open one
        // is closed here with a zero amount.
        if (caixa.isCaixaAberto()) {
            caixa.encerrarCaixaHistorico(caixa.getCaixaHistorico(), BigDecimal.ZERO);
        }
        try {
            FinanceiroBaixar baixar = Telas.edt(() -> FinanceiroBaixar.getInstancia(titulo));
            Telas.edt(() -> {
                ((JTextField) Telas.campo(baixar, "jtfVlrPago")).setText("100,00");
                Telas.chamar(baixar, "baixar");
                baixar.dispose();
                return null;
            });
        } finally {
            // Runs in finally so later tests get an open cash session even when the screen throws.
            FinanceiroJobTest.garantirCaixaAberto();
        }
        assertTrue(Telas.houve("Problemas ao baixar titulo"));
        Financeiro depois = financeiroController.find(titulo).orElseThrow();
        assertEquals(FinanceiroUtil.Situacao.A, depois.getSituacao());
        assertTrue(financeiroController.getAllPagFin(depois).isEmpty());
    }

    /** Baixa rápida: the paid amount follows the marked total until a smaller one is typed, which marking keeps. */
    @Test
    void baixaRapidaGuardaOValorDigitadoAoMarcar() throws Exception {
        FinanceiroJobTest.garantirCaixaAberto();
        // Two títulos of 100.00 in série FJ9, due on consecutive days.
        titulo("FJ9", LocalDate.now().plusDays(30), "0.00");
        titulo("FJ9", LocalDate.now().plusDays(31), "0.00");
        List<Financeiro> titulos = FinanceiroJobTest.titulos(FinanceiroUtil.Tipo.R, "FJ9");
        FinanceiroBaixaRapida rapida = Telas.edt(() -> new FinanceiroBaixaRapida(FinanceiroUtil.Tipo.R, titulos, FinanceiroJobTest.cliente));
        JTextField pago = Telas.campo(rapida, "jftfVlrPago");
        JTable tabela = Telas.campo(rapida, "jTable");
        Telas.edt(() -> {
            rapida.comboFormaPag(FinanceiroJobTest.dinheiro.getNome());
            // Selects and marks each row in turn. The paid field then follows the marked total:
            // 100,00 + 100,00 = 200,00.
            for (int linha : new int[] {0, 1}) {
                tabela.setRowSelectionInterval(linha, linha);
                Telas.chamar(rapida, "selecionarTitulo");
            }
            assertEquals("200,00", pago.getText());
            pago.setText("50,00");
            // Calls selecionarTitulo twice more on the row still selected. The typed 50,00 must
            // survive this.
            for (int i = 0; i < 2; i++) {
                Telas.chamar(rapida, "selecionarTitulo");
            }
            assertEquals("50,00", pago.getText());
            Telas.chamar(rapida, "baixar");
            rapida.dispose();
            return null;
        });
        List<Financeiro> depois = FinanceiroJobTest.titulos(FinanceiroUtil.Tipo.R, "FJ9");
        // 200.00 − 50.00 = 150.00. Summing both balances keeps the check independent of which
        // título took the payment.
        assertEquals(0, new BigDecimal("150.00").compareTo(depois.get(0).getVlrSaldo().add(depois.get(1).getVlrSaldo())));
    }
}
