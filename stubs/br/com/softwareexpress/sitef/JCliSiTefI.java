// Stand-in for jclisitef (br.com.softwareexpress.sitef.JCliSiTefI), the Java face of the native CliSiTef
// client: written from the callers in this project. Instead of talking to a SiTef server and a pinpad it
// runs them in-process (SiTefSimulado), on this machine only.
package br.com.softwareexpress.sitef;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CliSiTef interactive client. The automation configures it once, starts a function, then calls
 * continuaFuncaoSiTefInterativo in a loop: while it answers CONTINUA, getProximoComando tells
 * what SiTef asks (a message, a menu, a field to collect, a field to store...), with getBuffer,
 * getTipoCampo and the size limits; the answer goes back through setBuffer and
 * setContinuaNavegacao (0 go on, 1 back, -1 cancel) before the next call. The loop ends with 0
 * (done) or a negative code (error), or a positive one (declined by the authoriser). Approved
 * transactions stay pending until finalizaFuncaoSiTefInterativo confirms or undoes them.
 */
public class JCliSiTefI {

    /** Answer of iniciaFuncao/continuaFuncao while the dialogue goes on. */
    public static final int CONTINUA = 10000;

    // Commands (getProximoComando)
    public static final int CMD_ARMAZENAR = 0;
    public static final int CMD_MSG_OPERADOR = 1;
    public static final int CMD_MSG_CLIENTE = 2;
    public static final int CMD_MSG_AMBOS = 3;
    public static final int CMD_TITULO_MENU = 4;
    public static final int CMD_APAGA_MSG_OPERADOR = 11;
    public static final int CMD_APAGA_MSG_CLIENTE = 12;
    public static final int CMD_APAGA_MSG_AMBOS = 13;
    public static final int CMD_APAGA_TITULO = 14;
    public static final int CMD_SIM_NAO = 20;
    public static final int CMD_MENU = 21;
    public static final int CMD_MSG_TECLA = 22;
    public static final int CMD_AGUARDA = 23;
    public static final int CMD_CAMPO = 30;
    public static final int CMD_VALOR = 34;
    public static final int CMD_QRCODE = 50;
    public static final int CMD_REMOVE_QRCODE = 51;

    // Return codes
    public static final int OK = 0;
    public static final int ERRO_NAO_CONFIGURADO = -1;
    public static final int ERRO_CANCELADO_OPERADOR = -2;
    public static final int ERRO_FUNCAO_INVALIDA = -3;
    public static final int ERRO_ROTINA_ITERATIVA = -12;
    public static final int ERRO_PARAMETRO = -20;
    public static final int ERRO_NEGADA_SITEF = -40;
    public static final int ERRO_INTERNO = -100;

    // Return codes of configuraIntSiTefInterativo
    public static final int CFG_ENDERECO_INVALIDO = 1;
    public static final int CFG_LOJA_INVALIDA = 2;
    public static final int CFG_TERMINAL_INVALIDO = 3;

    private boolean configurado;
    private String codigoLoja;
    private String numeroTerminal;
    private final Map<String, String> parametros = new HashMap<>();

    // Current command
    private volatile int proximoComando;
    private volatile int tipoCampo;
    private volatile int tamanhoMinimo;
    private volatile int tamanhoMaximo;
    private volatile String buffer = "";
    private volatile int continuaNavegacao;

    // Dialogue with the simulated SiTef, which runs on its own thread
    private Thread dialogo;
    private volatile boolean primeiroPasso;
    private volatile SynchronousQueue<Passo> saida;
    private volatile SynchronousQueue<Passo> entrada;

    /**
     * Points the client at the SiTef server, store and terminal. The simulated server answers
     * only on this machine, so the address must name it (localhost, a loopback or local address,
     * optionally with ":port"). The store code and the terminal have 8 characters.
     * parametrosAdicionais is a list like "[PortaPinPad=AUTO_USB];[ParmsClient=1=cnpj;2=cnpj]".
     */
    public synchronized int configuraIntSiTefInterativo(String enderecoSiTef, String codigoLoja, String numeroTerminal, String parametrosAdicionais) {
        configurado = false;
        if (!enderecoLocal(enderecoSiTef)) {
            return CFG_ENDERECO_INVALIDO;
        }
        if (codigoLoja == null || !codigoLoja.matches("[0-9A-Za-z]{8}")) {
            return CFG_LOJA_INVALIDA;
        }
        if (numeroTerminal == null || !numeroTerminal.matches("[0-9A-Za-z]{8}")) {
            return CFG_TERMINAL_INVALIDO;
        }
        this.codigoLoja = codigoLoja;
        this.numeroTerminal = numeroTerminal;
        parametros.clear();
        if (parametrosAdicionais != null) {
            Matcher m = Pattern.compile("\\[([^=\\]]+)=([^\\]]*)\\]").matcher(parametrosAdicionais);
            while (m.find()) {
                parametros.put(m.group(1).trim(), m.group(2).trim());
            }
        }
        configurado = true;
        return OK;
    }

    /**
     * Starts a function (see SiTefSimulado for the codes) over the given amount and fiscal
     * document. CONTINUA when the dialogue started; a negative code otherwise, -12 while an
     * earlier dialogue is still open.
     */
    public synchronized int iniciaFuncaoSiTefInterativo(int funcao, String valor, String cupomFiscal, String dataFiscal, String horaFiscal, String operador, String parametrosAdicionais) {
        if (!configurado) {
            return ERRO_NAO_CONFIGURADO;
        }
        if (dialogo != null && dialogo.isAlive()) {
            return ERRO_ROTINA_ITERATIVA;
        }
        if (cupomFiscal == null || cupomFiscal.trim().isEmpty()) {
            return ERRO_PARAMETRO;
        }
        SiTefSimulado simulado = new SiTefSimulado(this, codigoLoja, numeroTerminal, parametros);
        if (!simulado.aceitaFuncao(funcao)) {
            return ERRO_FUNCAO_INVALIDA;
        }
        saida = new SynchronousQueue<>();
        entrada = new SynchronousQueue<>();
        primeiroPasso = true;
        continuaNavegacao = 0;
        buffer = "";
        dialogo = new Thread(() -> simulado.executar(funcao, valor, cupomFiscal.trim(), operador), "sitef-simulado");
        dialogo.setDaemon(true);
        dialogo.start();
        return CONTINUA;
    }

    /**
     * Sends the answer to the current command (buffer and navigation set since the last call)
     * and fetches the next one.
     */
    public int continuaFuncaoSiTefInterativo() {
        Thread atual;
        synchronized (this) {
            atual = dialogo;
        }
        if (atual == null) {
            return ERRO_NAO_CONFIGURADO;
        }
        try {
            if (!primeiroPasso) {
                Passo resposta = new Passo(continuaNavegacao, buffer);
                continuaNavegacao = 0;
                buffer = "";
                while (!entrada.offer(resposta, 200, TimeUnit.MILLISECONDS)) {
                    if (!atual.isAlive()) {
                        return ERRO_ROTINA_ITERATIVA;
                    }
                }
            }
            primeiroPasso = false;
            Passo passo;
            while ((passo = saida.poll(200, TimeUnit.MILLISECONDS)) == null) {
                if (!atual.isAlive()) {
                    return ERRO_ROTINA_ITERATIVA;
                }
            }
            if (passo.fim != null) {
                synchronized (this) {
                    dialogo = null;
                }
                return passo.fim;
            }
            proximoComando = passo.comando;
            tipoCampo = passo.tipoCampo;
            tamanhoMinimo = passo.minimo;
            tamanhoMaximo = passo.maximo;
            buffer = passo.texto == null ? "" : passo.texto;
            return CONTINUA;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return ERRO_CANCELADO_OPERADOR;
        }
    }

    /**
     * Confirms (confirma = 1) or undoes (0) the transactions left pending under the fiscal
     * document. An open dialogue is abandoned first.
     */
    public int finalizaFuncaoSiTefInterativo(int confirma, String cupomFiscal, String dataFiscal, String horaFiscal, String parametrosAdicionais) {
        synchronized (this) {
            if (!configurado) {
                return ERRO_NAO_CONFIGURADO;
            }
            if (dialogo != null) {
                dialogo.interrupt();
                dialogo = null;
            }
        }
        SiTefSimulado.finalizar(confirma == 1, cupomFiscal == null ? "" : cupomFiscal.trim());
        return OK;
    }

    public int getProximoComando() {
        return proximoComando;
    }

    public int getTipoCampo() {
        return tipoCampo;
    }

    public int getTamanhoMinimo() {
        return tamanhoMinimo;
    }

    public int getTamanhoMaximo() {
        return tamanhoMaximo;
    }

    public String getBuffer() {
        return buffer;
    }

    public void setBuffer(String buffer) {
        this.buffer = buffer == null ? "" : buffer;
    }

    public void setContinuaNavegacao(int continuaNavegacao) {
        this.continuaNavegacao = continuaNavegacao;
    }

    // ---- side of the simulated SiTef ----

    /** Hands a command to the client and waits for its answer. */
    Passo trocar(Passo passo) throws InterruptedException {
        saida.put(passo);
        return entrada.take();
    }

    /** Ends the dialogue with a return code. */
    void encerrar(int codigo) {
        try {
            Passo fim = new Passo(0, null);
            fim.fim = codigo;
            saida.put(fim);
        } catch (InterruptedException e) {
            // dialogue abandoned by finalizaFuncaoSiTefInterativo
        }
    }

    private static boolean enderecoLocal(String endereco) {
        if (endereco == null || endereco.trim().isEmpty()) {
            return false;
        }
        String host = endereco.split(";")[0].trim();
        if (host.startsWith("[") && host.contains("]")) {
            host = host.substring(1, host.indexOf(']'));
        } else if (host.indexOf(':') == host.lastIndexOf(':') && host.contains(":")) {
            host = host.substring(0, host.indexOf(':'));
        }
        try {
            InetAddress enderecoIp = InetAddress.getByName(host);
            return enderecoIp.isLoopbackAddress() || enderecoIp.isAnyLocalAddress() || NetworkInterface.getByInetAddress(enderecoIp) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** One exchange: a command for the client, or the client's answer (navegacao + texto). */
    static final class Passo {
        int comando;
        int tipoCampo;
        int minimo;
        int maximo;
        String texto;
        int navegacao;
        Integer fim;

        Passo(int navegacao, String texto) {
            this.navegacao = navegacao;
            this.texto = texto;
        }

        static Passo comando(int comando, int tipoCampo, int minimo, int maximo, String texto) {
            Passo p = new Passo(0, texto);
            p.comando = comando;
            p.tipoCampo = tipoCampo;
            p.minimo = minimo;
            p.maximo = maximo;
            return p;
        }
    }
}
