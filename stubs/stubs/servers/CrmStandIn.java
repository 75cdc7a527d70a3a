// Stand-in for the maker's CRM / licence server (crm.api.base-url and crm.url), written from the callers
// service/ativacao/CrmApiClient, CrmService, FeignCrmClient and their DTOs. It always refuses the licence
// validation and never issues a key.
package stubs.servers;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * CRM stand-in. Records: {@link #getValidacoes()} (bodies of POST /empresa/validar), {@link #getBackups()} (files
 * under backup/), {@link #getShortLinks()} (files under short-link/&lt;codigo&gt;/), {@link #getEmails()}.
 * Update files are the ones placed under ftp/ (ValnoDor-Plus.zip, Atualizador.zip, ValnoDor.zip, jdk8.zip,
 * lib.zip); with none there, GET /ftp/files lists nothing newer.
 */
public class CrmStandIn extends ServidorStandIn {

    private static final DateTimeFormatter FORMATO_DATA = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    private static final Map<String, String> ARQUIVOS_POR_TIPO = Map.of(
            "plus", "ValnoDor-Plus.zip",
            "atualizador", "Atualizador.zip",
            "estavel", "ValnoDor.zip",
            "jdk", "jdk8.zip",
            "lib", "lib.zip");

    private final List<Map<String, Object>> validacoes = new CopyOnWriteArrayList<>();
    private final List<Path> backups = new CopyOnWriteArrayList<>();
    private final Map<String, ShortLink> shortLinks = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> emails = new CopyOnWriteArrayList<>();
    private final SecureRandom aleatorio = new SecureRandom();

    public CrmStandIn(int porta, Path pasta) {
        super(porta, pasta);
    }

    /**
     * One processed short link: its code, the URL it was given and the files kept for it.
     */
    public static class ShortLink {
        private final String codigo;
        private final String url;
        private final List<Path> arquivos;

        ShortLink(String codigo, String url, List<Path> arquivos) {
            this.codigo = codigo;
            this.url = url;
            this.arquivos = arquivos;
        }

        public String getCodigo() {
            return codigo;
        }

        public String getUrl() {
            return url;
        }

        public List<Path> getArquivos() {
            return arquivos;
        }
    }

    public List<Map<String, Object>> getValidacoes() {
        return Collections.unmodifiableList(validacoes);
    }

    public List<Path> getBackups() {
        return Collections.unmodifiableList(backups);
    }

    public Map<String, ShortLink> getShortLinks() {
        return Collections.unmodifiableMap(shortLinks);
    }

    public List<Map<String, Object>> getEmails() {
        return Collections.unmodifiableList(emails);
    }

    @Override
    protected void registrar(HttpServer servidor) {
        servidor.createContext("/empresa/validar", seguro(this::validar));
        servidor.createContext("/cnpj/consultar", seguro(this::consultarCnpj));
        servidor.createContext("/ftp", seguro(this::ftp));
        servidor.createContext("/backup", seguro(this::backup));
        servidor.createContext("/short-link", seguro(this::shortLink));
        servidor.createContext("/email/enviar-desktop-simples", seguro(this::email));
        // Legacy activity API (crm.url, FeignCrmClient).
        servidor.createContext("/clients/activity", seguro(this::atividade));
        servidor.createContext("/files", seguro(troca -> responderJson(troca, 200, Map.of())));
        servidor.createContext("/", seguro(troca -> responderJson(troca, 404, mensagem("Recurso não encontrado: "
                + troca.getRequestURI().getPath()))));
    }

    /**
     * POST /empresa/validar: keeps the request and refuses it. No key is issued (chave stays null), the company is
     * INATIVO and updates are manual.
     */
    @SuppressWarnings("unchecked")
    private void validar(HttpExchange troca) throws IOException {
        if (!"POST".equals(troca.getRequestMethod())) {
            responderJson(troca, 405, mensagem("Método não permitido"));
            return;
        }
        Map<String, Object> pedido = JSON.readValue(lerCorpo(troca), Map.class);
        validacoes.add(pedido);
        Files.write(pasta.resolve("validacoes.jsonl"), (JSON.writeValueAsString(pedido) + "\n").getBytes(),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        Map<String, Object> resposta = new LinkedHashMap<>();
        resposta.put("chave", null);
        resposta.put("cpfCnpj", pedido.get("cpfCnpj"));
        resposta.put("atualizacao", "MANUAL");
        resposta.put("situacao", "INATIVO");
        responderJson(troca, 200, resposta);
    }

    /**
     * GET /cnpj/consultar/{cnpj}: the stand-in has no company register, so every CNPJ is not found.
     */
    private void consultarCnpj(HttpExchange troca) throws IOException {
        String cnpj = resto(troca).replaceAll("\\D", "");
        responderJson(troca, 404, mensagem("CNPJ " + cnpj + " não encontrado"));
    }

    private void ftp(HttpExchange troca) throws IOException {
        String caminho = resto(troca);
        Path pastaFtp = pasta.resolve("ftp");
        Files.createDirectories(pastaFtp);
        if (caminho.equals("files")) {
            Map<String, Object> resposta = new LinkedHashMap<>();
            for (String tipo : new String[] {"plus", "atualizador", "jdk", "lib"}) {
                Path arquivo = pastaFtp.resolve(ARQUIVOS_POR_TIPO.get(tipo));
                if (Files.isRegularFile(arquivo)) {
                    long modificado = Files.getLastModifiedTime(arquivo).toMillis();
                    Map<String, Object> info = new LinkedHashMap<>();
                    info.put("size", Files.size(arquivo));
                    info.put("lastModified", modificado);
                    info.put("lastModifiedFormatted",
                            FORMATO_DATA.format(Instant.ofEpochMilli(modificado).atZone(ZoneId.of("America/Sao_Paulo"))));
                    resposta.put(tipo, info);
                }
            }
            responderJson(troca, 200, resposta);
        } else if (caminho.startsWith("files/download/")) {
            String nome = ARQUIVOS_POR_TIPO.get(caminho.substring("files/download/".length()).toLowerCase());
            enviarArquivo(troca, nome == null ? null : pastaFtp.resolve(nome));
        } else if (caminho.equals("ftp/download")) {
            String consulta = troca.getRequestURI().getRawQuery();
            String filePath = formulario(consulta).get("filePath");
            Path arquivo = filePath == null ? null : pastaFtp.resolve(filePath).normalize();
            enviarArquivo(troca, arquivo != null && arquivo.startsWith(pastaFtp) ? arquivo : null);
        } else {
            responderJson(troca, 404, mensagem("Recurso não encontrado: " + troca.getRequestURI().getPath()));
        }
    }

    private void enviarArquivo(HttpExchange troca, Path arquivo) throws IOException {
        if (arquivo == null || !Files.isRegularFile(arquivo)) {
            responderJson(troca, 404, mensagem("Arquivo não encontrado"));
            return;
        }
        troca.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                .format(Files.getLastModifiedTime(arquivo).toInstant().atZone(ZoneId.of("GMT"))));
        responder(troca, 200, "application/octet-stream", Files.readAllBytes(arquivo));
    }

    /**
     * POST /backup: keeps the file under backup/&lt;cpfCnpj&gt;/&lt;nomeArquivo&gt;; success has no body.
     */
    private void backup(HttpExchange troca) throws IOException {
        JsonNode pedido = JSON.readTree(lerCorpo(troca));
        String nome = pedido.path("nomeArquivo").asText("");
        String arquivo = pedido.path("arquivo").asText("");
        if (nome.isBlank() || arquivo.isBlank()) {
            responderJson(troca, 400, mensagem("Nome e conteúdo do backup são obrigatórios"));
            return;
        }
        String dono = pedido.path("cpfCnpj").asText("sem-identificacao");
        backups.add(gravar("backup/" + nomeSeguro(dono), nome, Base64.getMimeDecoder().decode(arquivo)));
        responder(troca, 200, null, null);
    }

    /**
     * POST /short-link/processar keeps the files and answers the link's code; GET /short-link/{codigo} answers the
     * URL given for that code (or the names of its files).
     */
    private void shortLink(HttpExchange troca) throws IOException {
        String caminho = resto(troca);
        if ("POST".equals(troca.getRequestMethod()) && caminho.equals("processar")) {
            JsonNode pedido = JSON.readTree(lerCorpo(troca));
            String codigo = pedido.path("codigo").asText("");
            if (codigo.isBlank() || shortLinks.containsKey(codigo)) {
                codigo = novoCodigo();
            }
            List<Path> arquivos = new ArrayList<>();
            for (JsonNode arquivo : pedido.path("arquivos")) {
                byte[] conteudo = Base64.getMimeDecoder().decode(arquivo.path("arquivo").asText(""));
                arquivos.add(gravar("short-link/" + codigo, arquivo.path("nomeArquivo").asText("arquivo"), conteudo));
            }
            String url = pedido.hasNonNull("url") ? pedido.get("url").asText() : null;
            shortLinks.put(codigo, new ShortLink(codigo, url, Collections.unmodifiableList(arquivos)));
            responderJson(troca, 200, Map.of("codigo", codigo));
        } else if ("GET".equals(troca.getRequestMethod()) && !caminho.isEmpty()) {
            ShortLink link = shortLinks.get(caminho);
            if (link == null) {
                responderJson(troca, 404, mensagem("Link não encontrado"));
                return;
            }
            String destino = link.getUrl() != null ? link.getUrl()
                    : String.join("\n", link.getArquivos().stream().map(p -> p.getFileName().toString()).toList());
            responder(troca, 200, "text/plain; charset=UTF-8", destino.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } else {
            responderJson(troca, 404, mensagem("Recurso não encontrado: " + troca.getRequestURI().getPath()));
        }
    }

    private String novoCodigo() {
        String letras = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        String codigo;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append(letras.charAt(aleatorio.nextInt(letras.length())));
            }
            codigo = sb.toString();
        } while (shortLinks.containsKey(codigo));
        return codigo;
    }

    /**
     * POST /email/enviar-desktop-simples: keeps the message (no attachments) and confirms it.
     */
    @SuppressWarnings("unchecked")
    private void email(HttpExchange troca) throws IOException {
        Map<String, Object> pedido = JSON.readValue(lerCorpo(troca), Map.class);
        Object destinatario = pedido.get("toAddress");
        if (destinatario == null || destinatario.toString().isBlank()) {
            responderJson(troca, 400, mensagem("Destinatário não informado"));
            return;
        }
        emails.add(pedido);
        gravar("emails", emails.size() + ".json", JSON.writeValueAsBytes(pedido));
        Map<String, Object> resposta = new LinkedHashMap<>();
        resposta.put("sucesso", true);
        resposta.put("mensagem", "E-mail recebido para envio");
        resposta.put("destinatario", destinatario);
        responderJson(troca, 200, resposta);
    }

    /**
     * Legacy POST /clients/activity: kept and refused like /empresa/validar, with no access key.
     */
    @SuppressWarnings("unchecked")
    private void atividade(HttpExchange troca) throws IOException {
        byte[] corpo = lerCorpo(troca);
        Map<String, Object> pedido = corpo.length == 0 ? new LinkedHashMap<>() : JSON.readValue(corpo, Map.class);
        validacoes.add(pedido);
        Map<String, Object> resposta = new LinkedHashMap<>();
        resposta.put("status", "error");
        resposta.put("message", "Empresa inativa");
        resposta.put("data", null);
        responderJson(troca, 200, resposta);
    }
}
