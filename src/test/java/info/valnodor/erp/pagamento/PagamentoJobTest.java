/*
 * Exercises card payments end to end. TEF dialogues run through TefService while an Operador
 * thread answers the prompt windows those dialogues open. Approved sales are stored as pending,
 * confirmed, then cancelled from the administrative menu. Charges go through PosControleService,
 * and the Pay REST endpoints are called through MockMvc. StandIns servers start before all tests
 * and stop after them, and each test has 120 seconds. Every test opens the main window as company
 * 1, user ADMIN. Document numbers are random, so stored rows from earlier runs rarely clash.
 */
package info.valnodor.erp.pagamento;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.com.swconsultoria.clisitef.enums.Funcoes;
import br.com.swconsultoria.clisitef.exception.TefException;
import info.valnodor.erp.ErpApplication;

import info.valnodor.erp.ErpTest;
import info.valnodor.erp.MainWindowLauncher;
import info.valnodor.erp.components.Mensagem;
import info.valnodor.erp.components.PegarInformacao;
import info.valnodor.erp.components.SelecionarInformacao;
import info.valnodor.erp.controller.NfceController;
import info.valnodor.erp.controller.PagamentoController;
import info.valnodor.erp.dto.poscontrole.PaymentRequest;
import info.valnodor.erp.dto.poscontrole.PaymentResponse;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Pagamento;
import info.valnodor.erp.entity.RecebimentoPay;
import info.valnodor.erp.enums.StatusRecebimentoPayEnum;
import info.valnodor.erp.enums.TipoPagamentoValnodorPayEnum;
import info.valnodor.erp.integracao.poscontrole.PosControleService;
import info.valnodor.erp.service.RecebimentoPayService;
import info.valnodor.erp.service.dfe.TefService;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JasperPrint;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import stubs.servers.StandIns;

/**
 * Card and POS payments: the TEF dialogue through TefService against the CliSiTef stand-in (its
 * prompts answered on the screens it opens, as the operator does), the pending-TEF confirmation
 * of AvisoTransacoesTef, the POS Controle smart-TEF charge as FrmCadNFCeVenda makes it, and the
 * Pay API a smart-POS app polls.
 */
@Timeout(120)
public class PagamentoJobTest extends ErpTest {

    private static final String CARTAO_VISA = "4111111111111111";

    /**
     * The web application context that MockMvc is built from, so the Pay endpoints are called
     * without a running HTTP server.
     */
    @Autowired
    WebApplicationContext contexto;

    @Autowired
    RecebimentoPayService recebimentoPayService;

    @Autowired
    PosControleService posControleService;

    @BeforeAll
    static void abrir() throws Exception {
        StandIns.start();
    }

    @AfterAll
    static void fechar() {
        StandIns.stop();
    }

    /**
     * Gives a number from 900000 to 989999.
     */
    private static int numeroUnico() {
        return 900000 + ThreadLocalRandom.current().nextInt(90000);
    }

    /** A card payment of an NFC-e as FrmCadNFCeVenda.getRecebimento builds it. */
    private static Pagamento pagamentoCartao(int numero, String tpPag, String valor) {
        Pagamento p = new Pagamento();
        p.setTipoDoc(DocUtil.TipoDoc.NFCE);
        p.setNumero(numero);
        p.setSerie("1");
        p.setParcela(1);
        p.setIdFormaPag(1L);
        p.setNomeFormaPag("CARTAO TESTE");
        p.setTpPag(tpPag);
        p.setTipo("Cartao");
        p.setValor(new BigDecimal(valor));
        p.setVlrTroco(BigDecimal.ZERO);
        p.setDataEmissao(LocalDate.now());
        p.setHoraEmissao(LocalTime.now());
        p.setDataLanc(LocalDate.now());
        p.setTpIntegra("1");
        return p;
    }

    /**
     * Wraps the payment in an NFC-e Doc with the same number and series, for customer 1.
     * savePagamentos stores it where getPagamentosPendentesTef later finds it.
     */
    private static void gravar(Pagamento pagamento) {
        Doc doc = new Doc();
        doc.setTipoDoc(DocUtil.TipoDoc.NFCE);
        doc.setNumero(pagamento.getNumero());
        doc.setSerie(pagamento.getSerie());
        doc.setIdCliForn(1L);
        doc.setPagamentos(List.of(pagamento));
        new NfceController().savePagamentos(doc);
    }

    /**
     * Answers the TEF screens (SelecionarInformacao, PegarInformacao, Mensagem) from another thread
     * while TefService waits on them: each prompt goes to the function, which returns the text to
     * type (or the menu entry), null to press Cancelar. Titles of the prompts are recorded.
     */
    public static final class Operador extends Thread {
        public final List<String> prompts = Collections.synchronizedList(new ArrayList<>());
        final List<String> avisos = Collections.synchronizedList(new ArrayList<>());
        private final Function<String, String> respostas;
        /**
         * volatile, because parar is called from the test thread while run reads the flag on this
         * thread.
         */
        private volatile boolean ativo = true;

        public Operador(Function<String, String> respostas) {
            this.respostas = respostas;
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            // Each pass scans the windows on the event thread through invokeAndWait, so components
            // are read and clicked on the Swing thread. Any exception, including an interrupt,
            // ends the thread quietly, and prompts shown after that stay unanswered until the test
            // timeout.
            while (ativo) {
                try {
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows()) {
                            if (w.isShowing() && (w instanceof PegarInformacao || w instanceof SelecionarInformacao || w instanceof Mensagem)) {
                                responder(w);
                            } else if (w.isShowing() && (w.getClass() == JDialog.class || w instanceof DialogException)) {
                                // a notice (Notificacao, error dialog): noted and closed
                                avisos.add(ErpUtil.findComponents((Container) w, JTextArea.class).stream().map(JTextArea::getText).reduce("", String::concat));
                                w.dispose();
                            }
                        }
                    });
                    // 150 ms between scans.
                    Thread.sleep(150);
                } catch (Exception e) {
                    return;
                }
            }
        }

        /**
         * The title joins the non-blank labels and then the list entries, each preceded by " | ".
         * For example, label "Forma" and entry "1 - À vista" give " | Forma | 1 - À vista". A
         * Mensagem is always confirmed without asking respostas, and a null answer presses
         * Cancelar.
         */
        private void responder(Window w) {
            List<JLabel> rotulos = ErpUtil.findComponents((Container) w, JLabel.class);
            String titulo = rotulos.stream().map(JLabel::getText).filter(t -> t != null && !t.isBlank()).reduce("", (a, b) -> a + " | " + b);
            for (JList<?> lista : ErpUtil.findComponents((Container) w, JList.class)) {
                for (int i = 0; i < lista.getModel().getSize(); i++) {
                    titulo += " | " + lista.getModel().getElementAt(i);
                }
            }
            prompts.add(titulo);
            if (w instanceof Mensagem) {
                clicar(w, "Sim (Enter)", "Ok (Enter)");
                return;
            }
            String resposta = respostas.apply(titulo);
            if (resposta == null) {
                clicar(w, "Cancelar (F4)");
                return;
            }
            if (w instanceof SelecionarInformacao) {
                JList<?> lista = ErpUtil.findComponents((Container) w, JList.class).get(0);
                for (int i = 0; i < lista.getModel().getSize(); i++) {
                    // Selects each entry that begins with the answer, so with several matches the
                    // last one stays selected. If none match, nothing is selected, and Confirmar
                    // is still pressed.
                    if (lista.getModel().getElementAt(i).toString().startsWith(resposta)) {
                        lista.setSelectedIndex(i);
                    }
                }
            } else {
                // The answer goes into every showing text field except password fields.
                for (JTextField campo : ErpUtil.findComponents((Container) w, JTextField.class)) {
                    if (campo.isShowing() && !(campo instanceof JPasswordField)) {
                        campo.setText(resposta);
                    }
                }
            }
            clicar(w, "Confirmar (F12)");
        }

        /**
         * Clicks the first showing button, in component order, whose text equals any of the given
         * texts. It does nothing when none match.
         */
        private static void clicar(Window w, String... textos) {
            for (AbstractButton b : ErpUtil.findComponents((Container) w, AbstractButton.class)) {
                for (String t : textos) {
                    if (t.equals(b.getText()) && b.isShowing()) {
                        b.doClick();
                        return;
                    }
                }
            }
        }

        public void parar() {
            ativo = false;
        }
    }

    /**
     * The operator's answers on the stand-in: a cash credit sale with a typed Visa card, and the
     * cancellation (TEF - Administrativo) of the sale by its value, date and NSU.
     */
    public static String operador(String prompt, Pagamento venda) {
        if (prompt.contains("À vista")) {
            return "1";
        }
        if (prompt.contains("número do cartão")) {
            return CARTAO_VISA;
        }
        if (prompt.contains("vencimento")) {
            return "12" + LocalDate.now().plusYears(2).format(DateTimeFormatter.ofPattern("yy"));
        }
        if (prompt.contains("segurança")) {
            return "123";
        }
        if (prompt.contains("Valor")) {
            return FormatterUtil.currency(venda.getValor());
        }
        if (prompt.contains("Data")) {
            return LocalDate.now().format(DateTimeFormatter.ofPattern("ddMMyyyy"));
        }
        return prompt.contains("NSU") ? venda.getNsuSitef() : null;
    }

    /**
     * Disposes every showing window except the main one, so prompts left open do not reach the
     * next test.
     */
    private static void fecharJanelasTef() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && !(w instanceof FrmPrincipal)) {
                    w.dispose();
                }
            }
        });
    }

    @Test
    void vendaTefAprovadaGravaPagamentoEFicaPendenteAteConfirmar() throws Exception {
        MainWindowLauncher.abrir(1, "ADMIN");
        Pagamento pagamento = pagamentoCartao(numeroUnico(), "03", "57.90");
        Operador operador = new Operador(p -> operador(p, pagamento));
        try {
            // inicializaTef returns only when the dialogue has ended, so the fields checked below
            // are already filled.
            TefService.inicializaTef(FrmPrincipal.getInstancia(), pagamento, Funcoes.CREDITO, null);
            assertTrue(operador.prompts.stream().anyMatch(p -> p.contains("número do cartão")), operador.prompts.toString());
            assertTrue(pagamento.isTransacaoTef());
            assertEquals(6, pagamento.getCAut().length());
            assertEquals("01", pagamento.getTBand());
            assertNotNull(pagamento.getNsuSitef());
            assertTrue(pagamento.getPrimeiraVia().contains("AUTORIZACAO: " + pagamento.getCAut()));
            assertTrue(pagamento.getPrimeiraVia().contains("VALOR: R$ 57,90"));
            // The first receipt copy must render as a report with at least one page.
            JasperPrint comprovante = JasperUtil.getTefComprovante("Comprovante SiTef - 1°", pagamento.getPrimeiraVia());
            assertFalse(comprovante.getPages().isEmpty());

            // the screen stores it at once; inside the sale it stays pending until the NFC-e is
            // authorised, and after login AvisoTransacoesTef lists it to be confirmed
            gravar(pagamento);
            // No notice may appear while saving the payment.
            assertTrue(operador.avisos.isEmpty(), operador.avisos.toString());
            PagamentoController pagamentoController = new PagamentoController();
            Pagamento pendente = pagamentoController.getPagamentosPendentesTef().stream()
                    .filter(p -> p.getNumero() == pagamento.getNumero()).findFirst().orElseThrow();
            assertEquals(pagamento.getCAut(), pendente.getCAut());
            assertEquals(pagamento.getNsuSitef(), pendente.getNsuSitef());
            // The client is configured before the pending transaction is finalised.
            // confirmarTransacoesTef then removes the payment from the pending list.
            TefService.iniciaConfiguracao();
            TefService.finalizaTransacaoTef(true, pendente.getDataEmissao(), pendente.getHoraEmissao());
            pagamentoController.confirmarTransacoesTef(pendente, true);
            assertFalse(pagamentoController.getPagamentosPendentesTef().stream().anyMatch(p -> p.getNumero() == pagamento.getNumero()));

            // the confirmed sale is cancelled from TEF - Administrativo by its value, date and NSU
            Pagamento admin = new Pagamento();
            admin.setDataEmissao(LocalDate.now());
            admin.setHoraEmissao(LocalTime.now());
            // The operator lambda still refers to the sale's payment, so the value, date and NSU
            // it types belong to the confirmed sale, not to admin.
            TefService.inicializaTef(FrmPrincipal.getInstancia(), admin, Funcoes.CANCELAMENTO, null);
            assertTrue(admin.isTransacaoTef(), operador.prompts.toString());
            assertTrue(admin.getPrimeiraVia().contains("TRANSACAO CANCELADA: NSU " + pagamento.getNsuSitef()));
        } finally {
            operador.parar();
            fecharJanelasTef();
        }
    }

    @Test
    void tefCanceladoPeloOperadorNaoGravaTransacao() throws Exception {
        MainWindowLauncher.abrir(1, "ADMIN");
        Pagamento pagamento = pagamentoCartao(numeroUnico(), "04", "10.00");
        Operador operador = new Operador(p -> null);
        try {
            // The operator cancels every prompt, including the card number prompt. The assertions
            // come after the finally block, so they run on a closed screen.
            TefService.inicializaTef(FrmPrincipal.getInstancia(), pagamento, Funcoes.DEBITTO, null);
        } finally {
            operador.parar();
            fecharJanelasTef();
        }
        assertTrue(operador.prompts.stream().anyMatch(p -> p.contains("número do cartão")), operador.prompts.toString());
        assertFalse(pagamento.isTransacaoTef());
        assertTrue(operador.avisos.contains("Operação cancelada pelo operador."), operador.avisos.toString());
        assertEquals(null, pagamento.getCAut());
        assertEquals(null, pagamento.getPrimeiraVia());
    }

    @Test
    void tefConfiguradoNoPagamentoSeguinteAUmaConfiguracaoQueFalhou() throws Exception {
        MainWindowLauncher.abrir(1, "ADMIN");
        // INICIALIZADO is reset by reflection so that TefService configures the client again, as
        // on a fresh start.
        Field inicializado = TefService.class.getDeclaredField("INICIALIZADO");
        inicializado.setAccessible(true);
        inicializado.set(null, false); // as when the program starts
        String loja = "valnodor.usuario." + FrmPrincipal.getUsuarioAtual().getId() + ".codigoLoja";
        // The store code is a per-user property. It is cleared in the finally block, so the next
        // configuration runs without the bad value.
        ErpApplication.EProp.setProp(loja, "123"); // a store code typed short
        try {
            assertThrows(TefException.class, TefService::iniciaConfiguracao);
        } finally {
            ErpApplication.EProp.prop().clearProperty(loja);
        }
        // corrected, the next payment configures the client and reaches the card prompt
        Pagamento pagamento = pagamentoCartao(numeroUnico(), "04", "10.00");
        Operador operador = new Operador(p -> null);
        try {
            // This call must configure the client again after the failure and reach the card
            // prompt, rather than stay in the failed state.
            TefService.inicializaTef(FrmPrincipal.getInstancia(), pagamento, Funcoes.DEBITTO, null);
        } finally {
            operador.parar();
            fecharJanelasTef();
        }
        assertTrue(operador.prompts.stream().anyMatch(p -> p.contains("número do cartão")), operador.prompts + " " + operador.avisos);
    }

    @Test
    void posControleCriaCobrancaEConsultaPagamento() throws Exception {
        MainWindowLauncher.abrir(1, "ADMIN");
        // The credentials go onto the company currently open, and validarToken must return a JWT
        // for them.
        Empresa empresa = FrmPrincipal.getEmpresaAtual();
        empresa.setPosControleApiUsername("12345678000199");
        empresa.setPosControleApiPassword("segredo");
        empresa.setPosControleApiSubscriptionKey("chave");
        assertNotNull(posControleService.validarToken().getJwt());

        Pagamento pagamento = pagamentoCartao(numeroUnico(), "03", "80.00");
        PaymentRequest pedido = pagamento.toPaymentRequest(2);
        // as processarPagamentoSmartPos: a charge not yet sent is not found, then it is created
        assertEquals("401.05", posControleService.smartTefGetStatus(pedido.getIDCobranca()).getResponseCode());
        assertEquals("200", posControleService.smartTefNewItem(pedido).getResponseCode());
        // Sending the same charge a second time must be refused with a different code from the
        // first, successful send.
        assertEquals("401.23", posControleService.smartTefNewItem(pedido).getResponseCode());

        PaymentResponse status = posControleService.smartTefGetStatus(pedido.getIDCobranca());
        assertEquals("200", status.getResponseCode());
        assertEquals("21", status.getData().getComandaStatus());
        assertEquals(1, status.getData().getPagamentos().size());
        Pagamento pago = status.getData().getPagamentos().get(0).toPagamento(pagamento);
        assertEquals("03", pago.getTpPag());
        // compareTo ignores scale, so 80.00 and 80 count as equal.
        assertEquals(0, new BigDecimal("80.00").compareTo(pago.getValor()));
        assertNotNull(pago.getCAut());
        assertNotNull(pago.getNsuHost());
        assertTrue(pago.getPrimeiraVia().contains(pago.getCAut()));
        // a paid charge is not deleted
        assertEquals("400", posControleService.smartTefDelItem(pedido).getResponseCode());
    }

    @Test
    void payApiListaPagaCancelaERecusa() throws Exception {
        MainWindowLauncher.abrir(1, "ADMIN");
        // MockMvc calls the controllers directly from the web context. The status endpoint must
        // report a non-empty versao.
        MockMvc mvc = MockMvcBuilders.webAppContextSetup(contexto).build();
        mvc.perform(get("/api/v1/status")).andExpect(status().isOk()).andExpect(jsonPath("$.versao").isNotEmpty());

        // Both receipts use the first constant of TipoPagamentoValnodorPayEnum. Once saved, both
        // must appear in the PENDENTE list.
        RecebimentoPay pagar = pagamentoCartao(numeroUnico(), "03", "35.00").toRecebimentoPay(TipoPagamentoValnodorPayEnum.values()[0], 1);
        RecebimentoPay cancelar = pagamentoCartao(numeroUnico(), "04", "12.00").toRecebimentoPay(TipoPagamentoValnodorPayEnum.values()[0], 1);
        recebimentoPayService.save(pagar);
        recebimentoPayService.save(cancelar);
        mvc.perform(get("/api/v1/venda").param("status", "PENDENTE"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$[*].id", hasItem(pagar.getId().intValue())))
                .andExpect(jsonPath("$[*].id", hasItem(cancelar.getId().intValue())));

        // Pays one receipt with card data and cancels the other, as a POS app does. The service
        // must then report one as paid and the other as cancelled.
        mvc.perform(patch("/api/v1/venda/pagar").contentType(MediaType.APPLICATION_JSON)
                .content("{\"recebimentoId\":" + pagar.getId() + ",\"tband\":\"02\",\"caut\":\"A1B2C3\",\"nsuHost\":\"778899\",\"valor\":35.00}"))
                .andExpect(status().isOk());
        mvc.perform(patch("/api/v1/venda/cancelar").contentType(MediaType.APPLICATION_JSON)
                .content("{\"recebimentoId\":" + cancelar.getId() + "}"))
                .andExpect(status().isOk());
        // the waiting sale (FrmCadNFCeVenda.processarPagamentoValnodorPay) sees the payment
        assertTrue(recebimentoPayService.isStatusPago(pagar.getId()));
        assertTrue(recebimentoPayService.isStatusCancelado(cancelar.getId()));
        // toPagamento must copy the authorisation code and brand sent in the pay request.
        Pagamento pago = recebimentoPayService.findById(pagar.getId()).toPagamento(pagamentoCartao(pagar.getNumero(), "03", "35.00"));
        assertEquals("A1B2C3", pago.getCAut());
        assertEquals("02", pago.getTBand());
        mvc.perform(get("/api/v1/venda").param("status", "PENDENTE"))
                .andExpect(jsonPath("$[*].id", not(hasItem(pagar.getId().intValue()))));

        // refusals: a paid receipt is neither cancelled nor paid again, a wrong manager password
        mvc.perform(patch("/api/v1/venda/cancelar").contentType(MediaType.APPLICATION_JSON).content("{\"recebimentoId\":" + pagar.getId() + "}"))
                .andExpect(status().isBadRequest()).andExpect(jsonPath("$.uriRequest").value("/api/v1/venda/cancelar"));
        mvc.perform(patch("/api/v1/venda/pagar").contentType(MediaType.APPLICATION_JSON).content("{\"recebimentoId\":" + cancelar.getId() + "}"))
                .andExpect(status().isBadRequest()).andExpect(jsonPath("$.status").value(400));
        mvc.perform(post("/api/v1/venda/liberacao-gerente").contentType(MediaType.APPLICATION_JSON).content("{\"senha\":\"nao-e-a-senha\"}"))
                .andExpect(status().isBadRequest()).andExpect(jsonPath("$.message").value("Senha de gerente inválida"));
        assertEquals(StatusRecebimentoPayEnum.PAGO, recebimentoPayService.findById(pagar.getId()).getStatus());
    }
}
