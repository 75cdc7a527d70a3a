// Part of the stand-in for jclisitef (br.com.softwareexpress.sitef): the SiTef server and pinpad that the
// real CliSiTef talks to, simulated in-process. Not a class of the real library.
package br.com.softwareexpress.sitef;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The simulated SiTef server with its pinpad. One instance runs one dialogue on its own thread,
 * handing each command to the client (JCliSiTefI) and reading the operator's answer. Card data
 * are typed by the operator (typed-card transaction): the number must pass the Luhn check, the
 * card must not be expired, and the brand comes from the number's prefix. Approved transactions
 * are kept by the "server" (for this JVM) as pending until the automation confirms or undoes
 * them; confirmed ones can be cancelled by NSU, date and amount.
 */
final class SiTefSimulado {

    // Function codes of this stand-in
    static final int FUNCAO_PAGAMENTO = 0;
    static final int FUNCAO_DEBITO = 2;
    static final int FUNCAO_CREDITO = 3;
    static final int FUNCAO_GERENCIAL = 110;
    static final int FUNCAO_REIMPRESSAO = 114;
    static final int FUNCAO_CARTEIRA_DIGITAL = 122;
    static final int FUNCAO_CANCELAMENTO_CARTEIRA_DIGITAL = 123;
    static final int FUNCAO_CANCELAMENTO = 200;
    static final int FUNCAO_CARGA_TABELAS = 776;

    // Field types stored with CMD_ARMAZENAR
    static final int CAMPO_VIA_CLIENTE = 121;
    static final int CAMPO_VIA_ESTABELECIMENTO = 122;
    static final int CAMPO_NSU_SITEF = 133;
    static final int CAMPO_NSU_HOST = 134;
    static final int CAMPO_NOME_INSTITUICAO = 156;
    static final int CAMPO_CNPJ_CREDENCIADORA = 950;
    static final int CAMPO_BANDEIRA_NFCE = 951;
    static final int CAMPO_AUTORIZACAO_NFCE = 952;

    /** Authoriser's answer for an expired card (ISO 8583 response code 54). */
    private static final int NEGADA_CARTAO_VENCIDO = 54;

    private static final List<Transacao> TRANSACOES = new ArrayList<>();
    private static final AtomicInteger NSU = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 900000));
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter DATA_HORA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("ddMMyyyy");

    private final JCliSiTefI cliente;
    private final String codigoLoja;
    private final String numeroTerminal;
    private final String portaPinPad;
    private final String cnpjEstabelecimento;

    SiTefSimulado(JCliSiTefI cliente, String codigoLoja, String numeroTerminal, Map<String, String> parametros) {
        this.cliente = cliente;
        this.codigoLoja = codigoLoja;
        this.numeroTerminal = numeroTerminal;
        this.portaPinPad = parametros.getOrDefault("PortaPinPad", "AUTO_USB");
        String cnpj = "";
        for (String parte : parametros.getOrDefault("ParmsClient", "").split(";")) {
            if (parte.startsWith("1=")) {
                cnpj = parte.substring(2);
            }
        }
        this.cnpjEstabelecimento = cnpj;
    }

    boolean aceitaFuncao(int funcao) {
        switch (funcao) {
            case FUNCAO_PAGAMENTO: case FUNCAO_DEBITO: case FUNCAO_CREDITO: case FUNCAO_GERENCIAL:
            case FUNCAO_REIMPRESSAO: case FUNCAO_CARTEIRA_DIGITAL: case FUNCAO_CANCELAMENTO_CARTEIRA_DIGITAL:
            case FUNCAO_CANCELAMENTO: case FUNCAO_CARGA_TABELAS:
                return true;
            default:
                return false;
        }
    }

    /** Runs the dialogue of a function and ends it with its return code. */
    void executar(int funcao, String valorTexto, String cupomFiscal, String operador) {
        int codigo;
        try {
            switch (funcao) {
                case FUNCAO_PAGAMENTO: case FUNCAO_DEBITO: case FUNCAO_CREDITO:
                    codigo = pagamentoCartao(funcao, lerValor(valorTexto), cupomFiscal);
                    break;
                case FUNCAO_CARTEIRA_DIGITAL:
                    codigo = pagamentoCarteira(lerValor(valorTexto), cupomFiscal);
                    break;
                case FUNCAO_CANCELAMENTO:
                    codigo = cancelamento(false, cupomFiscal);
                    break;
                case FUNCAO_CANCELAMENTO_CARTEIRA_DIGITAL:
                    codigo = cancelamento(true, cupomFiscal);
                    break;
                case FUNCAO_GERENCIAL:
                    codigo = gerencial(cupomFiscal);
                    break;
                case FUNCAO_REIMPRESSAO:
                    codigo = reimpressao();
                    break;
                default:
                    codigo = cargaTabelas();
                    break;
            }
        } catch (Cancelado e) {
            codigo = JCliSiTefI.ERRO_CANCELADO_OPERADOR;
        } catch (InterruptedException e) {
            // abandoned by finalizaFuncaoSiTefInterativo: nobody waits for the end
            return;
        } catch (RuntimeException e) {
            codigo = JCliSiTefI.ERRO_INTERNO;
        }
        cliente.encerrar(codigo);
    }

    // ---------------------------------------------------------------- functions

    private int pagamentoCartao(int funcao, BigDecimal valor, String cupomFiscal) throws InterruptedException {
        if (valor == null || valor.signum() <= 0) {
            msgOk("Valor inválido para a transação.");
            return JCliSiTefI.ERRO_PARAMETRO;
        }
        Transacao t = new Transacao();
        t.valor = valor;
        t.cupomFiscal = cupomFiscal;
        t.credito = funcao == FUNCAO_CREDITO;
        t.parcelas = 1;
        titulo(funcao == FUNCAO_DEBITO ? "Cartão de débito" : funcao == FUNCAO_CREDITO ? "Cartão de crédito" : "Venda com cartão");
        etapas(
                () -> {
                    if (funcao != FUNCAO_PAGAMENTO) {
                        return true;
                    }
                    String opcao = menu("Forma de pagamento", "1:Cartão de débito;2:Cartão de crédito");
                    if (opcao == null) {
                        return false;
                    }
                    t.credito = "2".equals(opcao);
                    return true;
                },
                () -> {
                    if (!t.credito) {
                        return true;
                    }
                    String opcao = menu("Crédito", "1:À vista;2:Parcelado pelo estabelecimento");
                    if (opcao == null) {
                        return false;
                    }
                    t.parcelas = 1;
                    while ("2".equals(opcao)) {
                        String parcelas = campo("Número de parcelas", 1, 2);
                        if (parcelas == null) {
                            return false;
                        }
                        if (parcelas.matches("\\d+") && Integer.parseInt(parcelas) >= 2) {
                            t.parcelas = Integer.parseInt(parcelas);
                            break;
                        }
                        msgOk("Número de parcelas inválido: informe 2 ou mais.");
                    }
                    return true;
                },
                () -> {
                    while (true) {
                        String numero = campo("Digite o número do cartão", 13, 19);
                        if (numero == null) {
                            return false;
                        }
                        if (numero.matches("\\d{13,19}") && luhn(numero)) {
                            t.cartao = numero;
                            return true;
                        }
                        msgOk("Número de cartão inválido.");
                    }
                },
                () -> {
                    while (true) {
                        String vencimento = campo("Data de vencimento do cartão (MMAA)", 4, 4);
                        if (vencimento == null) {
                            return false;
                        }
                        int mes = vencimento.matches("\\d{4}") ? Integer.parseInt(vencimento.substring(0, 2)) : 0;
                        if (mes >= 1 && mes <= 12) {
                            t.vencimento = YearMonth.of(2000 + Integer.parseInt(vencimento.substring(2)), mes);
                            return true;
                        }
                        msgOk("Data de vencimento inválida.");
                    }
                },
                () -> {
                    while (true) {
                        String cvv = campo("Código de segurança do cartão", 3, 4);
                        if (cvv == null) {
                            return false;
                        }
                        // The security code is only checked for 3 or 4 digits and is then dropped;
                        // here no issuer ever receives it, so a wrong code is still approved.
                        if (cvv.matches("\\d{3,4}")) {
                            return true;
                        }
                        msgOk("Código de segurança inválido.");
                    }
                });
        mensagem(JCliSiTefI.CMD_MSG_AMBOS, "Processando transação, aguarde...");
        esperar(1500);
        // Expiry is the only reason this simulation ever declines a card; any other card that
        // passed the checks above is approved at once by aprovar, whereas SiTef sends the
        // transaction to an acquirer, which can decline it for other reasons such as funds or
        // limits.
        if (t.vencimento.isBefore(YearMonth.now())) {
            msgOk("Transação negada: cartão vencido.");
            return NEGADA_CARTAO_VENCIDO;
        }
        t.bandeira = bandeira(t.cartao);
        t.descricao = (t.credito ? "CREDITO" : "DEBITO") + (t.parcelas > 1 ? " PARCELADO " + t.parcelas + "X" : " A VISTA");
        aprovar(t);
        mensagem(JCliSiTefI.CMD_MSG_AMBOS, "Transação aprovada. AUT: " + t.autorizacao);
        return JCliSiTefI.OK;
    }

    private int pagamentoCarteira(BigDecimal valor, String cupomFiscal) throws InterruptedException {
        if (valor == null || valor.signum() <= 0) {
            msgOk("Valor inválido para a transação.");
            return JCliSiTefI.ERRO_PARAMETRO;
        }
        Transacao t = new Transacao();
        t.valor = valor;
        t.cupomFiscal = cupomFiscal;
        t.carteira = true;
        t.parcelas = 1;
        t.bandeira = Bandeira.OUTROS;
        t.descricao = "CARTEIRA DIGITAL";
        String identificador = aleatorio("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", 25);
        titulo("Carteira digital");
        qrcode("SITEF|" + codigoLoja + "|" + numeroTerminal + "|" + identificador + "|" + valor.setScale(2, RoundingMode.HALF_UP).toPlainString());
        mensagem(JCliSiTefI.CMD_MSG_CLIENTE, "Leia o QR Code no aplicativo para pagar R$ " + moeda(valor));
        // the customer pays in the app while the code is shown
        esperar(5000);
        comando(JCliSiTefI.CMD_REMOVE_QRCODE, 0, 0, 0, "");
        aprovar(t);
        mensagem(JCliSiTefI.CMD_MSG_AMBOS, "Pagamento aprovado. AUT: " + t.autorizacao);
        return JCliSiTefI.OK;
    }

    private int cancelamento(boolean carteira, String cupomFiscal) throws InterruptedException {
        titulo(carteira ? "Cancelamento de carteira digital" : "Cancelamento de transação com cartão");
        Transacao c = new Transacao();
        etapas(
                () -> {
                    while (true) {
                        String valor = valorMonetario("Valor da transação original");
                        if (valor == null) {
                            return false;
                        }
                        c.valor = lerValor(valor);
                        if (c.valor != null && c.valor.signum() > 0) {
                            return true;
                        }
                        msgOk("Valor inválido.");
                    }
                },
                () -> {
                    while (true) {
                        String data = campo("Data da transação original (DDMMAAAA)", 8, 8);
                        if (data == null) {
                            return false;
                        }
                        try {
                            c.dataHora = LocalDate.parse(data, DATA).atStartOfDay();
                            return true;
                        } catch (RuntimeException e) {
                            msgOk("Data inválida.");
                        }
                    }
                },
                () -> {
                    while (true) {
                        String nsu = campo("NSU SiTef da transação original", 1, 9);
                        if (nsu == null) {
                            return false;
                        }
                        if (nsu.matches("\\d{1,9}")) {
                            c.nsuSitef = nsu;
                            return true;
                        }
                        msgOk("NSU inválido.");
                    }
                });
        Transacao original;
        synchronized (SiTefSimulado.class) {
            original = TRANSACOES.stream()
                    .filter(t -> t.status == Status.CONFIRMADA && t.original == null && t.carteira == carteira)
                    .filter(t -> Integer.parseInt(t.nsuSitef) == Integer.parseInt(c.nsuSitef))
                    .filter(t -> t.valor.compareTo(c.valor) == 0)
                    .filter(t -> t.dataHora.toLocalDate().equals(c.dataHora.toLocalDate()))
                    .findFirst().orElse(null);
        }
        if (original == null) {
            msgOk("Transação não encontrada ou já cancelada.");
            return JCliSiTefI.ERRO_NEGADA_SITEF;
        }
        if (!simNao("Confirma o cancelamento da transação NSU " + original.nsuSitef + " de R$ " + moeda(original.valor) + "?")) {
            return JCliSiTefI.ERRO_CANCELADO_OPERADOR;
        }
        mensagem(JCliSiTefI.CMD_MSG_AMBOS, "Processando cancelamento, aguarde...");
        esperar(1000);
        Transacao t = new Transacao();
        t.original = original;
        t.valor = original.valor;
        t.cupomFiscal = cupomFiscal;
        t.carteira = original.carteira;
        t.credito = original.credito;
        t.cartao = original.cartao;
        t.parcelas = original.parcelas;
        t.bandeira = original.bandeira;
        t.descricao = "CANCELAMENTO " + original.descricao;
        aprovar(t);
        mensagem(JCliSiTefI.CMD_MSG_AMBOS, "Cancelamento aprovado.");
        return JCliSiTefI.OK;
    }

    private int gerencial(String cupomFiscal) throws InterruptedException {
        String opcao = menu("Funções gerenciais", "1:Teste de comunicação;2:Cancelamento de transação;3:Reimpressão do último comprovante;4:Carga de tabelas no pinpad");
        if (opcao == null) {
            return JCliSiTefI.ERRO_CANCELADO_OPERADOR;
        }
        switch (opcao) {
            case "1":
                mensagem(JCliSiTefI.CMD_MSG_OPERADOR, "Testando comunicação com o SiTef...");
                esperar(800);
                // The communication test here only waits and reports success; it reaches no SiTef
                // server, so it never fails.
                msgOk("Comunicação com o SiTef OK. Loja " + codigoLoja + ", terminal " + numeroTerminal + ".");
                return JCliSiTefI.OK;
            case "2":
                return cancelamento(false, cupomFiscal);
            case "3":
                return reimpressao();
            default:
                return cargaTabelas();
        }
    }

    private int reimpressao() throws InterruptedException {
        Transacao ultima;
        synchronized (SiTefSimulado.class) {
            ultima = TRANSACOES.isEmpty() ? null : TRANSACOES.get(TRANSACOES.size() - 1);
        }
        if (ultima == null) {
            msgOk("Não há comprovante para reimprimir.");
            return JCliSiTefI.ERRO_NEGADA_SITEF;
        }
        armazenar(CAMPO_VIA_CLIENTE, "REIMPRESSAO\n" + ultima.viaCliente);
        armazenar(CAMPO_VIA_ESTABELECIMENTO, "REIMPRESSAO\n" + ultima.viaEstabelecimento);
        return JCliSiTefI.OK;
    }

    private int cargaTabelas() throws InterruptedException {
        mensagem(JCliSiTefI.CMD_MSG_AMBOS, "Carregando tabelas no pinpad (" + portaPinPad + ")...");
        // No pinpad is contacted and no tables are loaded; the configured port only appears in the
        // message, and the function always ends OK.
        esperar(2000);
        msgOk("Carga de tabelas do pinpad concluída.");
        return JCliSiTefI.OK;
    }

    /** Numbers the transaction, keeps it as pending and stores its fields with the client. */
    private void aprovar(Transacao t) throws InterruptedException {
        t.dataHora = LocalDateTime.now();
        t.nsuSitef = String.format("%06d", NSU.incrementAndGet() % 1000000);
        // The host NSU and the authorisation code are random strings here, not values returned by
        // an acquirer.
        t.nsuHost = aleatorio("0123456789", 9);
        t.autorizacao = aleatorio("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", 6);
        t.status = Status.PENDENTE;
        t.viaCliente = comprovante(t, "VIA CLIENTE");
        t.viaEstabelecimento = comprovante(t, "VIA ESTABELECIMENTO");
        synchronized (SiTefSimulado.class) {
            TRANSACOES.add(t);
        }
        armazenar(CAMPO_NSU_SITEF, t.nsuSitef);
        armazenar(CAMPO_NSU_HOST, t.nsuHost);
        armazenar(CAMPO_AUTORIZACAO_NFCE, t.autorizacao);
        armazenar(CAMPO_BANDEIRA_NFCE, t.bandeira.codigoNfce);
        armazenar(CAMPO_NOME_INSTITUICAO, t.bandeira.nome);
        armazenar(CAMPO_VIA_CLIENTE, t.viaCliente);
        armazenar(CAMPO_VIA_ESTABELECIMENTO, t.viaEstabelecimento);
    }

    /** Confirms or undoes every pending transaction of the fiscal document. */
    static synchronized void finalizar(boolean confirma, String cupomFiscal) {
        for (Transacao t : TRANSACOES) {
            if (t.status == Status.PENDENTE && t.cupomFiscal.equals(cupomFiscal)) {
                t.status = confirma ? Status.CONFIRMADA : Status.DESFEITA;
                if (confirma && t.original != null) {
                    t.original.status = Status.CANCELADA;
                }
            }
        }
    }

    private String comprovante(Transacao t, String via) {
        StringBuilder sb = new StringBuilder();
        sb.append(centro(t.descricao)).append('\n');
        sb.append(centro(via)).append('\n');
        sb.append(centro(t.bandeira.nome.toUpperCase())).append('\n');
        if (!cnpjEstabelecimento.isEmpty()) {
            sb.append("CNPJ: ").append(cnpjEstabelecimento).append('\n');
        }
        sb.append("LOJA: ").append(codigoLoja).append("  TERMINAL: ").append(numeroTerminal).append('\n');
        sb.append(DATA_HORA.format(t.dataHora)).append('\n');
        if (t.cartao != null) {
            sb.append("CARTAO: ").append("************").append(t.cartao.substring(t.cartao.length() - 4)).append('\n');
        }
        sb.append("VALOR: R$ ").append(moeda(t.valor)).append('\n');
        if (t.parcelas > 1) {
            sb.append("PARCELAS: ").append(t.parcelas).append('\n');
        }
        sb.append("NSU SITEF: ").append(t.nsuSitef).append("  NSU HOST: ").append(t.nsuHost).append('\n');
        sb.append("AUTORIZACAO: ").append(t.autorizacao).append('\n');
        if (t.original != null) {
            sb.append("TRANSACAO CANCELADA: NSU ").append(t.original.nsuSitef).append(" DE ")
                    .append(DATA_HORA.format(t.original.dataHora)).append('\n');
        }
        sb.append(centro(t.original != null ? "CANCELAMENTO AUTORIZADO" : "TRANSACAO AUTORIZADA"));
        return sb.toString();
    }

    // ---------------------------------------------------------------- dialogue steps

    /** Runs the steps in order: a step answering false (operator went back) returns to the previous one. */
    private void etapas(Etapa... etapas) throws InterruptedException {
        int i = 0;
        while (i < etapas.length) {
            if (etapas[i].executar()) {
                i++;
            } else if (--i < 0) {
                throw new Cancelado();
            }
        }
    }

    private JCliSiTefI.Passo comando(int comando, int tipoCampo, int minimo, int maximo, String texto) throws InterruptedException {
        JCliSiTefI.Passo resposta = cliente.trocar(JCliSiTefI.Passo.comando(comando, tipoCampo, minimo, maximo, texto));
        if (resposta.navegacao == -1) {
            throw new Cancelado();
        }
        return resposta;
    }

    private void titulo(String titulo) throws InterruptedException {
        comando(JCliSiTefI.CMD_TITULO_MENU, 0, 0, 0, titulo);
    }

    private void mensagem(int comando, String texto) throws InterruptedException {
        comando(comando, 0, 0, 0, texto);
    }

    private void msgOk(String texto) throws InterruptedException {
        comando(JCliSiTefI.CMD_MSG_TECLA, 0, 0, 0, texto);
    }

    private void qrcode(String conteudo) throws InterruptedException {
        comando(JCliSiTefI.CMD_QRCODE, 0, 0, 0, conteudo);
    }

    private void armazenar(int tipoCampo, String valor) throws InterruptedException {
        comando(JCliSiTefI.CMD_ARMAZENAR, tipoCampo, 0, 0, valor);
    }

    /** Polls the client with "waiting" for the given time; the operator may cancel meanwhile. */
    private void esperar(long millis) throws InterruptedException {
        long fim = System.currentTimeMillis() + millis;
        do {
            comando(JCliSiTefI.CMD_AGUARDA, 0, 0, 0, "");
            Thread.sleep(250);
        } while (System.currentTimeMillis() < fim);
    }

    /** Menu "1:Texto;2:Texto": the chosen code, or null when the operator went back. */
    private String menu(String titulo, String opcoes) throws InterruptedException {
        titulo(titulo);
        while (true) {
            JCliSiTefI.Passo r = comando(JCliSiTefI.CMD_MENU, 0, 1, 1, opcoes);
            if (r.navegacao == 1) {
                return null;
            }
            String escolha = r.texto == null ? "" : r.texto.trim();
            for (String opcao : opcoes.split(";")) {
                if (!escolha.isEmpty() && opcao.startsWith(escolha + ":")) {
                    return escolha;
                }
            }
            msgOk("Opção inválida.");
        }
    }

    private boolean simNao(String pergunta) throws InterruptedException {
        return "0".equals(comando(JCliSiTefI.CMD_SIM_NAO, 0, 1, 1, pergunta).texto);
    }

    /** Text typed by the operator, or null when the operator went back. */
    private String campo(String pergunta, int minimo, int maximo) throws InterruptedException {
        while (true) {
            JCliSiTefI.Passo r = comando(JCliSiTefI.CMD_CAMPO, 0, minimo, maximo, pergunta);
            if (r.navegacao == 1) {
                return null;
            }
            String texto = r.texto == null ? "" : r.texto.trim();
            if (texto.length() >= minimo && texto.length() <= maximo) {
                return texto;
            }
        }
    }

    private String valorMonetario(String pergunta) throws InterruptedException {
        JCliSiTefI.Passo r = comando(JCliSiTefI.CMD_VALOR, 0, 1, 12, pergunta);
        return r.navegacao == 1 ? null : r.texto;
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Amount as sent by the automation ("1.234,56", "1234.56", "R$ 12,50"...): the last '.' or ','
     * followed by one or two digits at the end is the decimal separator.
     */
    static BigDecimal lerValor(String texto) {
        if (texto == null) {
            return null;
        }
        String s = texto.replaceAll("[^0-9,.]", "");
        if (s.isEmpty()) {
            return null;
        }
        int sep = Math.max(s.lastIndexOf(','), s.lastIndexOf('.'));
        String inteiro = s;
        String decimal = "";
        if (sep >= 0 && s.length() - sep - 1 <= 2) {
            inteiro = s.substring(0, sep);
            decimal = s.substring(sep + 1);
        }
        inteiro = inteiro.replaceAll("[,.]", "");
        return new BigDecimal((inteiro.isEmpty() ? "0" : inteiro) + "." + (decimal.isEmpty() ? "0" : decimal)).setScale(2, RoundingMode.HALF_UP);
    }

    private static String moeda(BigDecimal valor) {
        String s = valor.setScale(2, RoundingMode.HALF_UP).toPlainString();
        String inteiro = s.substring(0, s.length() - 3);
        StringBuilder milhar = new StringBuilder();
        for (int i = 0; i < inteiro.length(); i++) {
            if (i > 0 && (inteiro.length() - i) % 3 == 0) {
                milhar.append('.');
            }
            milhar.append(inteiro.charAt(i));
        }
        return milhar + "," + s.substring(s.length() - 2);
    }

    private static String centro(String texto) {
        int largura = 40;
        int margem = Math.max(0, (largura - texto.length()) / 2);
        return " ".repeat(margem) + texto;
    }

    private static String aleatorio(String alfabeto, int tamanho) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tamanho; i++) {
            sb.append(alfabeto.charAt(RANDOM.nextInt(alfabeto.length())));
        }
        return sb.toString();
    }

    private static boolean luhn(String numero) {
        int soma = 0;
        boolean dobra = false;
        for (int i = numero.length() - 1; i >= 0; i--) {
            int d = numero.charAt(i) - '0';
            if (dobra) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            soma += d;
            dobra = !dobra;
        }
        return soma % 10 == 0;
    }

    private static Bandeira bandeira(String numero) {
        for (String prefixo : new String[]{"4011", "4312", "4389", "4514", "4576", "5041", "5066", "5067", "509", "6277", "6362", "6363", "650", "6516", "6550"}) {
            if (numero.startsWith(prefixo)) {
                return Bandeira.ELO;
            }
        }
        if (numero.startsWith("606282") || numero.startsWith("3841")) {
            return Bandeira.HIPERCARD;
        }
        if (numero.startsWith("4")) {
            return Bandeira.VISA;
        }
        int dois = Integer.parseInt(numero.substring(0, 2));
        int quatro = Integer.parseInt(numero.substring(0, 4));
        if ((dois >= 51 && dois <= 55) || (quatro >= 2221 && quatro <= 2720)) {
            return Bandeira.MASTERCARD;
        }
        if (dois == 34 || dois == 37) {
            return Bandeira.AMEX;
        }
        if (dois == 36 || dois == 38 || (dois == 30 && quatro <= 3059)) {
            return Bandeira.DINERS;
        }
        if (dois == 35) {
            return Bandeira.JCB;
        }
        if (numero.startsWith("6011") || dois == 64 || dois == 65) {
            return Bandeira.DISCOVER;
        }
        return Bandeira.OUTROS;
    }

    /** Card brands with their NFC-e code (tBand). */
    private enum Bandeira {
        VISA("01", "Visa"), MASTERCARD("02", "Mastercard"), AMEX("03", "American Express"), DINERS("05", "Diners Club"),
        ELO("06", "Elo"), HIPERCARD("07", "Hipercard"), DISCOVER("14", "Discover"), JCB("18", "JCB"), OUTROS("99", "Outros");

        final String codigoNfce;
        final String nome;

        Bandeira(String codigoNfce, String nome) {
            this.codigoNfce = codigoNfce;
            this.nome = nome;
        }
    }

    private enum Status { PENDENTE, CONFIRMADA, DESFEITA, CANCELADA }

    private static final class Transacao {
        String cupomFiscal;
        String descricao;
        BigDecimal valor;
        boolean credito;
        boolean carteira;
        int parcelas;
        String cartao;
        YearMonth vencimento;
        Bandeira bandeira;
        LocalDateTime dataHora;
        String nsuSitef;
        String nsuHost;
        String autorizacao;
        String viaCliente;
        String viaEstabelecimento;
        Transacao original;
        Status status;
    }

    private interface Etapa {
        /** true to go on, false when the operator went back. */
        boolean executar() throws InterruptedException;
    }

    /** The operator cancelled (navigation -1). */
    private static final class Cancelado extends RuntimeException {
        Cancelado() {
            super(null, null, false, false);
        }
    }
}
