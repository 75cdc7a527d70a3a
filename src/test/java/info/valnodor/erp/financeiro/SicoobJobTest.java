/*
 * Runs the Sicoob CNAB240 flow end to end against temporary folders. The banco and titulo helpers
 * save a bank whose remittance and return directories sit under a fresh temp folder, and
 * receivables linked to it. A test prints boletos through FrmImpressao to give the títulos a nosso
 * número. It then generates a remittance in FrmSicoobRemessa and checks the fixed-width file and
 * the remittance counters. importarRetorno builds a 240-column return file with linha and feeds it
 * to FrmSicoobRetorno. It then waits for the import to finish before the tests check balances and
 * situation.
 */
package info.valnodor.erp.financeiro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.java_brasil.boleto.model.BoletoBanco;

import info.valnodor.erp.ErpTest;
import info.valnodor.erp.controller.BancoController;
import info.valnodor.erp.controller.FinanceiroController;
import info.valnodor.erp.controller.RetornoController;
import info.valnodor.erp.entity.Banco;
import info.valnodor.erp.entity.Financeiro;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.enums.FinanceiroUtil;
import info.valnodor.erp.view.financeiro.ReciboForm;
import info.valnodor.erp.view.financeiro.bancos.FrmImpressao;
import info.valnodor.erp.view.financeiro.bancos.FrmSicoobRemessa;
import info.valnodor.erp.view.financeiro.bancos.FrmSicoobRetorno;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Boleto and Sicoob CNAB240 files: the boleto PDF of a título, the remittance file written for two
 * títulos from FrmSicoobRemessa, and a return file read in FrmSicoobRetorno that settles one of them.
 */
class SicoobJobTest extends ErpTest {

    /**
     * Day-month-year without separators, as written into the return lines.
     */
    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("ddMMyyyy");
    final FinanceiroController financeiroController = new FinanceiroController();

    @BeforeEach
    void abrir() throws Exception {
        FinanceiroJobTest.abrir();
        FinanceiroJobTest.garantirCaixaAberto();
    }

    /**
     * Every call saves a new active bank with the same description and starts its remittance count
     * at 1. The reduce keeps the last match listed, which is taken to be the bank just saved.
     */
    static Banco banco(Path pasta) {
        Banco b = new Banco();
        b.setDescricao("SICOOB FIN TESTE");
        b.setTipo(BoletoBanco.SICOOB_CNAB240);
        b.setAgencia("4321");
        b.setAgenciaDigito("0");
        b.setConta("12345");
        b.setContaDigito("6");
        b.setConvenio("123456");
        b.setConvenioDigito("7");
        b.setCarteira("1");
        b.setSituacao(true);
        b.setBeneficiarioNome("NOME EMPRESA");
        b.setBeneficiarioCpfCnpj("45.723.174/0001-10");
        b.setBeneficiarioIdCidade(202L);
        b.setBeneficiarioNomeCidade("IJUI");
        b.setBeneficiarioUf("RS");
        b.setBeneficiarioCep("98700000");
        b.setDiretorioRemessas(pasta.resolve("remessas").toString());
        b.setDiretorioRetornos(pasta.resolve("retornos").toString());
        b.setRemessaNumero(1);
        BancoController controller = new BancoController();
        assertFalse(controller.save(b));
        return controller.getAll().stream().filter(x -> "SICOOB FIN TESTE".equals(x.getDescricao())).reduce((a, c) -> c).orElseThrow();
    }

    /**
     * Every título uses série FJ4 with 3.00 % interest and 2.00 % fine, due in twenty days. The
     * reduce returns the last FJ4 título listed.
     */
    Financeiro titulo(Banco banco, String valor) {
        Financeiro f = new Financeiro();
        f.setTipoDoc(DocUtil.TipoDoc.AE);
        f.setTipo(FinanceiroUtil.Tipo.R);
        f.setSituacao(FinanceiroUtil.Situacao.A);
        f.setSerie("FJ4");
        f.setParcela(1);
        f.setCliForn(Optional.of(FinanceiroJobTest.cliente));
        f.setFormaPagamento(Optional.of(FinanceiroJobTest.dinheiro));
        f.setIdBanco(banco.getId());
        f.setDataEmissao(LocalDate.now());
        f.setDataVencimento(LocalDate.now().plusDays(20));
        f.setVlrTitulo(new BigDecimal(valor));
        f.setVlrTotal(new BigDecimal(valor));
        f.setVlrSaldo(new BigDecimal(valor));
        f.setPerJuros(new BigDecimal("3.00"));
        f.setPerMulta(new BigDecimal("2.00"));
        assertFalse(financeiroController.save(f));
        return FinanceiroJobTest.titulos(FinanceiroUtil.Tipo.R, "FJ4").stream().reduce((a, c) -> c).orElseThrow();
    }

    /** A 240-position line with the fields given as (position, text) pairs. */
    static String linha(Object... campos) {
        // Starts from 240 spaces. Each pair overwrites text starting at a 1-based position. For
        // example, (16, "06") fills columns 16–17, which are indexes 15–16. Text running past
        // column 240 would lengthen the line.
        StringBuilder sb = new StringBuilder(" ".repeat(240));
        for (int i = 0; i < campos.length; i += 2) {
            int pos = (Integer) campos[i] - 1;
            String texto = String.valueOf(campos[i + 1]);
            sb.replace(pos, pos + texto.length(), texto);
        }
        return sb.toString();
    }

    /** Writes return file RET<numero>.txt where the bank reports título t paid (ocorrência 06) with the amount in cents, and imports it. */
    static void importarRetorno(Path pasta, Banco banco, Financeiro t, int numero, long centavos) throws Exception {
        // The beneficiary's CNPJ from banco, as digits only.
        String cnpj = "45723174000110";
        String pago = LocalDate.now().format(DATA);
        List<String> retorno = new ArrayList<>();
        // The return number goes in zero-padded to six digits at column 158. For example, 77
        // becomes 000077.
        retorno.add(linha(1, "75600000", 18, "2", 19, cnpj, 143, "2", 158, String.format("%06d", numero)));
        retorno.add(linha(1, "75600011"));
        // Segment T describes the título. It holds the nosso número padded to nine digits plus
        // 001, the título number, the due date, and the título value in cents. For example, 100.00
        // → movePointRight(2) → 10000 → 000000000000010000 cut to fifteen digits, 000000000010000.
        // Because it uses getVlrTitulo, it always states the full value, even after partial
        // payments.
        retorno.add(linha(1, "75600013", 9, "00001", 14, "T", 16, "06",
                38, String.format("%09d", Integer.parseInt(t.getNossoNumero())) + "001",
                59, String.format("%09d", t.getNumero()), 74, t.getDataVencimento().format(DATA),
                82, String.format("%015d", t.getVlrTitulo().movePointRight(2).longValue()), 133, "1", 134, "000052998224725", 149, "CLIENTE FINANCEIRO"));
        // Segment U carries the amount paid, in cents, at column 78 and today's date at column
        // 138.
        retorno.add(linha(1, "75600013", 9, "00002", 14, "U", 16, "06", 18, "000000000000000", 33, "000000000000000",
                78, String.format("%015d", centavos), 138, pago));
        retorno.add(linha(1, "75600015"));
        // The trailer count 000006 matches the six lines written.
        retorno.add(linha(1, "75699999", 24, "000006"));
        // Creates the retornos folder if it is missing, then writes RET<numero>.txt inside it.
        Path arquivoRetorno = Files.createDirectories(pasta.resolve("retornos")).resolve("RET" + numero + ".txt");
        Files.write(arquivoRetorno, retorno);

        FrmSicoobRetorno tela = (FrmSicoobRetorno) FinanceiroJobTest.menu("Retorno Sicoob (CNAB240)");
        Telas.edt(() -> {
            // Does through reflection what the user would do: pick the bank, choose the file, read
            // it, then import.
            Telas.chamar(tela, "setBanco", banco);
            Telas.definir(tela, "arquivoImportado", arquivoRetorno.toFile());
            Telas.chamar(tela, "lerArquivo", arquivoRetorno);
            Telas.chamar(tela, "importar");
            return null;
        });
        // The import finishes off the event thread. Waits until the return number is stored and
        // the importados folder exists.
        Telas.esperar(() -> new RetornoController().find(banco, numero).isPresent());
        Telas.esperar(() -> Files.exists(pasta.resolve("retornos").resolve("importados")));
    }

    @Test
    void boletoRemessaERetornoQueBaixaOTitulo() throws Exception {
        // A fresh folder per test, so file counts see only this test's output.
        Path pasta = Files.createTempDirectory("sicoob");
        Banco banco = banco(pasta);
        Financeiro primeiro = titulo(banco, "100.00");
        Financeiro segundo = titulo(banco, "80.00");

        // Boleto: gives the título its nosso número and linha digitável and makes the PDF.
        for (Financeiro t : List.of(primeiro, segundo)) {
            FrmImpressao impressao = Telas.edt(() -> FrmImpressao.getInstancia(financeiroController.find(t).orElseThrow()));
            byte[] pdf = Telas.edt(() -> (byte[]) Telas.chamar(impressao, "gerarBoleto"));
            // Every PDF starts with the bytes %PDF.
            assertEquals("%PDF", new String(pdf, 0, 4));
            Telas.edt(() -> {
                impressao.dispose();
                return null;
            });
        }
        // Read back, because gerarBoleto stores the nosso número and linha digitável on the
        // título.
        primeiro = financeiroController.find(primeiro).orElseThrow();
        assertTrue(primeiro.getNossoNumero() != null && primeiro.getLinhaDigitavel() != null && primeiro.getLinhaDigitavel().startsWith("756"));

        // Remittance for both títulos.
        FrmSicoobRemessa remessa = (FrmSicoobRemessa) FinanceiroJobTest.menu("Remessa Sicoob (CNAB240)");
        Telas.edt(() -> Telas.chamar(remessa, "setBanco", banco));
        JTable tabela = Telas.campo(remessa, "jTable");
        // The table loads asynchronously. Waits for both títulos to appear.
        Telas.esperar(() -> tabela.getRowCount() == 2);
        Telas.edt(() -> {
            Telas.chamar(remessa, "marcarOuDesmarcarTodos", Boolean.TRUE);
            Telas.chamar(remessa, "gerar");
            remessa.dispose();
            return null;
        });
        File[] arquivos = pasta.resolve("remessas").toFile().listFiles();
        assertEquals(1, arquivos.length);
        // The name is built from the CNPJ digits and remittance number 1.
        assertEquals("REM_45723174000110_N1.txt", arquivos[0].getName());
        List<String> linhas = Files.readAllLines(arquivos[0].toPath());
        assertEquals(10, linhas.size());
        assertTrue(linhas.stream().allMatch(l -> l.length() == 240));
        // The third line is the first segment P. Its type letter is at column 14, the nosso número
        // at columns 38–46 and the value in cents at columns 86–100. For example, 100.00 gives
        // 10000.
        String p = linhas.get(2);
        assertEquals("756", p.substring(0, 3));
        assertEquals('P', p.charAt(13));
        assertEquals(String.format("%09d", Integer.parseInt(primeiro.getNossoNumero())), p.substring(37, 46));
        assertEquals(String.format("%015d", 10000), p.substring(85, 100));
        // The título is stamped with remittance 1, and the bank's counter moves on to 2.
        assertEquals(1, financeiroController.find(primeiro).orElseThrow().getRemessaNumero());
        assertEquals(2, new BancoController().findById(banco.getId()).getRemessaNumero());

        // Return file: the bank reports the first título paid (ocorrência 06).
        importarRetorno(pasta, banco, primeiro, 77, 10000);
        Financeiro baixado = financeiroController.find(primeiro).orElseThrow();
        assertEquals(FinanceiroUtil.Situacao.F, baixado.getSituacao());
        assertEquals(0, new BigDecimal("100.00").compareTo(baixado.getVlrPago()));
        assertEquals(1, financeiroController.getAllPagFin(baixado).size());
        assertEquals(FinanceiroUtil.Situacao.A, financeiroController.find(segundo).orElseThrow().getSituacao());
        assertEquals(77, new RetornoController().find(banco, 77).orElseThrow().getNumeroRetorno());
    }

    @Test
    void remessaGeradaPassaAoNumeroSeguinteSemOsTitulosEnviados() throws Exception {
        // after Gerar the screen shows the bank's next number and no longer lists the título sent
        Path pasta = Files.createTempDirectory("sicoob");
        Banco banco = banco(pasta);
        Financeiro t = titulo(banco, "50.00");
        // Gives the título a nosso número without printing a boleto, before the remittance screen
        // lists it.
        t.setNossoNumero("4322");
        assertFalse(financeiroController.updateNossoNumero(t));
        FrmSicoobRemessa remessa = (FrmSicoobRemessa) FinanceiroJobTest.menu("Remessa Sicoob (CNAB240)");
        Telas.edt(() -> Telas.chamar(remessa, "setBanco", banco));
        JTable tabela = Telas.campo(remessa, "jTable");
        Telas.esperar(() -> tabela.getRowCount() == 1);
        SwingWorker<?, ?> carga = Telas.edt(() -> {
            Telas.chamar(remessa, "marcarOuDesmarcarTodos", Boolean.TRUE);
            Telas.chamar(remessa, "gerar");
            // Returns the worker that reloads the títulos after gerar, so the checks wait for it.
            return Telas.campo(remessa, "workerCarregaTitulos");
        });
        Telas.esperar(carga::isDone);
        assertEquals(1, pasta.resolve("remessas").toFile().listFiles().length);
        // The screen now shows the bank's next remittance number.
        assertEquals("2", Telas.<JTextField>campo(remessa, "jtfRemessaNumero").getText());
        assertEquals(0, tabela.getRowCount());
        Telas.edt(() -> {
            remessa.dispose();
            return null;
        });
    }

    @Test
    void retornoParcialDepoisDeBaixaParcial() throws Exception {
        // 100 with 20 paid by hand (balance 80); a return paying 30 leaves 50 paid, 50 owed, still open;
        // a return paying the rest settles it.
        Path pasta = Files.createTempDirectory("sicoob");
        Banco banco = banco(pasta);
        Financeiro t = titulo(banco, "100.00");
        // importarRetorno parses the nosso número as an integer, so it must be numeric.
        t.setNossoNumero("4321");
        assertFalse(financeiroController.updateNossoNumero(t));
        // A manual settlement of 20,00 leaves a balance of 80.00.
        new FinanceiroJobTest().baixar(financeiroController.find(t).orElseThrow(), "20,00");
        Telas.edt(() -> {
            // Closes the receipt frames that the manual settlement opened.
            Arrays.stream(FinanceiroJobTest.desktop().getAllFrames()).filter(ReciboForm.class::isInstance).forEach(JInternalFrame::dispose);
            return null;
        });
        // Return 78 pays 3000 cents, or 30.00. Paid is 20 + 30 = 50.00, and the balance is 100 −
        // 50 = 50.00.
        importarRetorno(pasta, banco, financeiroController.find(t).orElseThrow(), 78, 3000);
        Financeiro parcial = financeiroController.find(t).orElseThrow();
        assertEquals(0, new BigDecimal("50.00").compareTo(parcial.getVlrPago()));
        assertEquals(0, new BigDecimal("50.00").compareTo(parcial.getVlrSaldo()));
        assertEquals(FinanceiroUtil.Situacao.A, parcial.getSituacao());
        // a second return paying the 50 left settles it
        importarRetorno(pasta, banco, parcial, 79, 5000);
        Financeiro quitado = financeiroController.find(t).orElseThrow();
        assertEquals(0, quitado.getVlrSaldo().signum());
        assertEquals(FinanceiroUtil.Situacao.F, quitado.getSituacao());
    }
}
