// Stand-ins for the outside servers the program talks to (not part of the product): common HTTP plumbing of the
// servers started by StandIns (JDK com.sun.net.httpserver).
package stubs.servers;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

/**
 * One HTTP server on localhost with a folder for what it receives. Handler exceptions become a 500 with the
 * message as JSON.
 */
public abstract class ServidorStandIn {

    protected static final ObjectMapper JSON = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    protected final int porta;
    protected final Path pasta;
    private HttpServer servidor;
    private ExecutorService executor;

    protected ServidorStandIn(int porta, Path pasta) {
        this.porta = porta;
        this.pasta = pasta;
    }

    /**
     * Maps the contexts of this server (path prefixes) to handlers.
     */
    protected abstract void registrar(HttpServer servidor);

    public void iniciar() throws IOException {
        Files.createDirectories(pasta);
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        registrar(servidor);
        executor = Executors.newCachedThreadPool();
        servidor.setExecutor(executor);
        servidor.start();
    }

    public void parar() {
        if (servidor != null) {
            servidor.stop(0);
            executor.shutdownNow();
            servidor = null;
        }
    }

    public int getPorta() {
        return porta;
    }

    public Path getPasta() {
        return pasta;
    }

    /**
     * Wraps a handler so that any exception answers 500 {"message": ...} instead of dropping the connection.
     */
    protected static com.sun.net.httpserver.HttpHandler seguro(Tratador tratador) {
        return troca -> {
            try {
                tratador.tratar(troca);
            } catch (Exception e) {
                Map<String, Object> erro = new LinkedHashMap<>();
                erro.put("message", e.getClass().getSimpleName() + ": " + e.getMessage());
                responderJson(troca, 500, erro);
            } finally {
                troca.close();
            }
        };
    }

    @FunctionalInterface
    protected interface Tratador {
        void tratar(HttpExchange troca) throws Exception;
    }

    protected static byte[] lerCorpo(HttpExchange troca) throws IOException {
        try (InputStream in = troca.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    protected static void responderJson(HttpExchange troca, int status, Object corpo) throws IOException {
        responder(troca, status, "application/json; charset=UTF-8", JSON.writeValueAsBytes(corpo));
    }

    protected static void responder(HttpExchange troca, int status, String tipo, byte[] corpo) throws IOException {
        if (tipo != null) {
            troca.getResponseHeaders().set("Content-Type", tipo);
        }
        if (corpo == null || corpo.length == 0) {
            troca.sendResponseHeaders(status, -1);
            return;
        }
        troca.sendResponseHeaders(status, corpo.length);
        try (OutputStream out = troca.getResponseBody()) {
            out.write(corpo);
        }
    }

    /**
     * Path below the context, without leading slash, e.g. "restart/loja" for /instance/restart/loja under
     * /instance.
     */
    protected static String resto(HttpExchange troca) {
        String caminho = troca.getRequestURI().getPath();
        String contexto = troca.getHttpContext().getPath();
        String resto = caminho.length() > contexto.length() ? caminho.substring(contexto.length()) : "";
        return resto.startsWith("/") ? resto.substring(1) : resto;
    }

    protected static Map<String, String> formulario(String texto) {
        Map<String, String> campos = new LinkedHashMap<>();
        if (texto == null || texto.isEmpty()) {
            return campos;
        }
        for (String par : texto.split("&")) {
            int igual = par.indexOf('=');
            String nome = igual < 0 ? par : par.substring(0, igual);
            String valor = igual < 0 ? "" : par.substring(igual + 1);
            campos.put(URLDecoder.decode(nome, StandardCharsets.UTF_8), URLDecoder.decode(valor, StandardCharsets.UTF_8));
        }
        return campos;
    }

    protected static Map<String, Object> mensagem(String texto) {
        Map<String, Object> corpo = new LinkedHashMap<>();
        corpo.put("message", texto);
        return corpo;
    }

    /**
     * A file name without path separators or characters that are unsafe on disk.
     */
    protected static String nomeSeguro(String nome) {
        String limpo = nome == null ? "" : nome.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
        return limpo.isEmpty() || limpo.equals(".") || limpo.equals("..") ? "arquivo" : limpo;
    }

    protected Path gravar(String subpasta, String nome, byte[] conteudo) throws IOException {
        Path destino = pasta.resolve(subpasta);
        Files.createDirectories(destino);
        Path arquivo = destino.resolve(nomeSeguro(nome));
        Files.write(arquivo, conteudo);
        return arquivo;
    }
}
