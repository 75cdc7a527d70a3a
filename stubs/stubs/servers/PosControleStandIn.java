// Stand-in for the POS Controle smart-TEF API (poscontrole.api.url), written from the callers
// integracao/poscontrole/PosControleFeign, PosControleService, PosControleErrorDecoder, dto/poscontrole/* and
// view/venda/nfce/FrmCadNFCeVenda. It keeps each charge it is sent and answers its status from them.
package stubs.servers;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * POST /v2/auth/token (form username, password) answers a signed JWT valid for 60 minutes; the smart-TEF calls
 * need it as "Authorization: Bearer". POST /v3/smart-tef/newItem with action "" creates a charge (comandaStatus
 * 10, waiting at the POS) and with action "delete" removes a charge not yet paid; POST /v3/smart-tef/get-status
 * answers the charge: the POS pays a waiting charge when its status is next asked (comandaStatus 21 with the
 * card payment). Response codes as the callers read them: 200, 401.05 (charge not found on status), 401.14
 * (charge not found on delete), 401.23 (charge already sent).
 */
public class PosControleStandIn extends ServidorStandIn {

    public static final String AGUARDANDO = "10";
    public static final String PAGA = "21";
    public static final String EXCLUIDA = "99";

    private static final DateTimeFormatter DATA_HORA_TEF = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private final Map<Integer, Cobranca> cobrancas = new ConcurrentHashMap<>();
    private final byte[] segredo = new byte[32];
    private final SecureRandom aleatorio = new SecureRandom();
    private final AtomicLong nsu = new AtomicLong(100000);

    public PosControleStandIn(int porta, Path pasta) {
        super(porta, pasta);
    }

    /**
     * The token signing key is kept in the folder, so tokens the program cached stay valid across restarts.
     */
    @Override
    public void iniciar() throws IOException {
        java.nio.file.Files.createDirectories(pasta);
        Path arquivo = pasta.resolve("segredo-jwt.bin");
        if (java.nio.file.Files.isRegularFile(arquivo) && java.nio.file.Files.size(arquivo) == segredo.length) {
            System.arraycopy(java.nio.file.Files.readAllBytes(arquivo), 0, segredo, 0, segredo.length);
        } else {
            aleatorio.nextBytes(segredo);
            java.nio.file.Files.write(arquivo, segredo);
        }
        super.iniciar();
    }

    /**
     * One charge as sent by newItem, with its status and the payments made at the POS.
     */
    public static class Cobranca {
        private final int idCobranca;
        private final String cnpj;
        private final JsonNode pedido;
        private volatile String status = AGUARDANDO;
        private final List<Map<String, Object>> pagamentos = new ArrayList<>();

        Cobranca(int idCobranca, String cnpj, JsonNode pedido) {
            this.idCobranca = idCobranca;
            this.cnpj = cnpj;
            this.pedido = pedido;
        }

        public int getIdCobranca() {
            return idCobranca;
        }

        public JsonNode getPedido() {
            return pedido;
        }

        public String getStatus() {
            return status;
        }

        public List<Map<String, Object>> getPagamentos() {
            return Collections.unmodifiableList(pagamentos);
        }
    }

    public Map<Integer, Cobranca> getCobrancas() {
        return Collections.unmodifiableMap(cobrancas);
    }

    @Override
    protected void registrar(HttpServer servidor) {
        servidor.createContext("/v2/auth/token", seguro(this::token));
        servidor.createContext("/v3/smart-tef/newItem", seguro(this::novoItem));
        servidor.createContext("/v3/smart-tef/get-status", seguro(this::status));
        servidor.createContext("/", seguro(troca -> responderJson(troca, 404, mensagem("Resource not found"))));
    }

    private void token(HttpExchange troca) throws Exception {
        Map<String, String> form = formulario(new String(lerCorpo(troca), StandardCharsets.UTF_8));
        String usuario = form.getOrDefault("username", "").trim();
        if (usuario.isEmpty() || form.getOrDefault("password", "").isEmpty()) {
            responderJson(troca, 401, mensagem("Usuário e/ou senha inválidos"));
            return;
        }
        long agora = Instant.now().getEpochSecond();
        Map<String, Object> dados = new LinkedHashMap<>();
        dados.put("sub", usuario);
        dados.put("iat", agora);
        dados.put("exp", agora + 3600);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String conteudo = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(JSON.writeValueAsBytes(dados));
        responderJson(troca, 200, Map.of("jwt", conteudo + "." + b64.encodeToString(assinar(conteudo))));
    }

    private byte[] assinar(String conteudo) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(segredo, "HmacSHA256"));
        return mac.doFinal(conteudo.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The user (CNPJ) of a valid, unexpired bearer token; null when the token is missing or invalid.
     */
    private String usuario(HttpExchange troca) throws Exception {
        String cabecalho = troca.getRequestHeaders().getFirst("Authorization");
        if (cabecalho == null || !cabecalho.startsWith("Bearer ")) {
            return null;
        }
        String[] partes = cabecalho.substring(7).trim().split("\\.");
        if (partes.length != 3) {
            return null;
        }
        byte[] assinatura;
        try {
            assinatura = Base64.getUrlDecoder().decode(partes[2]);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (!MessageDigest.isEqual(assinatura, assinar(partes[0] + "." + partes[1]))) {
            return null;
        }
        JsonNode dados = JSON.readTree(Base64.getUrlDecoder().decode(partes[1]));
        return dados.path("exp").asLong() > Instant.now().getEpochSecond() ? dados.path("sub").asText() : null;
    }

    private void novoItem(HttpExchange troca) throws Exception {
        String usuario = usuario(troca);
        if (usuario == null) {
            responderJson(troca, 401, mensagem("Token inválido ou expirado"));
            return;
        }
        JsonNode pedido = JSON.readTree(lerCorpo(troca));
        int id = pedido.path("IDCobranca").asInt(0);
        boolean excluir = "delete".equalsIgnoreCase(pedido.path("action").asText(""));
        Cobranca existente = cobrancas.get(id);
        if (excluir) {
            if (existente == null || EXCLUIDA.equals(existente.status)) {
                responderJson(troca, 200, resposta("401.14", "Cobrança " + id + " não encontrada", null));
            } else if (PAGA.equals(existente.status)) {
                responderJson(troca, 200, resposta("400", "Cobrança " + id + " já paga não pode ser excluída", existente));
            } else {
                existente.status = EXCLUIDA;
                guardar(existente);
                responderJson(troca, 200, resposta("200", "Cobrança excluída", existente));
            }
            return;
        }
        if (id <= 0 || pedido.path("Amount").asDouble(0) <= 0) {
            responderJson(troca, 200, resposta("400", "IDCobranca e Amount devem ser maiores que zero", null));
            return;
        }
        if (existente != null && !EXCLUIDA.equals(existente.status)) {
            responderJson(troca, 200, resposta("401.23", "Cobrança " + id + " já enviada ao POS", existente));
            return;
        }
        Cobranca nova = new Cobranca(id, usuario, pedido);
        cobrancas.put(id, nova);
        guardar(nova);
        responderJson(troca, 200, resposta("200", "Cobrança enviada ao POS", nova));
    }

    private void status(HttpExchange troca) throws Exception {
        if (usuario(troca) == null) {
            responderJson(troca, 401, mensagem("Token inválido ou expirado"));
            return;
        }
        int id = JSON.readTree(lerCorpo(troca)).path("IDCobranca").asInt(0);
        Cobranca cobranca = cobrancas.get(id);
        if (cobranca == null || EXCLUIDA.equals(cobranca.status)) {
            responderJson(troca, 200, resposta("401.05", "Cobrança " + id + " não encontrada", null));
            return;
        }
        synchronized (cobranca) {
            // In this stub a waiting charge is paid the first time its status is asked. A real
            // smart-TEF charge stays at comandaStatus 10 across status queries until the customer
            // actually pays at the POS terminal.
            if (AGUARDANDO.equals(cobranca.status)) {
                pagar(cobranca);
            }
        }
        Map<String, Object> resposta = resposta("200", "Consulta realizada", cobranca);
        @SuppressWarnings("unchecked")
        Map<String, Object> dados = (Map<String, Object>) resposta.get("data");
        // get-status carries the payments as one JSON string (PaymentResponseRaw).
        dados.put("Pagamentos", JSON.writeValueAsString(cobranca.pagamentos));
        dados.remove("Pedidos");
        responderJson(troca, 200, resposta);
    }

    /**
     * The customer pays the whole amount at the POS with the card type asked for (IDPagamento 1 debit, 2 credit;
     * blank leaves the choice to the customer, who pays by debit).
     */
    private void pagar(Cobranca cobranca) throws IOException {
        JsonNode pedido = cobranca.pedido;
        boolean credito = "2".equals(pedido.path("IDPagamento").asText(""));
        String parcelas = pedido.path("QTParcelas").asText("");
        long numero = nsu.incrementAndGet();
        Map<String, Object> pagamento = new LinkedHashMap<>();
        pagamento.put("NameBase", credito ? "CREDITO" : "DEBITO");
        pagamento.put("Name", credito ? "Cartão de Crédito" : "Cartão de Débito");
        pagamento.put("TEFType", credito ? "02" : "01");
        // The acquirer and card brand are fixed here (REDE, VISA), and the authorisation code is
        // random. A real payment reports the network and card the customer actually used.
        pagamento.put("TEFRede", "00125");
        pagamento.put("TEFCartao", "01");
        pagamento.put("TEFRedeStr", "REDE");
        pagamento.put("TEFCartaoStr", "VISA");
        pagamento.put("TEFParcelas", credito && !parcelas.isBlank() ? parcelas : "1");
        pagamento.put("TEFDataHora", DATA_HORA_TEF.format(LocalDateTime.now()));
        pagamento.put("TEFAutorizacao", String.format("%06d", aleatorio.nextInt(1_000_000)));
        pagamento.put("TEFNSUSitef", String.format("%09d", numero));
        pagamento.put("TEFNSUHost", String.format("%012d", numero));
        pagamento.put("PaidAmount", pedido.path("Amount").asDouble());
        cobranca.pagamentos.add(pagamento);
        cobranca.status = PAGA;
        guardar(cobranca);
    }

    private Map<String, Object> resposta(String codigo, String mensagem, Cobranca cobranca) {
        Map<String, Object> resposta = new LinkedHashMap<>();
        resposta.put("responseCode", codigo);
        if (!"401.05".equals(codigo)) {
            Map<String, Object> dados = new LinkedHashMap<>();
            dados.put("Cnpj", cobranca == null ? null : cobranca.cnpj);
            dados.put("IDCobranca", cobranca == null ? null : String.valueOf(cobranca.idCobranca));
            dados.put("comandaStatus", cobranca == null ? null : cobranca.status);
            dados.put("Pagamentos", cobranca == null ? List.of() : new ArrayList<>(cobranca.pagamentos));
            dados.put("Pedidos", List.of());
            resposta.put("data", dados);
        }
        resposta.put("msg", mensagem);
        return resposta;
    }

    private void guardar(Cobranca cobranca) throws IOException {
        Map<String, Object> registro = new LinkedHashMap<>();
        registro.put("cnpj", cobranca.cnpj);
        registro.put("status", cobranca.status);
        registro.put("pedido", cobranca.pedido);
        registro.put("pagamentos", cobranca.pagamentos);
        gravar("cobrancas", cobranca.idCobranca + ".json", JSON.writerWithDefaultPrettyPrinter().writeValueAsBytes(registro));
    }
}
