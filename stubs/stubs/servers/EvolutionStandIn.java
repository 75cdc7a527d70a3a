// Stand-in for the Evolution API (WhatsApp gateway, evolution.api.base-url), written from the callers
// integracao/evolution/api/EvolutionApiInstance, EvolutionApiMessage, EvolutionApiService and their DTOs.
// It keeps the instances it is asked to create and the messages it is asked to send.
package stubs.servers;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Instances: POST /instance/create, GET /instance/fetchInstances, GET /instance/connect/{i} (QR code text and
 * pairing code; the instance goes to "connecting"), GET /instance/connectionState/{i} (a connecting instance is
 * paired on the next state query and becomes "open"), POST /instance/restart/{i}, DELETE /instance/logout/{i}
 * ("close"), DELETE /instance/delete/{i}. Messages: POST /message/&lt;tipo&gt;/{i}, accepted only from an "open"
 * instance, kept in {@link #getMensagens()} and under mensagens/ (media sent as Base64 is written as a file).
 */
public class EvolutionStandIn extends ServidorStandIn {

    private static final DateTimeFormatter FORMATO_DATA = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSX")
            .withZone(ZoneOffset.UTC);

    private final Map<String, Instancia> instancias = new ConcurrentHashMap<>();
    private final List<Mensagem> mensagens = new CopyOnWriteArrayList<>();
    private final SecureRandom aleatorio = new SecureRandom();

    public EvolutionStandIn(int porta, Path pasta) {
        super(porta, pasta);
    }

    /**
     * One WhatsApp instance.
     */
    public static class Instancia {
        private final String id = UUID.randomUUID().toString();
        private final String token = UUID.randomUUID().toString().toUpperCase();
        private final String nome;
        private final String numero;
        private final String integracao;
        private final Instant criado = Instant.now();
        private volatile Instant atualizado = criado;
        private volatile Instant desconectado;
        private volatile String estado = "close";
        private volatile String codigoQr;
        private volatile String codigoPareamento;
        private volatile int conexoes;

        Instancia(String nome, String numero, String integracao) {
            this.nome = nome;
            this.numero = numero;
            this.integracao = integracao;
        }

        public String getNome() {
            return nome;
        }

        public String getNumero() {
            return numero;
        }

        public String getEstado() {
            return estado;
        }

        public String getCodigoPareamento() {
            return codigoPareamento;
        }

        void mudar(String novoEstado) {
            if ("close".equals(novoEstado) && !"close".equals(estado)) {
                desconectado = Instant.now();
            }
            estado = novoEstado;
            atualizado = Instant.now();
        }
    }

    /**
     * One message as received: instance, type (sendText, sendMedia...), body and the media file, if any.
     */
    public static class Mensagem {
        private final String instancia;
        private final String tipo;
        private final JsonNode corpo;
        private final Path arquivo;
        private final String id;

        Mensagem(String instancia, String tipo, JsonNode corpo, Path arquivo, String id) {
            this.instancia = instancia;
            this.tipo = tipo;
            this.corpo = corpo;
            this.arquivo = arquivo;
            this.id = id;
        }

        public String getInstancia() {
            return instancia;
        }

        public String getTipo() {
            return tipo;
        }

        public JsonNode getCorpo() {
            return corpo;
        }

        public String getNumero() {
            return corpo.path("number").asText(null);
        }

        public Path getArquivo() {
            return arquivo;
        }

        public String getId() {
            return id;
        }
    }

    public Map<String, Instancia> getInstancias() {
        return Collections.unmodifiableMap(instancias);
    }

    public List<Mensagem> getMensagens() {
        return Collections.unmodifiableList(mensagens);
    }

    @Override
    protected void registrar(HttpServer servidor) {
        servidor.createContext("/instance", seguro(this::instancia));
        servidor.createContext("/message", seguro(this::mensagem));
        servidor.createContext("/", seguro(troca -> erro(troca, 404, "Not Found", "Cannot " + troca.getRequestMethod() + " "
                + troca.getRequestURI().getPath())));
    }

    private void instancia(HttpExchange troca) throws IOException {
        String[] partes = resto(troca).split("/", 2);
        String acao = partes[0];
        String nome = partes.length > 1 ? partes[1] : "";
        String metodo = troca.getRequestMethod();
        if ("POST".equals(metodo) && acao.equals("create")) {
            criar(troca);
            return;
        }
        if ("GET".equals(metodo) && acao.equals("fetchInstances")) {
            String filtro = formulario(troca.getRequestURI().getRawQuery()).get("instanceName");
            List<Map<String, Object>> lista = new ArrayList<>();
            instancias.values().stream()
                    .filter(i -> filtro == null || filtro.equals(i.nome))
                    .sorted((a, b) -> a.criado.compareTo(b.criado))
                    .forEach(i -> lista.add(descrever(i)));
            responderJson(troca, 200, lista);
            return;
        }
        Instancia instancia = instancias.get(nome);
        if (instancia == null) {
            erro(troca, 404, "Not Found", "The \"" + nome + "\" instance does not exist");
            return;
        }
        if ("GET".equals(metodo) && acao.equals("connect")) {
            responderJson(troca, 200, conectar(instancia));
        } else if ("GET".equals(metodo) && acao.equals("connectionState")) {
            // The real Evolution API keeps an instance "connecting" until a phone scans the QR
            // code or enters the pairing code. Here a connectionState query alone turns it "open",
            // so callers see the connection complete without any device.
            if ("connecting".equals(instancia.estado)) {
                // The stand-in has no phone: the pairing offered by connect completes when its state is asked.
                instancia.mudar("open");
            }
            responderJson(troca, 200, Map.of("instance", estado(instancia)));
        } else if (("POST".equals(metodo) || "PUT".equals(metodo)) && acao.equals("restart")) {
            // The real Evolution API restarts the instance's WhatsApp connection. Here a restart
            // only refreshes updatedAt and leaves the state unchanged.
            instancia.atualizado = Instant.now();
            responderJson(troca, 200, Map.of("instance", estado(instancia)));
        } else if ("DELETE".equals(metodo) && acao.equals("logout")) {
            if ("close".equals(instancia.estado)) {
                erro(troca, 400, "Bad Request", "The \"" + nome + "\" instance is not connected");
                return;
            }
            instancia.mudar("close");
            responderJson(troca, 200, sucesso("Instance logged out"));
        } else if ("DELETE".equals(metodo) && acao.equals("delete")) {
            instancias.remove(nome);
            responderJson(troca, 200, sucesso("Instance deleted"));
        } else {
            erro(troca, 404, "Not Found", "Cannot " + metodo + " " + troca.getRequestURI().getPath());
        }
    }

    private void criar(HttpExchange troca) throws IOException {
        JsonNode pedido = JSON.readTree(lerCorpo(troca));
        String nome = pedido.path("instanceName").asText("").trim();
        if (nome.isEmpty()) {
            erro(troca, 400, "Bad Request", "instanceName is required");
            return;
        }
        String numero = pedido.path("number").asText("").replaceAll("\\D", "");
        Instancia nova = new Instancia(nome, numero.isEmpty() ? null : numero, pedido.path("integration").asText("WHATSAPP-BAILEYS"));
        if (instancias.putIfAbsent(nome, nova) != null) {
            erro(troca, 403, "Forbidden", "This name \"" + nome + "\" is already in use.");
            return;
        }
        gravar("instancias", nome + ".json", JSON.writeValueAsBytes(pedido));
        Map<String, Object> dados = new LinkedHashMap<>();
        dados.put("instanceName", nome);
        dados.put("instanceId", nova.id);
        dados.put("integration", nova.integracao);
        Map<String, Object> resposta = new LinkedHashMap<>();
        resposta.put("instance", dados);
        resposta.put("hash", nova.token);
        if (pedido.path("qrcode").asBoolean(false)) {
            resposta.put("qrcode", conectar(nova));
        }
        dados.put("status", nova.estado);
        responderJson(troca, 201, resposta);
    }

    /**
     * Offers a new pairing: QR code text (Base64 segments, as WhatsApp Web's) and an 8-character pairing code.
     * An instance already open stays open and gets no code.
     */
    private Map<String, Object> conectar(Instancia instancia) {
        Map<String, Object> resposta = new LinkedHashMap<>();
        if ("open".equals(instancia.estado)) {
            resposta.put("instance", estado(instancia));
            return resposta;
        }
        Base64.Encoder base64 = Base64.getEncoder();
        instancia.codigoQr = "2@" + base64.encodeToString(bytes(48)) + "," + base64.encodeToString(bytes(32)) + ","
                + base64.encodeToString(bytes(32)) + "," + base64.encodeToString(bytes(32));
        String letras = "ABCDEFGHJKLMNPQRSTVWXYZ0123456789";
        StringBuilder pareamento = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            pareamento.append(letras.charAt(aleatorio.nextInt(letras.length())));
        }
        instancia.codigoPareamento = pareamento.toString();
        instancia.conexoes++;
        instancia.mudar("connecting");
        resposta.put("pairingCode", instancia.codigoPareamento);
        // The real Evolution API's connect answer also carries the QR code as a Base64 PNG image.
        // Here only the QR text and the pairing code are returned, and both are random and pair
        // with nothing.
        resposta.put("code", instancia.codigoQr);
        resposta.put("count", instancia.conexoes);
        return resposta;
    }

    private byte[] bytes(int tamanho) {
        byte[] dados = new byte[tamanho];
        aleatorio.nextBytes(dados);
        return dados;
    }

    private static Map<String, Object> estado(Instancia instancia) {
        Map<String, Object> dados = new LinkedHashMap<>();
        dados.put("instanceName", instancia.nome);
        dados.put("state", instancia.estado);
        return dados;
    }

    private Map<String, Object> descrever(Instancia instancia) {
        Map<String, Object> dados = new LinkedHashMap<>();
        dados.put("id", instancia.id);
        dados.put("name", instancia.nome);
        dados.put("connectionStatus", instancia.estado);
        if ("open".equals(instancia.estado) && instancia.numero != null) {
            dados.put("ownerJid", instancia.numero + "@s.whatsapp.net");
            dados.put("profileName", instancia.nome);
        }
        dados.put("integration", instancia.integracao);
        dados.put("number", instancia.numero);
        dados.put("token", instancia.token);
        if (instancia.desconectado != null) {
            dados.put("disconnectionAt", FORMATO_DATA.format(instancia.desconectado));
        }
        dados.put("createdAt", FORMATO_DATA.format(instancia.criado));
        dados.put("updatedAt", FORMATO_DATA.format(instancia.atualizado));
        long enviadas = mensagens.stream().filter(m -> m.instancia.equals(instancia.nome)).count();
        long contatos = mensagens.stream().filter(m -> m.instancia.equals(instancia.nome)).map(Mensagem::getNumero).distinct().count();
        Map<String, Object> contagem = new LinkedHashMap<>();
        contagem.put("Message", enviadas);
        contagem.put("Contact", contatos);
        contagem.put("Chat", contatos);
        dados.put("_count", contagem);
        return dados;
    }

    private void mensagem(HttpExchange troca) throws IOException {
        String[] partes = resto(troca).split("/", 2);
        String tipo = partes[0];
        String nome = partes.length > 1 ? partes[1] : "";
        if (!"POST".equals(troca.getRequestMethod()) || !tipo.startsWith("send")) {
            erro(troca, 404, "Not Found", "Cannot " + troca.getRequestMethod() + " " + troca.getRequestURI().getPath());
            return;
        }
        Instancia instancia = instancias.get(nome);
        if (instancia == null) {
            erro(troca, 404, "Not Found", "The \"" + nome + "\" instance does not exist");
            return;
        }
        if (!"open".equals(instancia.estado)) {
            erro(troca, 400, "Bad Request", "Connection Closed");
            return;
        }
        JsonNode corpo = JSON.readTree(lerCorpo(troca));
        String numero = corpo.path("number").asText("").replaceAll("\\D", "");
        if (numero.isEmpty() && !tipo.equals("sendStatus")) {
            erro(troca, 400, "Bad Request", "number is required");
            return;
        }
        if (tipo.equals("sendText") && corpo.path("text").asText("").isBlank()) {
            erro(troca, 400, "Bad Request", "text is required");
            return;
        }
        String id = HexFormat.of().withUpperCase().formatHex(bytes(10));
        Path arquivo = null;
        synchronized (mensagens) {
            String prefixo = String.format("%04d-%s", mensagens.size() + 1, tipo);
            String midia = corpo.path("media").asText(corpo.path("audio").asText(corpo.path("sticker").asText("")));
            if (!midia.isBlank() && !midia.startsWith("http://") && !midia.startsWith("https://")) {
                int virgula = midia.startsWith("data:") ? midia.indexOf(',') : -1;
                byte[] conteudo;
                try {
                    conteudo = Base64.getMimeDecoder().decode(midia.substring(virgula + 1));
                } catch (IllegalArgumentException e) {
                    erro(troca, 400, "Bad Request", "media is neither a URL nor Base64");
                    return;
                }
                arquivo = gravar("mensagens", prefixo + "-" + corpo.path("fileName").asText("midia"), conteudo);
            }
            gravar("mensagens", prefixo + ".json", JSON.writeValueAsBytes(corpo));
            mensagens.add(new Mensagem(nome, tipo, corpo, arquivo, id));
        }
        instancia.atualizado = Instant.now();
        Map<String, Object> chave = new LinkedHashMap<>();
        chave.put("remoteJid", numero + "@s.whatsapp.net");
        chave.put("fromMe", true);
        chave.put("id", id);
        Map<String, Object> resposta = new LinkedHashMap<>();
        resposta.put("key", chave);
        resposta.put("messageType", tipo.substring(4, 5).toLowerCase() + tipo.substring(5) + "Message");
        resposta.put("messageTimestamp", Instant.now().getEpochSecond());
        resposta.put("instanceId", instancia.id);
        // The real Evolution API delivers the message over WhatsApp. Here it is only recorded in
        // mensagens and written to disk, so nothing reaches the number and its status never moves
        // past PENDING.
        resposta.put("status", "PENDING");
        responderJson(troca, 201, resposta);
    }

    private static Map<String, Object> sucesso(String texto) {
        Map<String, Object> resposta = new LinkedHashMap<>();
        resposta.put("status", "SUCCESS");
        resposta.put("error", false);
        resposta.put("response", Map.of("message", texto));
        return resposta;
    }

    private static void erro(HttpExchange troca, int status, String erro, String texto) throws IOException {
        Map<String, Object> resposta = new LinkedHashMap<>();
        resposta.put("status", status);
        resposta.put("error", erro);
        resposta.put("response", Map.of("message", List.of(texto)));
        responder(troca, status, "application/json; charset=UTF-8", JSON.writeValueAsString(resposta).getBytes(StandardCharsets.UTF_8));
    }
}
