package info.valnodor.erp.fiscal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.ErpTest;
import info.valnodor.erp.components.EDatePicker;
import info.valnodor.erp.components.Menu;
import info.valnodor.erp.controller.CaixaController;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.FormaPagamentoController;
import info.valnodor.erp.controller.PagamentoController;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.Pagamento;
import info.valnodor.erp.enums.TipoPagamentoValnodorPayEnum;
import info.valnodor.erp.jobs.JobVerificarContingencia;
import info.valnodor.erp.pagamento.PagamentoJobTest;
import info.valnodor.erp.service.dfe.NfeService;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.StatusServicoCertificado;
import info.valnodor.erp.view.caixa.FrmCaixaAbertura;
import info.valnodor.erp.view.venda.nfce.ComprovanteTransacoesTef;
import info.valnodor.erp.view.venda.nfce.FrmCadNFCe;
import info.valnodor.erp.view.venda.nfce.FrmCadNFCeFatura;
import info.valnodor.erp.view.venda.nfce.FrmCadNFCeVenda;
import info.valnodor.erp.view.venda.nfce.FrmCadNFCeVendaRapida;
import info.valnodor.erp.view.venda.nfce.FrmNFCe;
import info.valnodor.erp.view.venda.nfe.FrmNFe;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.servers.PosControleStandIn;
import stubs.servers.SefazStandIn;
import stubs.servers.StandIns;

/**
 * NFC-e at the counter: items entered on FrmCadNFCe, paid in cash, saved by gravarNFCe and sent by
 * NfeService to the SEFAZ stand-in.
 */
class NfceJobTest extends ErpTest {

    /**
     * Shared by the tests that cancel an authorised NFC-e and that reload stored documents with
     * their full contents.
     */
    private final NfeService nfeService = new NfeService();
    private final DocController docController = new DocController();

    @BeforeEach
    void preparar() throws Exception {
        // Runs before every test so each one starts from the environment FiscalAmbiente sets up,
        // with its products, the cash form and the MENSAGENS capture.
        FiscalAmbiente.preparar();
    }

    /**
     * The sale on the counter window: the two products entered and F12, which opens FrmCadNFCeVenda.
     */
    private FrmCadNFCeVenda abrirPagamento() throws Exception {
        doisItens();
        // Queued rather than awaited because finalizaPDVF12 shows FrmCadNFCeVenda, and waiting on
        // it here would keep the test thread from reaching the check below.
        SwingUtilities.invokeLater(() -> FrmCadNFCe.getInstancia().finalizaPDVF12());
        // The dialog is polled as a singleton until it exists and is visible, so the caller gets
        // the instance the F12 key opened.
        NfeJobTest.esperar(() -> FrmCadNFCeVenda.getInstancia() != null && FrmCadNFCeVenda.getInstancia().isShowing(), 10);
        return FrmCadNFCeVenda.getInstancia();
    }

    /**
     * Starts from an empty sale, then adds one unit of each of FiscalAmbiente's two products with
     * no discount. The tests treat the resulting total as 9.75.
     */
    private static void doisItens() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            FrmCadNFCe balcao = FrmCadNFCe.getInstancia();
            balcao.reinicializaVenda();
            balcao.verificaProduto(String.valueOf(FiscalAmbiente.produto1.getId()), BigDecimal.ONE, BigDecimal.ZERO, "NORMAL");
            balcao.verificaProduto(String.valueOf(FiscalAmbiente.produto2.getId()), BigDecimal.ONE, BigDecimal.ZERO, "NORMAL");
        });
    }

    /** An amount received on FrmCadNFCeVenda in the given form, once the dialog takes the next one (a card is paid). */
    private void receber(FrmCadNFCeVenda venda, FormaPagamento forma, String valor) throws Exception {
        // Checked exceptions from the reflective calls cannot leave a Runnable, so they are
        // wrapped and rethrown as IllegalStateException.
        SwingUtilities.invokeAndWait(() -> {
            try {
                NfeJobTest.chamar(venda, "setFormaPagamentoSelecionada", forma);
                ((JTextField) campo(venda, "jtfVlrReceber")).setText(valor);
                NfeJobTest.chamar(venda, "receberPagamento");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // This wait is what lets a TEF or POS Controle payment finish in the background before the
        // next step. Cash is taken at once, so the wait returns quickly for it.
        NfeJobTest.esperar(((AbstractButton) campo(venda, "jbReceberPagamento"))::isEnabled, 60);
    }

    /** The sale finished on FrmCadNFCeVenda (saved and sent to the SEFAZ stand-in). */
    private Doc finalizar(FrmCadNFCeVenda venda) throws Exception {
        // invokeLater keeps the test thread free while finalizarNFCe runs on the event thread. A
        // dialog it opens, such as FrmCaixaAbertura, can then be answered from here before
        // finalizada waits for the result.
        SwingUtilities.invokeLater(venda::finalizarNFCe);
        return finalizada(venda);
    }

    /**
     * Depends on finalizarNFCe having been queued first, because the workerFinalizar field stays
     * null until that call starts its SwingWorker.
     */
    private Doc finalizada(FrmCadNFCeVenda venda) throws Exception {
        NfeJobTest.esperar(() -> workerFinalizar(venda) != null, 20);
        // The worker's Boolean result says whether the sale was saved and sent. get blocks for at
        // most 60 seconds and rethrows any exception from the worker.
        Object finalizada = workerFinalizar(venda).get(60, TimeUnit.SECONDS);
        // The dialog is disposed before the assertion, so a failed sale does not leave it open for
        // the next test.
        SwingUtilities.invokeAndWait(venda::dispose);
        assertTrue((Boolean) finalizada, FiscalAmbiente.MENSAGENS.toString());
        return (Doc) campo(venda, "doc");
    }

    private static SwingWorker<?, ?> workerFinalizar(FrmCadNFCeVenda venda) {
        // Wrapped so the method can be used inside the lambda given to esperar, which cannot throw
        // checked exceptions.
        try {
            return (SwingWorker<?, ?>) campo(venda, "workerFinalizar");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The counter sale paid with 20,00 in cash. */
    private Doc venderNoBalcao() throws Exception {
        FrmCadNFCeVenda venda = abrirPagamento();
        // With the 9.75 total of doisItens, 20,00 leaves 10.25 in change.
        receber(venda, FiscalAmbiente.dinheiro, "20,00");
        return finalizar(venda);
    }

    private static Object campo(Object alvo, String nome) throws Exception {
        // getDeclaredField only sees fields declared on the runtime class itself, so an inherited
        // field must be looked up on its declaring class instead, as naLista does.
        Field f = alvo.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(alvo);
    }

    /** The window of that class once it shows. */
    private static <T extends Window> T janela(Class<T> tipo) throws Exception {
        // A one-element array holds the match because the polling lambda cannot assign to a local
        // variable.
        Window[] achada = {null};
        NfeJobTest.esperar(() -> (achada[0] = Arrays.stream(Window.getWindows()).filter(w -> tipo.isInstance(w) && w.isShowing()).findFirst().orElse(null)) != null, 20);
        return tipo.cast(achada[0]);
    }

    /** A credit card form paid through TEF or, otherwise, through POS Controle. */
    private static FormaPagamento cartao(String nome, boolean tef) {
        // Stored as a register ("Caixa") entry with a single instalment. The two connection flags
        // are set as opposites, so each form uses exactly one card route.
        FormaPagamento forma = new FormaPagamento();
        forma.setNome(nome);
        forma.setTpLanc("Caixa");
        forma.setTpPag("03");
        forma.setUtilizarConexaoTef(tef);
        forma.setUtilizarConexaoPosControle(!tef);
        forma.setSmartPosParcelas(1);
        forma.setTipoPagamentoValnodorPay(TipoPagamentoValnodorPayEnum.values()[0]);
        new FormaPagamentoController().save(forma);
        // The form is read back by its name so the test uses the stored entity, not the unsaved
        // object.
        return new FormaPagamentoController().getAll().stream().filter(f -> nome.equals(f.getNome())).findFirst().orElseThrow();
    }

    /** The NFC-e numbers of the TEF payments AvisoTransacoesTef lists as pending at the next start. */
    private static List<Integer> pendentesTef() {
        return new PagamentoController().getPagamentosPendentesTef().stream().map(Pagamento::getNumero).collect(Collectors.toList());
    }

    @Test
    void nfceComDoisItensAutorizadaEArmazenadaECancelada() throws Exception {
        // The payment dialog is opened first because the CPF field belongs to FrmCadNFCeVenda, not
        // to the counter.
        FrmCadNFCeVenda venda = abrirPagamento();
        // an identified consumer: the CPF typed on the payment dialog
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JTextField) campo(venda, "jtfCNPJCPF")).setText("529.982.247-25");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        receber(venda, FiscalAmbiente.dinheiro, "20,00");
        Doc nfce = finalizar(venda);
        // Two items make 9.75. setScale(2) makes the comparison ignore the scale the total was
        // stored with.
        assertEquals(new BigDecimal("9.75"), nfce.getVlrTotal().setScale(2));

        Doc gravada = docController.find(nfce, DocUtil.TipoConsulta.COMPLETA);
        assertEquals(DocUtil.Situacao.NFCE_APROVADA, gravada.getSituacao());
        assertNotNull(gravada.getProtocolo());
        SefazStandIn.Documento naSefaz = StandIns.sefaz().getDocumentos().get(gravada.getChave());
        assertEquals("100", naSefaz.getCStat());
        assertEquals(naSefaz.getNProt(), gravada.getProtocolo());
        String xml = Files.readString(gravada.getArquivoXml().toPath(), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<nfeProc") && xml.contains("<nProt>" + gravada.getProtocolo() + "</nProt>"));
        // vTroco is the 20.00 received minus the 9.75 total: 20.00 - 9.75 = 10.25.
        assertTrue(xml.contains("<vProd>9.75</vProd>") && xml.contains("<vNF>9.75</vNF>") && xml.contains("<vTroco>10.25</vTroco>"));
        // The CPF typed with dots and dash must be written as digits only, and the consumer
        // carries indIEDest 9.
        assertTrue(xml.contains("<CPF>52998224725</CPF>") && xml.contains("<indIEDest>9</indIEDest>"), xml);
        // Also checks the NFC-e list window shows the new situation once it reloads, not just the
        // database.
        assertEquals(DocUtil.Situacao.NFCE_APROVADA, naLista(nfce, DocUtil.Situacao.NFCE_APROVADA));

        // DANFCE
        gravada.setParams(nfce.getParams());
        // The freshly loaded document gets the params of the in-memory one before the DANFCE is
        // built from it. The report must have at least one page.
        assertFalse(JasperUtil.getNFCE(gravada).getPages().isEmpty());

        // cancel
        assertFalse(nfeService.cancelar(gravada, "Cancelamento de teste da NFC-e pelo operador", FiscalAmbiente.PROGRESSO));
        assertEquals(DocUtil.Situacao.NFCE_CANCELADA, docController.find(nfce, DocUtil.TipoConsulta.COMPLETA).getSituacao());
        assertEquals("101", StandIns.sefaz().getDocumentos().get(gravada.getChave()).getCStat());
        assertEquals(DocUtil.Situacao.NFCE_CANCELADA, naLista(nfce, DocUtil.Situacao.NFCE_CANCELADA));
    }

    /**
     * A sale paid by credit card through TEF (the CliSiTef stand-in's prompts answered): the payment is stored at once
     * under the sale's NFC-e number, confirmed when the NFC-e is authorised and not left pending for the next start;
     * the quick menu's "Ultimo comprovante" lists it.
     */
    @Test
    void nfcePagaPorTefGravadaComSeuNumero() throws Exception {
        Pagamento valor = new Pagamento();
        valor.setValor(new BigDecimal("9.75"));
        PagamentoJobTest.Operador operador = new PagamentoJobTest.Operador(p -> PagamentoJobTest.operador(p, valor));
        Doc nfce;
        try {
            FrmCadNFCeVenda venda = abrirPagamento();
            // The number is already assigned before payment, which is what lets the TEF payment be
            // stored under it.
            int numero = ((Doc) campo(venda, "doc")).getNumero();
            assertTrue(numero > 0);
            receber(venda, cartao("FISCAL CREDITO TEF", true), "9,75");
            // Checked before finalizar: right after the card is paid, the payment already counts
            // as pending under the sale's number. The operator's prompts are included in the
            // failure message.
            assertEquals(List.of(numero), pendentesTef(), operador.prompts.toString());
            nfce = finalizar(venda);
        } finally {
            // Stops answering prompts even when the sale fails, so the prompt answerer does not
            // outlive the test.
            operador.parar();
        }
        Doc gravada = docController.find(nfce, DocUtil.TipoConsulta.COMPLETA);
        assertEquals(DocUtil.Situacao.NFCE_APROVADA, gravada.getSituacao(), FiscalAmbiente.MENSAGENS.toString());
        Pagamento cartao = gravada.getPagamentos().get(0);
        assertTrue(cartao.isTransacaoTef() && cartao.isTransacaoTefConfirmada());
        // After authorisation the TEF payment is confirmed, so nothing remains pending for the
        // next start.
        assertEquals(List.of(), pendentesTef());

        SwingUtilities.invokeLater(Menu.jbUltimoComprovante::doClick);
        ComprovanteTransacoesTef comprovante = janela(ComprovanteTransacoesTef.class);
        @SuppressWarnings("unchecked")
        Pagamento listado = ((ObjectTableModel<Pagamento>) campo(comprovante, "tableModel")).getValue(0);
        assertEquals(List.of(nfce.getNumero(), cartao.getCAut()), List.of(listado.getNumero(), listado.getCAut()));
        SwingUtilities.invokeAndWait(comprovante::dispose);
    }

    /**
     * A sale paid by credit card through POS Controle: the charge, made under the sale's NFC-e number, reaches the
     * stand-in and is paid; the NFC-e is authorised with that payment.
     */
    @Test
    void nfcePagaPeloPosControle() throws Exception {
        Empresa empresa = FrmPrincipal.getEmpresaAtual();
        empresa.setPosControleApiUsername("12345678000199");
        empresa.setPosControleApiPassword("segredo");
        empresa.setPosControleApiSubscriptionKey("chave");
        FrmCadNFCeVenda venda = abrirPagamento();
        receber(venda, cartao("FISCAL CREDITO POS", false), "9,75");
        Doc nfce = finalizar(venda);

        assertEquals(PosControleStandIn.PAGA, StandIns.posControle().getCobrancas().get(nfce.getNumero()).getStatus());
        Doc gravada = docController.find(nfce, DocUtil.TipoConsulta.COMPLETA);
        assertEquals(DocUtil.Situacao.NFCE_APROVADA, gravada.getSituacao(), FiscalAmbiente.MENSAGENS.toString());
        assertTrue(gravada.getPagamentos().get(0).isTransacaoPosControle());
    }

    /**
     * The first cash sale with no register open asks to open it (FrmCaixaAbertura, as Contas a Receber does); once it
     * is opened the sale is saved and authorised. The quick sale (F10) likewise: Gravar asks for it, then saves.
     */
    @Test
    void primeiraVendaSemCaixaAbertoAbreOCaixa() throws Exception {
        CaixaController caixa = new CaixaController();
        // Closes the open register with a zero balance so finalizing the sale must ask for
        // FrmCaixaAbertura.
        caixa.encerrarCaixaHistorico(caixa.getCaixaHistorico(), BigDecimal.ZERO);
        FrmCadNFCeVenda venda = abrirPagamento();
        receber(venda, FiscalAmbiente.dinheiro, "20,00");
        // Queued rather than run through finalizar, because abrirCaixa has to answer the register
        // dialog before the worker can finish.
        SwingUtilities.invokeLater(venda::finalizarNFCe);
        abrirCaixa();
        Doc nfce = finalizada(venda);

        assertTrue(caixa.isCaixaAberto());
        assertEquals(DocUtil.Situacao.NFCE_APROVADA, docController.find(nfce, DocUtil.TipoConsulta.COMPLETA).getSituacao(), FiscalAmbiente.MENSAGENS.toString());

        // Closed again so the quick sale below also meets a closed register.
        caixa.encerrarCaixaHistorico(caixa.getCaixaHistorico(), BigDecimal.ZERO);
        doisItens();
        SwingUtilities.invokeLater(() -> FrmCadNFCe.getInstancia().finalizaPDVF10());
        FrmCadNFCeVendaRapida rapida = janela(FrmCadNFCeVendaRapida.class);
        // Queued because the click leads to FrmCaixaAbertura, which this thread must answer next.
        SwingUtilities.invokeLater(NfeJobTest.botao(rapida, "Gravar (F2)")::doClick);
        try {
            abrirCaixa();
            // The quick sale window closing is taken as the sign that the save finished.
            NfeJobTest.esperar(() -> !rapida.isDisplayable(), 20);
        } finally {
            SwingUtilities.invokeAndWait(rapida::dispose);
        }
        // Exactly one payment, the cash entry, must be stored with the quick sale's document, so
        // the open-register detour does not save it twice.
        assertEquals(1, docController.find((Doc) campo(rapida, "doc"), DocUtil.TipoConsulta.COMPLETA).getPagamentos().size());
    }

    /**
     * The quick sale (F10) of two items in cash, "Enviar (F12)" with the register closed: it asks to open it, then the
     * NFC-e is saved with its cash entry and authorised, and the counter is cleared for the next sale.
     */
    @Test
    void vendaRapidaEnviadaEAutorizada() throws Exception {
        CaixaController caixa = new CaixaController();
        // With the register closed, "Enviar (F12)" must route through FrmCaixaAbertura before
        // sending.
        caixa.encerrarCaixaHistorico(caixa.getCaixaHistorico(), BigDecimal.ZERO);
        doisItens();
        SwingUtilities.invokeLater(() -> FrmCadNFCe.getInstancia().finalizaPDVF10());
        FrmCadNFCeVendaRapida rapida = janela(FrmCadNFCeVendaRapida.class);
        // Read before the send so the document's number is still known after the window closes.
        Doc nfce = (Doc) campo(rapida, "doc");
        SwingUtilities.invokeLater(NfeJobTest.botao(rapida, "Enviar (F12)")::doClick);
        abrirCaixa();
        NfeJobTest.esperar(() -> !rapida.isDisplayable(), 60);

        assertEquals(DocUtil.Situacao.NFCE_APROVADA, naLista(nfce, DocUtil.Situacao.NFCE_APROVADA), FiscalAmbiente.MENSAGENS.toString());
        String hoje = LocalDate.now().toString();
        // Today's register movements must include an NFCE entry with this sale's number, which is
        // the cash entry of the quick sale.
        assertTrue(caixa.getCaixa(caixa.getCaixaHistorico().getId(), hoje, hoje).stream().anyMatch(c -> c.getTipoDoc() == DocUtil.TipoDoc.NFCE && c.getNumero() == nfce.getNumero()));
        // An empty counter table shows the counter was reset for the next sale.
        assertEquals(0, FrmCadNFCe.jTable.getRowCount());
    }

    /** FrmCaixaAbertura, once it shows, answered as a user does: the opening balance, "Abrir caixa". */
    private static void abrirCaixa() throws Exception {
        // Needs a register dialog that is showing or about to show. janela waits for it.
        FrmCaixaAbertura abertura = janela(FrmCaixaAbertura.class);
        // Queued so the "Abrir caixa" click, which may close a modal dialog and resume the waiting
        // sale, never blocks the test thread.
        SwingUtilities.invokeLater(() -> {
            try {
                ((JTextField) campo(abertura, "jtfValor")).setText("50,00");
                ((AbstractButton) campo(abertura, "buttonAbrirCaixa1")).doClick();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * The counter's quick menu opened from its button on Vendas › Emissão de NFC-e: Status Serviço shows the SEFAZ
     * stand-in in operation; Ultimo cupom prints the last NFC-e (with no printer here, the program's print message).
     */
    @Test
    void menuRapidoDoBalcao() throws Exception {
        // A completed sale first, so "Ultimo cupom" has a last NFC-e to print.
        venderNoBalcao();
        SwingUtilities.invokeLater(FrmPrincipal.jmiEmissaoNFCe::doClick);
        FrmCadNFCe balcao = janela(FrmCadNFCe.class);
        try {
            AbstractButton gatilho = NfeJobTest.botao(balcao, "Menu");
            // The quick menu opens on a mouse press, so a MOUSE_PRESSED event is dispatched to the
            // "Menu" button instead of calling doClick.
            SwingUtilities.invokeAndWait(() -> gatilho.dispatchEvent(new MouseEvent(gatilho, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
            assertTrue(Menu.jbStatusServico.isShowing());

            SwingUtilities.invokeLater(Menu.jbStatusServico::doClick);
            StatusServicoCertificado status = janela(StatusServicoCertificado.class);
            NfeJobTest.esperar(((JPanel) campo(status, "jpSucesso"))::isShowing, 30);

            // Cleared so the print message waited for below can only come from "Ultimo cupom".
            FiscalAmbiente.MENSAGENS.clear();
            // The status window must close by itself before the next menu item is used.
            NfeJobTest.esperar(() -> !status.isDisplayable(), 10);
            SwingUtilities.invokeLater(Menu.jbUltimoCupom::doClick);
            NfeJobTest.esperar(() -> FiscalAmbiente.mensagemContem("Problemas ao imprimir documento"), 20);
        } finally {
            // The counter window is disposed even if a step fails, so later tests start from a
            // fresh one.
            SwingUtilities.invokeAndWait(balcao::dispose);
        }
    }

    /**
     * An NFC-e saved at the counter but never sent, as a failed sale leaves it, is voided from the NFC-e list.
     */
    @Test
    void nfceInutilizadaPelaLista() throws Exception {
        // A one-element array carries the document out of the event-thread lambda.
        Doc[] nfce = new Doc[1];
        doisItens();
        SwingUtilities.invokeAndWait(() -> {
            FrmCadNFCe balcao = FrmCadNFCe.getInstancia();
            nfce[0] = balcao.getNFCe();
            // gravarNFCe saves the NFC-e without sending it, which leaves the state of a sale that
            // failed after saving.
            assertTrue(balcao.gravarNFCe(nfce[0]));
            balcao.reinicializaVenda();
        });
        int antes = StandIns.sefaz().getInutilizacoes().size();

        FiscalAmbiente.MENSAGENS.clear();
        SwingUtilities.invokeAndWait(() -> FrmPrincipal.carregarTela(false, true, FrmNFCe.getInstancia()));
        // Voids the range from this NFC-e's number to the same number, so exactly one number is
        // voided.
        NfeJobTest.inutilizarPelaLista(FrmNFCe.getInstancia(), nfce[0].getNumero(), nfce[0].getNumero());
        NfeJobTest.esperar(() -> FiscalAmbiente.mensagemContem("Status: 102"), 30);
        assertEquals(antes + 1, StandIns.sefaz().getInutilizacoes().size());
        assertEquals(DocUtil.Situacao.NFCE_INUTILIZADA, naLista(nfce[0], DocUtil.Situacao.NFCE_INUTILIZADA));
    }

    /** The situation FrmNFCe, the list of NFC-e issued, shows for the document once it has reloaded. */
    @SuppressWarnings("unchecked")
    private DocUtil.Situacao naLista(Doc doc, DocUtil.Situacao esperada) throws Exception {
        FrmNFCe lista = FrmNFCe.getInstancia();
        // Reloads the list on the event thread before polling its model.
        SwingUtilities.invokeAndWait(lista::carregarTabela);
        // getDeclaredField sees only fields declared on the named class, so the lookup goes to
        // FrmNFe and the field is then read from the FrmNFCe instance.
        Field modelo = FrmNFe.class.getDeclaredField("tableModelDoc");
        modelo.setAccessible(true);
        DocUtil.Situacao situacao = null;
        // Polls every 100 ms, up to 100 times, until the expected situation appears. It returns
        // the last situation seen, or null if the number is not listed, so the caller's
        // assertEquals reports what was actually shown.
        for (int i = 0; i < 100 && situacao != esperada; i++) {
            Thread.sleep(100);
            List<Doc> docs = ((ObjectTableModel<Doc>) modelo.get(lista)).getData();
            situacao = docs.stream().filter(d -> d.getNumero() == doc.getNumero()).findFirst().map(Doc::getSituacao).orElse(null);
        }
        return situacao;
    }

    /** Three monthly parcels from the 31st of January: the last day of February, then the 31st of March. */
    @Test
    @SuppressWarnings("unchecked")
    void parcelasMensaisVoltamAoDiaDoVencimento() throws Exception {
        // A "Financeiro" form is used because it goes through instalments rather than a cash
        // entry.
        FormaPagamento forma = new FormaPagamento();
        forma.setNome("FISCAL BOLETO");
        forma.setTpLanc("Financeiro");
        forma.setTpPag("15");
        forma.setTipoPagamentoValnodorPay(TipoPagamentoValnodorPayEnum.values()[0]);
        new FormaPagamentoController().save(forma);
        FormaPagamento boleto = new FormaPagamentoController().getAll().stream().filter(f -> "FISCAL BOLETO".equals(f.getNome())).findFirst().orElseThrow();
        // A 31 January in a future year, so every instalment falls in the future.
        LocalDate base = LocalDate.of(LocalDate.now().getYear() + 1, 1, 31);
        FrmCadNFCeVenda venda = abrirPagamento();
        Object[] datas = {null};
        SwingUtilities.invokeAndWait(() -> {
            try {
                NfeJobTest.chamar(venda, "setFormaPagamentoSelecionada", boleto);
                ((JTextField) campo(venda, "jtfVlrReceber")).setText("9,75");
                NfeJobTest.chamar(venda, "receberPagamento");
                ((EDatePicker) campo(venda, "dpLancamento")).setDate(base);
                ((JTextField) campo(venda, "jtfNParcela")).setText("3");
                // receberParcelas splits the amount received into the number of instalments typed,
                // starting at the chosen date.
                NfeJobTest.chamar(venda, "receberParcelas");
                datas[0] = ((ObjectTableModel<Pagamento>) campo(venda, "tableModelPagamento")).getData().stream().map(Pagamento::getDataLanc).collect(Collectors.toList());
                // The dialog is disposed inside the same event-thread task, since the sale is
                // never finished.
                venda.dispose();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Each date is taken from the base date, not from the previous instalment. From 31 January
        // this gives the last day of February, then 31 March rather than the 28th or 29th.
        assertEquals(List.of(base, base.plusMonths(1), base.plusMonths(2)), datas[0]);
    }

    /** F11 (FrmCadNFCeFatura) paid all in cash, "Enviar (F12)" pressed twice: the NFC-e is saved à vista once, authorised, and the dialog closes. */
    @Test
    void faturaPagaEmDinheiroFicaAVista() throws Exception {
        doisItens();
        SwingUtilities.invokeLater(() -> FrmCadNFCe.getInstancia().finalizaPDVF11());
        NfeJobTest.esperar(() -> FrmCadNFCeFatura.getInstancia() != null && FrmCadNFCeFatura.getInstancia().isShowing(), 10);
        FrmCadNFCeFatura fatura = FrmCadNFCeFatura.getInstancia();
        Doc doc = (Doc) campo(fatura, "doc");
        int enviadas = StandIns.sefaz().getDocumentos().size();
        // All clicks run in one event-thread task. The second "Finalizar" runs right after the
        // first and must not save or send a second NFC-e.
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JComboBox<?>) campo(fatura, "jcbFormaPag")).setSelectedItem(FiscalAmbiente.dinheiro);
                ((JTextField) campo(fatura, "jtfVlrParcela")).setText("20,00");
                ((AbstractButton) campo(fatura, "jbCalcular_Caixa")).doClick();
                ((AbstractButton) campo(fatura, "jbFinalizar")).doClick();
                ((AbstractButton) campo(fatura, "jbFinalizar")).doClick();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        NfeJobTest.esperar(() -> !fatura.isDisplayable(), 60);
        Doc gravada = docController.find(doc, DocUtil.TipoConsulta.COMPLETA);
        assertEquals(DocUtil.Situacao.NFCE_APROVADA, gravada.getSituacao(), FiscalAmbiente.MENSAGENS.toString());
        assertEquals(1, gravada.getPagamentos().size());
        // Paid in full in cash, so the condition is stored as à vista even though it was entered
        // through the invoice window.
        assertEquals(DocUtil.CondPag.A_VISTA, gravada.getCondPag());
        assertEquals(enviadas + 1, StandIns.sefaz().getDocumentos().size());
    }

    @Test
    void nfceSemItensRecusada() throws Exception {
        FiscalAmbiente.MENSAGENS.clear();
        // reinicializaVenda leaves the counter with no items before F12 is pressed.
        SwingUtilities.invokeAndWait(() -> FrmCadNFCe.getInstancia().reinicializaVenda());
        SwingUtilities.invokeLater(() -> FrmCadNFCe.getInstancia().finalizaPDVF12());
        // Polls every 100 ms, up to 50 times, until any message is captured.
        for (int i = 0; i < 50 && FiscalAmbiente.MENSAGENS.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(FiscalAmbiente.mensagemContem("sem itens"), FiscalAmbiente.MENSAGENS.toString());
        // The payment dialog must not open for an empty sale.
        assertTrue(FrmCadNFCeVenda.getInstancia() == null || !FrmCadNFCeVenda.getInstancia().isShowing());
    }

    @Test
    void contingenciaReenviadaPeloJob() throws Exception {
        // The offline-contingency switch is a per-user property whose key includes the current
        // user's id.
        String chave = "valnodor.usuario." + FrmPrincipal.getUsuarioAtual().getId() + ".habilitaContingenciaOffline";
        ErpApplication.EProp.setProp(chave, "true");
        Doc nfce;
        try {
            nfce = venderNoBalcao();
        } finally {
            ErpApplication.EProp.setProp(chave, "false");
        }
        Doc emContingencia = docController.find(nfce, DocUtil.TipoConsulta.COMPLETA);
        assertEquals(DocUtil.Situacao.NFCE_CONTINGENCIA, emContingencia.getSituacao());
        assertEquals("9", emContingencia.getChave().substring(34, 35));
        assertFalse(StandIns.sefaz().getDocumentos().containsKey(emContingencia.getChave()));

        // The job runs directly on the test thread with a null context. Once it returns, the
        // document must have been resent and authorised.
        new JobVerificarContingencia().execute(null);
        Doc reenviada = docController.find(nfce, DocUtil.TipoConsulta.COMPLETA);
        assertEquals(DocUtil.Situacao.NFCE_APROVADA, reenviada.getSituacao());
        assertEquals("100", StandIns.sefaz().getDocumentos().get(reenviada.getChave()).getCStat());
    }
}
