// Stand-in for the maker's e-mail API (EmailApiService, http://localhost:8080/api/v1 with -Dapp.ambiente=hom),
// written from the caller service/email/EmailApiService. It keeps each message and attachment it receives.
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST /api/v1/email/enviar-desktop (multipart/form-data: fromName, toAddress, subject, message, botoes,
 * attachments...). Each message is kept in {@link #getMensagens()} and under mensagens/&lt;n&gt;/ (message.json
 * plus the attachments).
 */
public class EmailStandIn extends ServidorStandIn {

    private static final Pattern NOME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern ARQUIVO = Pattern.compile("filename=\"([^\"]*)\"");

    private final List<Mensagem> mensagens = new CopyOnWriteArrayList<>();

    public EmailStandIn(int porta, Path pasta) {
        super(porta, pasta);
    }

    /**
     * One e-mail as received.
     */
    public static class Mensagem {
        private final Map<String, String> campos;
        private final List<Path> anexos;

        Mensagem(Map<String, String> campos, List<Path> anexos) {
            this.campos = campos;
            this.anexos = anexos;
        }

        public String getFromName() {
            return campos.get("fromName");
        }

        public String getToAddress() {
            return campos.get("toAddress");
        }

        public String getSubject() {
            return campos.get("subject");
        }

        public String getMessage() {
            return campos.get("message");
        }

        public String getBotoes() {
            return campos.get("botoes");
        }

        public List<Path> getAnexos() {
            return anexos;
        }
    }

    public List<Mensagem> getMensagens() {
        return Collections.unmodifiableList(mensagens);
    }

    @Override
    protected void registrar(HttpServer servidor) {
        servidor.createContext("/api/v1/email/enviar-desktop", seguro(this::enviar));
        servidor.createContext("/", seguro(troca -> responderJson(troca, 404, mensagem("Recurso não encontrado: "
                + troca.getRequestURI().getPath()))));
    }

    private void enviar(HttpExchange troca) throws IOException {
        String tipo = troca.getRequestHeaders().getFirst("Content-Type");
        Matcher limite = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(tipo == null ? "" : tipo);
        if (!"POST".equals(troca.getRequestMethod()) || !limite.find()) {
            responderJson(troca, 400, resposta(false, "Envie multipart/form-data por POST", null));
            return;
        }
        byte[] corpo = lerCorpo(troca);
        Map<String, String> campos = new LinkedHashMap<>();
        List<Parte> arquivos = new ArrayList<>();
        for (Parte parte : partes(corpo, limite.group(1))) {
            if (parte.arquivo != null) {
                arquivos.add(parte);
            } else if (parte.nome != null) {
                campos.put(parte.nome, new String(parte.conteudo, StandardCharsets.UTF_8));
            }
        }
        String destino = campos.get("toAddress");
        if (destino == null || destino.isBlank() || campos.get("subject") == null || campos.get("message") == null) {
            responderJson(troca, 400, resposta(false, "toAddress, subject e message são obrigatórios", destino));
            return;
        }
        String subpasta;
        List<Path> anexos = new ArrayList<>();
        synchronized (mensagens) {
            subpasta = "mensagens/" + (mensagens.size() + 1);
            for (Parte arquivo : arquivos) {
                anexos.add(gravar(subpasta, arquivo.arquivo, arquivo.conteudo));
            }
            gravar(subpasta, "message.json", JSON.writeValueAsBytes(campos));
            mensagens.add(new Mensagem(Collections.unmodifiableMap(campos), Collections.unmodifiableList(anexos)));
        }
        responderJson(troca, 200, resposta(true, "E-mail enviado para " + destino + " com " + anexos.size() + " anexo(s)", destino));
    }

    private static Map<String, Object> resposta(boolean sucesso, String mensagem, String destinatario) {
        Map<String, Object> resposta = new LinkedHashMap<>();
        resposta.put("sucesso", sucesso);
        resposta.put("mensagem", mensagem);
        resposta.put("destinatario", destinatario);
        return resposta;
    }

    private static final class Parte {
        String nome;
        String arquivo;
        byte[] conteudo;
    }

    /**
     * Splits a multipart body at "--boundary" lines; each part is headers, a blank line, then the content.
     */
    private static List<Parte> partes(byte[] corpo, String limite) {
        byte[] separador = ("--" + limite).getBytes(StandardCharsets.ISO_8859_1);
        List<Parte> partes = new ArrayList<>();
        int inicio = indice(corpo, separador, 0);
        while (inicio >= 0) {
            int cabecalho = inicio + separador.length;
            if (cabecalho + 1 < corpo.length && corpo[cabecalho] == '-' && corpo[cabecalho + 1] == '-') {
                break;
            }
            cabecalho += 2; // CRLF after the boundary
            int fimCabecalho = indice(corpo, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), cabecalho);
            int proximo = indice(corpo, separador, cabecalho);
            if (fimCabecalho < 0 || proximo < 0) {
                break;
            }
            String cabecalhos = new String(corpo, cabecalho, fimCabecalho - cabecalho, StandardCharsets.UTF_8);
            Parte parte = new Parte();
            Matcher nome = NOME.matcher(cabecalhos);
            parte.nome = nome.find() ? nome.group(1) : null;
            Matcher arquivo = ARQUIVO.matcher(cabecalhos);
            parte.arquivo = arquivo.find() ? arquivo.group(1) : null;
            int fimConteudo = proximo - 2; // CRLF before the next boundary
            int comeco = fimCabecalho + 4;
            parte.conteudo = java.util.Arrays.copyOfRange(corpo, comeco, Math.max(comeco, fimConteudo));
            partes.add(parte);
            inicio = proximo;
        }
        return partes;
    }

    private static int indice(byte[] dados, byte[] procura, int de) {
        externo:
        for (int i = de; i <= dados.length - procura.length; i++) {
            for (int j = 0; j < procura.length; j++) {
                if (dados[i + j] != procura[j]) {
                    continue externo;
                }
            }
            return i;
        }
        return -1;
    }
}
