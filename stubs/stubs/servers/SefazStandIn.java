// Stand-in for the SEFAZ web services (NF-e/NFC-e 4.00 as java-nfe 4.00.48 calls them, and the MDF-e 3.00 services
// as the java-mdfe stand-in calls them), written from the callers (service/dfe/NfeService, view/venda/nfe/*,
// jobs/JobBuscaNotasEntrada, view/compra/FrmNFeEmitidasContra, service/mdfe/MdfeSefazService) and the published
// NF-e/MDF-e layouts. It reads each signed request and answers from it; what it authorises is kept.
package stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.Key;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One SOAP 1.2 endpoint for every service: any POST (e.g. /ws/NFeAutorizacao4/NFeAutorizacao4.asmx or
 * /ws/MDFeRecepcaoSinc/MDFeRecepcaoSinc.asmx) is dispatched on the message it carries:
 * <ul>
 * <li>consStatServ: 107 in operation;</li>
 * <li>enviNFe: checks each NF-e (signature, access key and check digit, items, product total); synchronous
 * (indSinc 1) answers 104 with protNFe 100 (or the rejection), asynchronous answers 103 with a receipt that
 * consReciNFe then answers;</li>
 * <li>consSitNFe: 100 / 101 (cancelled) with the protocol and the registered events, 217 when unknown;</li>
 * <li>envEvento: cancel (110111, 110112), correction letter (110110), recipient manifestations (2102xx) and
 * other events: 135, or the rejection;</li>
 * <li>inutNFe: 102, or 241 when a number of the range was used, 206 when already voided;</li>
 * <li>distDFeInt: the NF-e this stand-in authorised whose recipient is the querying CNPJ/CPF, by NSU (resNFe) or
 * by key (procNFe, for the recipient once it manifested Ciência or Confirmação; the resNFe before);</li>
 * <li>ConsCad: 259 (no taxpayer register here);</li>
 * <li>MDF-e: MDFe (gzip+Base64, MDFeRecepcaoSinc) 100, consSitMDFe 100/101/132, eventoMDFe 110111 / 110112:
 * 135.</li>
 * </ul>
 * GET with a 44-digit key anywhere in the URL (the NFC-e QR code / consultation addresses of
 * WebServicesNfe-local.ini) answers the situation of that key as text.
 */
public class SefazStandIn extends ServidorStandIn {

    private static final String NS_NFE = "http://www.portalfiscal.inf.br/nfe";
    private static final String NS_MDFE = "http://www.portalfiscal.inf.br/mdfe";
    private static final String NS_SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
    private static final String NS_DSIG = XMLSignature.XMLNS;
    private static final String VER_APLIC = "STANDIN_SEFAZ_1.0";
    private static final DateTimeFormatter DATA_HORA = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    private static final Pattern CHAVE = Pattern.compile("(?<!\\d)(\\d{44})(?!\\d)");

    private final Map<String, Documento> documentos = new ConcurrentHashMap<>();
    private final Map<String, List<Documento>> recibos = new ConcurrentHashMap<>();
    private final List<Evento> eventos = new CopyOnWriteArrayList<>();
    private final List<String> inutilizacoes = new CopyOnWriteArrayList<>();
    private final List<Documento> distribuicao = new CopyOnWriteArrayList<>();
    private final AtomicLong sequencia = new AtomicLong(Instant.now().getEpochSecond() % 1_000_000_000L);

    public SefazStandIn(int porta, Path pasta) {
        super(porta, pasta);
    }

    /**
     * One NF-e, NFC-e or MDF-e the stand-in received, with the answer it gave.
     */
    public static class Documento {
        private final String chave;
        private final String modelo;
        private final String xml;
        private final Element elemento;
        private final String cnpjEmitente;
        private final String destinatario;
        private final String digVal;
        private volatile String cStat;
        private volatile String xMotivo;
        private volatile String nProt;
        private volatile String dhRecbto;
        private volatile String protocoloXml;
        private volatile long nsu;
        private final List<Evento> eventos = new CopyOnWriteArrayList<>();

        Documento(String chave, String modelo, Element elemento, String xml, String cnpjEmitente, String destinatario, String digVal) {
            this.chave = chave;
            this.modelo = modelo;
            this.elemento = elemento;
            this.xml = xml;
            this.cnpjEmitente = cnpjEmitente;
            this.destinatario = destinatario;
            this.digVal = digVal;
        }

        public String getChave() {
            return chave;
        }

        public String getModelo() {
            return modelo;
        }

        /**
         * The signed document as received.
         */
        public String getXml() {
            return xml;
        }

        /**
         * 100 authorised, 101 cancelled, 132 closed (MDF-e), or the rejection code.
         */
        public String getCStat() {
            return cStat;
        }

        public String getXMotivo() {
            return xMotivo;
        }

        public String getNProt() {
            return nProt;
        }

        public String getDigVal() {
            return digVal;
        }

        public List<Evento> getEventos() {
            return Collections.unmodifiableList(eventos);
        }
    }

    /**
     * One event registered (or refused) for a key.
     */
    public static class Evento {
        private final String chave;
        private final String tpEvento;
        private final String nSeqEvento;
        private final String cStat;
        private final String xMotivo;
        private final String nProt;
        private final String xml;
        private final String retornoXml;

        Evento(String chave, String tpEvento, String nSeqEvento, String cStat, String xMotivo, String nProt, String xml, String retornoXml) {
            this.chave = chave;
            this.tpEvento = tpEvento;
            this.nSeqEvento = nSeqEvento;
            this.cStat = cStat;
            this.xMotivo = xMotivo;
            this.nProt = nProt;
            this.xml = xml;
            this.retornoXml = retornoXml;
        }

        public String getChave() {
            return chave;
        }

        public String getTpEvento() {
            return tpEvento;
        }

        public String getNSeqEvento() {
            return nSeqEvento;
        }

        public String getCStat() {
            return cStat;
        }

        public String getXMotivo() {
            return xMotivo;
        }

        public String getNProt() {
            return nProt;
        }

        public String getXml() {
            return xml;
        }
    }

    public Map<String, Documento> getDocumentos() {
        return Collections.unmodifiableMap(documentos);
    }

    public List<Evento> getEventos() {
        return Collections.unmodifiableList(eventos);
    }

    /**
     * Ids (ID + cUF + ano + CNPJ + mod + serie + nNFIni + nNFFin) of the voided number ranges.
     */
    public List<String> getInutilizacoes() {
        return Collections.unmodifiableList(inutilizacoes);
    }

    @Override
    protected void registrar(HttpServer servidor) {
        servidor.createContext("/", seguro(this::atender));
    }

    // ------------------------------------------------------------------------------------------ dispatch

    private void atender(HttpExchange troca) throws Exception {
        if ("GET".equals(troca.getRequestMethod())) {
            consultaPublica(troca);
            return;
        }
        byte[] corpo = lerCorpo(troca);
        Document soap;
        try {
            soap = parse(corpo);
        } catch (Exception e) {
            falha(troca, "Mensagem SOAP inválida: " + e.getMessage());
            return;
        }
        Element body = primeiro(soap.getDocumentElement(), "Body");
        Element operacao = body == null ? null : filhoElemento(body);
        if (operacao == null) {
            falha(troca, "SOAP sem Body");
            return;
        }
        Element dados = operacao.getLocalName().endsWith("DadosMsg") ? operacao : primeiro(operacao, "nfeDadosMsg");
        if (dados == null) {
            falha(troca, "Elemento nfeDadosMsg/mdfeDadosMsg não encontrado");
            return;
        }
        Element mensagem = filhoElemento(dados);
        if (mensagem == null && dados.getLocalName().equals("mdfeDadosMsg")) {
            mensagem = descompactar(dados.getTextContent().trim());
        }
        if (mensagem == null) {
            falha(troca, "Mensagem de dados vazia");
            return;
        }
        registrarIds(mensagem);
        String retorno = switch (mensagem.getLocalName()) {
            case "consStatServ" -> statusServico(mensagem);
            case "enviNFe" -> autorizacao(mensagem);
            case "consReciNFe" -> consultaRecibo(mensagem);
            case "consSitNFe" -> consultaSituacao(mensagem);
            case "envEvento" -> eventoNfe(mensagem);
            case "inutNFe" -> inutilizacao(mensagem);
            case "distDFeInt" -> distribuicao(mensagem);
            case "ConsCad" -> consultaCadastro(mensagem);
            case "MDFe" -> autorizacaoMdfe(mensagem);
            case "consSitMDFe" -> consultaMdfe(mensagem);
            case "eventoMDFe" -> eventoMdfe(mensagem);
            default -> null;
        };
        if (retorno == null) {
            falha(troca, "Mensagem não reconhecida: " + mensagem.getLocalName());
            return;
        }
        String ns = dados.getNamespaceURI() == null ? "" : dados.getNamespaceURI();
        String conteudo;
        if (operacao == dados) {
            String nome = dados.getLocalName().startsWith("mdfe") ? resultadoMdfe(mensagem.getLocalName()) : "nfeResultMsg";
            conteudo = "<" + nome + " xmlns=\"" + ns + "\">" + retorno + "</" + nome + ">";
        } else {
            String nome = operacao.getLocalName();
            conteudo = "<" + nome + "Response xmlns=\"" + ns + "\"><" + nome + "Result>" + retorno + "</" + nome + "Result></" + nome
                    + "Response>";
        }
        String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + NS_SOAP12 + "\"><soap:Body>"
                + conteudo + "</soap:Body></soap:Envelope>";
        responder(troca, 200, "application/soap+xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
    }

    private static String resultadoMdfe(String mensagem) {
        return switch (mensagem) {
            case "MDFe" -> "mdfeRecepcaoResult";
            case "consSitMDFe" -> "mdfeConsultaMDFResult";
            default -> "mdfeRecepcaoEventoResult";
        };
    }

    private static void falha(HttpExchange troca, String motivo) throws IOException {
        String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + NS_SOAP12 + "\"><soap:Body>"
                + "<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"pt-BR\">"
                + esc(motivo) + "</soap:Text></soap:Reason></soap:Fault></soap:Body></soap:Envelope>";
        responder(troca, 500, "application/soap+xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
    }

    private void consultaPublica(HttpExchange troca) throws IOException {
        Matcher chave = CHAVE.matcher(String.valueOf(troca.getRequestURI()));
        Documento documento = chave.find() ? documentos.get(chave.group(1)) : null;
        String texto = documento == null ? "Documento não encontrado na base da SEFAZ (stand-in)."
                : "Chave " + documento.chave + ": " + documento.cStat + " - " + documento.xMotivo
                        + (documento.nProt == null ? "" : " (protocolo " + documento.nProt + ")");
        // The real NFC-e consultation addresses answer an HTML page. This stub answers one
        // plain-text line, with 404 when it did not authorise the key.
        responder(troca, documento == null ? 404 : 200, "text/plain; charset=UTF-8", texto.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------------------------------ NF-e

    private String statusServico(Element pedido) {
        String tpAmb = texto(pedido, "tpAmb");
        String cUF = texto(pedido, "cUF");
        boolean valido = "STATUS".equals(texto(pedido, "xServ")) && tpAmb != null;
        // A well-formed request always gets 107 here. The real SEFAZ service can also answer 108
        // or 109 while the service is paralysed.
        return "<retConsStatServ xmlns=\"" + NS_NFE + "\" versao=\"4.00\">" + tag("tpAmb", tpAmb) + tag("verAplic", VER_APLIC)
                + tag("cStat", valido ? "107" : "215") + tag("xMotivo", valido ? "Serviço em Operação" : "Rejeição: Falha no schema XML")
                + tag("cUF", cUF) + tag("dhRecbto", agora()) + (valido ? tag("tMed", "1") : "") + "</retConsStatServ>";
    }

    private String autorizacao(Element pedido) throws Exception {
        String tpAmb = null;
        String cUF = null;
        List<Element> notas = filhos(pedido, "NFe");
        List<String> protocolos = new ArrayList<>();
        List<Documento> processados = new ArrayList<>();
        String loteStatus = null;
        String loteMotivo = null;
        if (notas.isEmpty() || texto(pedido, "idLote") == null) {
            loteStatus = "225";
            loteMotivo = "Rejeição: Falha no Schema XML do lote de NFe";
        }
        for (Element nfe : notas) {
            Element infNFe = primeiro(nfe, "infNFe");
            Element ide = infNFe == null ? null : primeiro(infNFe, "ide");
            if (ide == null || filhos(infNFe, "det").isEmpty()) {
                // The schema requires ide and at least one det: a note without items fails the batch schema.
                loteStatus = "225";
                loteMotivo = "Rejeição: Falha no Schema XML do lote de NFe" + (ide == null ? "" : " (NF-e sem itens)");
                break;
            }
            tpAmb = texto(ide, "tpAmb");
            cUF = texto(ide, "cUF");
            Documento documento = receberNfe(nfe, infNFe, ide);
            processados.add(documento);
            protocolos.add(protocolo(documento, tpAmb));
        }
        if (loteStatus != null) {
            return "<retEnviNFe xmlns=\"" + NS_NFE + "\" versao=\"4.00\">" + tag("tpAmb", tpAmb == null ? texto(pedido, "tpAmb") : tpAmb)
                    + tag("verAplic", VER_APLIC) + tag("cStat", loteStatus) + tag("xMotivo", loteMotivo) + tag("cUF", cUF)
                    + tag("dhRecbto", agora()) + "</retEnviNFe>";
        }
        String cabecalho = "<retEnviNFe xmlns=\"" + NS_NFE + "\" versao=\"4.00\">" + tag("tpAmb", tpAmb) + tag("verAplic", VER_APLIC);
        if ("1".equals(texto(pedido, "indSinc"))) {
            return cabecalho + tag("cStat", "104") + tag("xMotivo", "Lote processado") + tag("cUF", cUF) + tag("dhRecbto", agora())
                    + String.join("", protocolos) + "</retEnviNFe>";
        }
        // Every asynchronous batch is processed at once in this stub, so consReciNFe never sees it
        // pending. The real service can answer 105 (batch still in processing) to consReciNFe
        // before giving the protocols.
        String recibo = String.format("%2s", cUF).replace(' ', '0') + "1" + String.format("%012d", sequencia.incrementAndGet() % 1_000_000_000_000L);
        recibos.put(recibo, processados);
        return cabecalho + tag("cStat", "103") + tag("xMotivo", "Lote recebido com sucesso") + tag("cUF", cUF) + tag("dhRecbto", agora())
                + "<infRec>" + tag("nRec", recibo) + tag("tMed", "1") + "</infRec></retEnviNFe>";
    }

    private String consultaRecibo(Element pedido) {
        String tpAmb = texto(pedido, "tpAmb");
        String recibo = texto(pedido, "nRec");
        List<Documento> lote = recibo == null ? null : recibos.get(recibo);
        StringBuilder xml = new StringBuilder("<retConsReciNFe xmlns=\"" + NS_NFE + "\" versao=\"4.00\">").append(tag("tpAmb", tpAmb))
                .append(tag("verAplic", VER_APLIC)).append(tag("nRec", recibo));
        if (lote == null) {
            xml.append(tag("cStat", "106")).append(tag("xMotivo", "Rejeição: Lote não localizado")).append(tag("cUF", recibo == null
                    || recibo.length() < 2 ? null : recibo.substring(0, 2))).append(tag("dhRecbto", agora()));
        } else {
            xml.append(tag("cStat", "104")).append(tag("xMotivo", "Lote processado")).append(tag("cUF", recibo.substring(0, 2)))
                    .append(tag("dhRecbto", agora()));
            for (Documento documento : lote) {
                xml.append(documento.protocoloXml);
            }
        }
        return xml.append("</retConsReciNFe>").toString();
    }

    /**
     * Checks one NF-e and, when it passes, authorises it (issuing a protocol number).
     */
    private Documento receberNfe(Element nfe, Element infNFe, Element ide) throws Exception {
        String id = infNFe.getAttribute("Id");
        String chave = id.startsWith("NFe") ? id.substring(3) : id;
        Element emit = primeiro(infNFe, "emit");
        Element dest = primeiro(infNFe, "dest");
        String cnpjEmit = emit == null ? null : (texto(emit, "CNPJ") != null ? texto(emit, "CNPJ") : texto(emit, "CPF"));
        String cnpjDest = dest == null ? null : (texto(dest, "CNPJ") != null ? texto(dest, "CNPJ") : texto(dest, "CPF"));
        String digVal = digestValue(nfe);
        Documento documento = new Documento(chave, texto(ide, "mod"), nfe, serializar(nfe), cnpjEmit, cnpjDest, digVal);

        String[] rejeicao = validarNfe(nfe, infNFe, ide, chave, cnpjEmit);
        Documento anterior = rejeicao == null ? documentos.get(chave) : null;
        if (anterior != null && ("100".equals(anterior.cStat) || "101".equals(anterior.cStat))) {
            rejeicao = new String[] {"204", "Rejeição: Duplicidade de NF-e [nProt:" + anterior.nProt + "][dhAut:" + anterior.dhRecbto + "]"};
        }
        documento.dhRecbto = agora();
        if (rejeicao != null) {
            documento.cStat = rejeicao[0];
            documento.xMotivo = rejeicao[1];
            gravar("nfe/rejeitadas", chave + "-" + rejeicao[0] + ".xml", documento.xml.getBytes(StandardCharsets.UTF_8));
            return documento;
        }
        documento.cStat = "100";
        documento.xMotivo = "Autorizado o uso da NF-e";
        documento.nProt = novoProtocolo(texto(ide, "cUF"));
        documentos.put(chave, documento);
        if (cnpjDest != null) {
            synchronized (distribuicao) {
                // NSU numbering is per interested party (the recipient).
                documento.nsu = distribuicao.stream().filter(d -> cnpjDest.equals(d.destinatario)).count() + 1L;
                distribuicao.add(documento);
            }
        }
        gravar("nfe", chave + "-nfe.xml", documento.xml.getBytes(StandardCharsets.UTF_8));
        return documento;
    }

    /**
     * The rejection {cStat, xMotivo} of a note, or null when it may be authorised.
     */
    private String[] validarNfe(Element nfe, Element infNFe, Element ide, String chave, String cnpjEmit) {
        if (primeiroNs(nfe, NS_DSIG, "Signature") == null) {
            return new String[] {"225", "Rejeição: Falha no Schema XML do lote de NFe (NF-e sem assinatura)"};
        }
        if (!chave.matches("\\d{44}")) {
            return new String[] {"502", "Rejeição: Erro na Chave de Acesso - Campo Id não corresponde à concatenação dos campos correspondentes"};
        }
        if (!chave.substring(43).equals(digito(chave.substring(0, 43)))) {
            return new String[] {"253", "Rejeição: Digito Verificador da chave de acesso composta inválida"};
        }
        String dhEmi = texto(ide, "dhEmi");
        String aamm = dhEmi == null || dhEmi.length() < 7 ? "" : dhEmi.substring(2, 4) + dhEmi.substring(5, 7);
        String montada = texto(ide, "cUF") + aamm + zeros(cnpjEmit, 14) + texto(ide, "mod") + zeros(texto(ide, "serie"), 3)
                + zeros(texto(ide, "nNF"), 9) + texto(ide, "tpEmis") + zeros(texto(ide, "cNF"), 8) + texto(ide, "cDV");
        if (!chave.equals(montada)) {
            return new String[] {"502", "Rejeição: Erro na Chave de Acesso - Campo Id não corresponde à concatenação dos campos correspondentes"};
        }
        if (!assinaturaValida(nfe)) {
            return new String[] {"297", "Rejeição: Assinatura difere do calculado"};
        }
        BigDecimal soma = BigDecimal.ZERO;
        for (Element det : filhos(infNFe, "det")) {
            Element prod = primeiro(det, "prod");
            String vProd = prod == null ? null : texto(prod, "vProd");
            if (vProd == null) {
                return new String[] {"225", "Rejeição: Falha no Schema XML do lote de NFe (item sem vProd)"};
            }
            if (!"0".equals(texto(prod, "indTot"))) {
                soma = soma.add(new BigDecimal(vProd));
            }
        }
        Element total = primeiro(infNFe, "total");
        Element icmsTot = total == null ? null : primeiro(total, "ICMSTot");
        String vProdTotal = icmsTot == null ? null : texto(icmsTot, "vProd");
        if (vProdTotal == null) {
            return new String[] {"225", "Rejeição: Falha no Schema XML do lote de NFe (sem total)"};
        }
        if (new BigDecimal(vProdTotal).compareTo(soma) != 0) {
            return new String[] {"564", "Rejeição: Total do Produto / Serviço difere do somatório dos itens"};
        }
        return null;
    }

    private String protocolo(Documento documento, String tpAmb) {
        String xml = "<protNFe versao=\"4.00\"><infProt" + (documento.nProt == null ? "" : " Id=\"ID" + documento.nProt + "\"") + ">"
                + tag("tpAmb", tpAmb) + tag("verAplic", VER_APLIC) + tag("chNFe", documento.chave) + tag("dhRecbto", documento.dhRecbto)
                + tag("nProt", documento.nProt) + tag("digVal", documento.digVal) + tag("cStat", documento.cStat)
                + tag("xMotivo", documento.xMotivo) + "</infProt></protNFe>";
        if ("100".equals(documento.cStat)) {
            documento.protocoloXml = xml;
            try {
                gravar("nfe", documento.chave + "-procNFe.xml", ("<nfeProc xmlns=\"" + NS_NFE + "\" versao=\"4.00\">"
                        + documento.xml + xml + "</nfeProc>").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        } else if (documento.protocoloXml == null) {
            documento.protocoloXml = xml;
        }
        return xml;
    }

    private String consultaSituacao(Element pedido) {
        String tpAmb = texto(pedido, "tpAmb");
        String chave = texto(pedido, "chNFe");
        StringBuilder xml = new StringBuilder("<retConsSitNFe xmlns=\"" + NS_NFE + "\" versao=\"4.00\">").append(tag("tpAmb", tpAmb))
                .append(tag("verAplic", VER_APLIC));
        Documento documento = chave == null ? null : documentos.get(chave);
        if (chave == null || !chave.matches("\\d{44}") || !chave.substring(43).equals(digito(chave.substring(0, 43)))) {
            xml.append(tag("cStat", "236")).append(tag("xMotivo", "Rejeição: Chave de Acesso inválida"));
        } else if (documento == null) {
            xml.append(tag("cStat", "217")).append(tag("xMotivo", "Rejeição: NF-e não consta na base de dados da SEFAZ"));
        } else {
            xml.append(tag("cStat", documento.cStat)).append(tag("xMotivo", documento.xMotivo));
        }
        xml.append(tag("cUF", chave != null && chave.length() >= 2 ? chave.substring(0, 2) : null)).append(tag("dhRecbto", agora()))
                .append(tag("chNFe", chave));
        if (documento != null) {
            xml.append(documento.protocoloXml);
            for (Evento evento : documento.eventos) {
                if ("135".equals(evento.cStat)) {
                    xml.append("<procEventoNFe versao=\"1.00\">").append(evento.xml).append(evento.retornoXml).append("</procEventoNFe>");
                }
            }
        }
        return xml.append("</retConsSitNFe>").toString();
    }

    private String eventoNfe(Element pedido) throws Exception {
        String idLote = texto(pedido, "idLote");
        List<Element> lista = filhos(pedido, "evento");
        String tpAmb = null;
        String cOrgao = null;
        StringBuilder retornos = new StringBuilder();
        for (Element evento : lista) {
            Element info = primeiro(evento, "infEvento");
            if (info == null) {
                continue;
            }
            tpAmb = texto(info, "tpAmb");
            cOrgao = texto(info, "cOrgao");
            retornos.append(registrarEvento(evento, info));
        }
        boolean valido = idLote != null && !lista.isEmpty() && retornos.length() > 0;
        return "<retEnvEvento xmlns=\"" + NS_NFE + "\" versao=\"1.00\">" + tag("idLote", idLote) + tag("tpAmb", tpAmb == null ? "2" : tpAmb)
                + tag("verAplic", VER_APLIC) + tag("cOrgao", cOrgao) + tag("cStat", valido ? "128" : "215")
                + tag("xMotivo", valido ? "Lote de Evento Processado" : "Rejeição: Falha no schema XML") + retornos + "</retEnvEvento>";
    }

    private String registrarEvento(Element evento, Element info) throws Exception {
        String chave = texto(info, "chNFe");
        String tpEvento = texto(info, "tpEvento");
        String nSeq = texto(info, "nSeqEvento");
        Element detalhe = primeiro(info, "detEvento");
        String descricao = detalhe == null ? null : texto(detalhe, "descEvento");
        Documento documento = chave == null ? null : documentos.get(chave);
        String[] resultado = null;
        String esperado = "ID" + tpEvento + chave + (nSeq == null ? "" : String.format("%02d", Integer.parseInt(nSeq)));
        if (chave == null || tpEvento == null || nSeq == null || detalhe == null || !esperado.equals(info.getAttribute("Id"))) {
            resultado = new String[] {"215", "Rejeição: Falha no schema XML (evento com Id, chave, tipo ou sequência inválidos)"};
        } else if (primeiroNs(evento, NS_DSIG, "Signature") == null || !assinaturaValida(evento)) {
            resultado = new String[] {"297", "Rejeição: Assinatura difere do calculado"};
        } else if (documento == null) {
            resultado = new String[] {"494", "Rejeição: Chave de Acesso inexistente"};
        } else if (documento.eventos.stream().anyMatch(e -> "135".equals(e.cStat) && tpEvento.equals(e.tpEvento) && nSeq.equals(e.nSeqEvento))) {
            resultado = new String[] {"573", "Rejeição: Duplicidade de Evento"};
        } else if (tpEvento.equals("110111") || tpEvento.equals("110112")) {
            String justificativa = texto(detalhe, "xJust");
            // Cancellation is accepted here at any time after authorisation. The real SEFAZ also
            // rejects a cancellation sent after the legal deadline with rejection 501.
            if (!"100".equals(documento.cStat)) {
                resultado = new String[] {"580", "Rejeição: O evento exige uma NF-e autorizada"};
            } else if (!documento.nProt.equals(texto(detalhe, "nProt"))) {
                resultado = new String[] {"222", "Rejeição: Protocolo de Autorização de Uso difere do cadastrado"};
            } else if (justificativa == null || justificativa.trim().length() < 15) {
                resultado = new String[] {"215", "Rejeição: Falha no schema XML (justificativa com menos de 15 caracteres)"};
            }
        } else if (tpEvento.equals("110110")) {
            String correcao = texto(detalhe, "xCorrecao");
            int sequencia = Integer.parseInt(nSeq);
            if (!"100".equals(documento.cStat)) {
                resultado = new String[] {"580", "Rejeição: O evento exige uma NF-e autorizada"};
            } else if (correcao == null || correcao.trim().length() < 15 || sequencia < 1 || sequencia > 20) {
                resultado = new String[] {"215", "Rejeição: Falha no schema XML (correção com menos de 15 caracteres ou sequência fora de 1..20)"};
            }
        }
        String cStat = resultado == null ? "135" : resultado[0];
        String xMotivo = resultado == null ? "Evento registrado e vinculado a NF-e" : resultado[1];
        String nProt = resultado == null ? novoProtocolo(chave.substring(0, 2)) : null;
        String retorno = "<retEvento versao=\"1.00\"><infEvento" + (nProt == null ? "" : " Id=\"ID" + nProt + "\"") + ">"
                + tag("tpAmb", texto(info, "tpAmb")) + tag("verAplic", VER_APLIC) + tag("cOrgao", texto(info, "cOrgao"))
                + tag("cStat", cStat) + tag("xMotivo", xMotivo) + tag("chNFe", chave) + tag("tpEvento", tpEvento)
                + tag("xEvento", descricao) + tag("nSeqEvento", nSeq)
                + (documento == null || documento.destinatario == null ? "" : tag(documento.destinatario.length() == 11 ? "CPFDest" : "CNPJDest", documento.destinatario))
                + tag("dhRegEvento", agora()) + tag("nProt", nProt)
                + "</infEvento></retEvento>";
        Evento registro = new Evento(chave, tpEvento, nSeq, cStat, xMotivo, nProt, serializar(evento), retorno);
        eventos.add(registro);
        if (documento != null) {
            documento.eventos.add(registro);
            if (resultado == null && (tpEvento.equals("110111") || tpEvento.equals("110112"))) {
                documento.cStat = "101";
                documento.xMotivo = "Cancelamento de NF-e homologado";
            }
        }
        gravar("eventos", info.getAttribute("Id") + "-" + cStat + ".xml", ("<procEventoNFe xmlns=\"" + NS_NFE + "\" versao=\"1.00\">"
                + registro.xml + retorno + "</procEventoNFe>").getBytes(StandardCharsets.UTF_8));
        return retorno;
    }

    private String inutilizacao(Element pedido) throws Exception {
        Element info = primeiro(pedido, "infInut");
        String tpAmb = info == null ? null : texto(info, "tpAmb");
        String cUF = info == null ? null : texto(info, "cUF");
        String ano = info == null ? null : texto(info, "ano");
        String cnpj = info == null ? null : texto(info, "CNPJ");
        String mod = info == null ? null : texto(info, "mod");
        String serie = info == null ? null : texto(info, "serie");
        String ini = info == null ? null : texto(info, "nNFIni");
        String fim = info == null ? null : texto(info, "nNFFin");
        String[] resultado = null;
        String id = null;
        if (info == null || tpAmb == null || cUF == null || ano == null || cnpj == null || mod == null || serie == null || ini == null
                || fim == null || !"INUTILIZAR".equals(texto(info, "xServ"))) {
            resultado = new String[] {"215", "Rejeição: Falha no schema XML"};
        } else {
            id = "ID" + cUF + ano + zeros(cnpj, 14) + mod + zeros(serie, 3) + zeros(ini, 9) + zeros(fim, 9);
            long inicio = Long.parseLong(ini);
            long termino = Long.parseLong(fim);
            if (!id.equals(info.getAttribute("Id")) || inicio > termino) {
                resultado = new String[] {"215", "Rejeição: Falha no schema XML (Id ou faixa de numeração inválidos)"};
            } else if (primeiroNs(pedido, NS_DSIG, "Signature") == null || !assinaturaValida(pedido)) {
                resultado = new String[] {"297", "Rejeição: Assinatura difere do calculado"};
            } else if (documentos.values().stream().anyMatch(d -> d.chave.substring(6, 20).equals(zeros(cnpj, 14))
                    && d.chave.substring(20, 22).equals(mod) && Long.parseLong(d.chave.substring(22, 25)) == Long.parseLong(serie)
                    && Long.parseLong(d.chave.substring(25, 34)) >= inicio && Long.parseLong(d.chave.substring(25, 34)) <= termino)) {
                resultado = new String[] {"241", "Rejeição: Um número da faixa já foi utilizado"};
            } else if (sobrepoe(cnpj, mod, serie, inicio, termino)) {
                resultado = new String[] {"206", "Rejeição: NF-e já está inutilizada na Base de dados da SEFAZ"};
            }
        }
        String nProt = resultado == null ? novoProtocolo(cUF) : null;
        String retorno = "<retInutNFe xmlns=\"" + NS_NFE + "\" versao=\"4.00\"><infInut" + (nProt == null ? "" : " Id=\"ID" + nProt + "\"") + ">"
                + tag("tpAmb", tpAmb) + tag("verAplic", VER_APLIC) + tag("cStat", resultado == null ? "102" : resultado[0])
                + tag("xMotivo", resultado == null ? "Inutilização de número homologado" : resultado[1]) + tag("cUF", cUF) + tag("ano", ano)
                + tag("CNPJ", cnpj) + tag("mod", mod) + tag("serie", serie) + tag("nNFIni", ini) + tag("nNFFin", fim)
                + tag("dhRecbto", agora()) + tag("nProt", nProt) + "</infInut></retInutNFe>";
        if (nProt != null) {
            inutilizacoes.add(id);
            gravar("inutilizacoes", id + ".xml", ("<procInutNFe xmlns=\"" + NS_NFE + "\" versao=\"4.00\">" + serializar(pedido) + retorno
                    + "</procInutNFe>").getBytes(StandardCharsets.UTF_8));
        }
        return retorno;
    }

    private boolean sobrepoe(String cnpj, String mod, String serie, long inicio, long termino) {
        for (String id : inutilizacoes) {
            // ID + cUF(2) + ano(2) + CNPJ(14) + mod(2) + serie(3) + nNFIni(9) + nNFFin(9)
            if (id.substring(6, 20).equals(zeros(cnpj, 14)) && id.substring(20, 22).equals(mod)
                    && Long.parseLong(id.substring(22, 25)) == Long.parseLong(serie)
                    && Long.parseLong(id.substring(25, 34)) <= termino && Long.parseLong(id.substring(34, 43)) >= inicio) {
                return true;
            }
        }
        return false;
    }

    private String distribuicao(Element pedido) throws Exception {
        String tpAmb = texto(pedido, "tpAmb");
        String interessado = texto(pedido, "CNPJ") != null ? texto(pedido, "CNPJ") : texto(pedido, "CPF");
        List<Documento> doInteressado = new ArrayList<>();
        // Only notes this stub itself authorised are distributed. The real distribution service
        // covers documents from every issuer for the interested party, and it refuses
        // over-frequent queries with 656, which this stub never returns.
        for (Documento documento : distribuicao) {
            if (documento.destinatario != null && documento.destinatario.equals(interessado)) {
                doInteressado.add(documento);
            }
        }
        long maxNsu = doInteressado.isEmpty() ? 0 : doInteressado.get(doInteressado.size() - 1).nsu;
        List<String[]> lote = new ArrayList<>();
        long ultNsu;
        Element dist = primeiro(pedido, "distNSU");
        Element cons = primeiro(pedido, "consNSU");
        Element porChave = primeiro(pedido, "consChNFe");
        if (interessado == null || (dist == null && cons == null && porChave == null)) {
            return retornoDistribuicao(tpAmb, "215", "Rejeição: Falha no schema XML", 0, 0, lote);
        }
        if (dist != null) {
            long desde = Long.parseLong(texto(dist, "ultNSU") == null ? "0" : texto(dist, "ultNSU"));
            ultNsu = desde;
            for (Documento documento : doInteressado) {
                if (documento.nsu > desde && lote.size() < 50) {
                    lote.add(new String[] {nsu(documento.nsu), "resNFe_v1.01.xsd", resumo(documento)});
                    ultNsu = documento.nsu;
                }
            }
            ultNsu = lote.isEmpty() ? Math.max(desde, maxNsu) : ultNsu;
        } else if (cons != null) {
            long procurado = Long.parseLong(texto(cons, "NSU") == null ? "0" : texto(cons, "NSU"));
            ultNsu = procurado;
            for (Documento documento : doInteressado) {
                if (documento.nsu == procurado) {
                    lote.add(new String[] {nsu(documento.nsu), "resNFe_v1.01.xsd", resumo(documento)});
                }
            }
        } else {
            String chave = texto(porChave, "chNFe");
            Documento documento = chave == null ? null : documentos.get(chave);
            ultNsu = maxNsu;
            // The recipient gets the full procNFe once it manifested Ciência (210210) or Confirmação (210200); before, the summary.
            boolean manifestada = documento != null && documento.eventos.stream()
                    .anyMatch(e -> "135".equals(e.cStat) && ("210200".equals(e.tpEvento) || "210210".equals(e.tpEvento)));
            if (documento != null && interessado.equals(documento.destinatario) && !interessado.equals(documento.cnpjEmitente) && !manifestada) {
                lote.add(new String[] {nsu(documento.nsu), "resNFe_v1.01.xsd", resumo(documento)});
            } else if (documento != null && (interessado.equals(documento.destinatario) || interessado.equals(documento.cnpjEmitente))) {
                lote.add(new String[] {nsu(documento.nsu), "procNFe_v4.00.xsd", "<nfeProc xmlns=\"" + NS_NFE + "\" versao=\"4.00\">"
                        + documento.xml + documento.protocoloXml + "</nfeProc>"});
            }
        }
        return lote.isEmpty() ? retornoDistribuicao(tpAmb, "137", "Nenhum documento localizado", ultNsu, maxNsu, lote)
                : retornoDistribuicao(tpAmb, "138", "Documento localizado", ultNsu, maxNsu, lote);
    }

    private String retornoDistribuicao(String tpAmb, String cStat, String xMotivo, long ultNsu, long maxNsu, List<String[]> lote) throws IOException {
        StringBuilder xml = new StringBuilder("<retDistDFeInt xmlns=\"" + NS_NFE + "\" versao=\"1.01\">").append(tag("tpAmb", tpAmb))
                .append(tag("verAplic", VER_APLIC)).append(tag("cStat", cStat)).append(tag("xMotivo", xMotivo))
                .append(tag("dhResp", agora())).append(tag("ultNSU", nsu(ultNsu))).append(tag("maxNSU", nsu(maxNsu)));
        if (!lote.isEmpty()) {
            xml.append("<loteDistDFeInt>");
            for (String[] doc : lote) {
                xml.append("<docZip NSU=\"").append(doc[0]).append("\" schema=\"").append(doc[1]).append("\">")
                        .append(Base64.getEncoder().encodeToString(gzip(doc[2]))).append("</docZip>");
            }
            xml.append("</loteDistDFeInt>");
        }
        return xml.append("</retDistDFeInt>").toString();
    }

    private String resumo(Documento documento) {
        Element infNFe = primeiro(documento.elemento, "infNFe");
        Element ide = primeiro(infNFe, "ide");
        Element emit = primeiro(infNFe, "emit");
        Element icmsTot = primeiro(primeiro(infNFe, "total"), "ICMSTot");
        String documentoEmit = texto(emit, "CNPJ") != null ? tag("CNPJ", texto(emit, "CNPJ")) : tag("CPF", texto(emit, "CPF"));
        return "<resNFe xmlns=\"" + NS_NFE + "\" versao=\"1.01\">" + tag("chNFe", documento.chave) + documentoEmit + tag("xNome", texto(emit, "xNome"))
                + tag("IE", texto(emit, "IE")) + tag("dhEmi", texto(ide, "dhEmi")) + tag("tpNF", texto(ide, "tpNF"))
                + tag("vNF", texto(icmsTot, "vNF")) + tag("digVal", documento.digVal) + tag("dhRecbto", documento.dhRecbto)
                + tag("nProt", documento.nProt) + tag("cSitNFe", "101".equals(documento.cStat) ? "3" : "1") + "</resNFe>";
    }

    private String consultaCadastro(Element pedido) {
        Element info = primeiro(pedido, "infCons");
        String uf = info == null ? null : texto(info, "UF");
        String documento = info == null ? null : (texto(info, "CNPJ") != null ? texto(info, "CNPJ") : texto(info, "CPF"));
        // The register query always answers 259 here, whatever is asked. The real service answers
        // 111 with the taxpayer's registration data when the CNPJ or CPF is registered in the UF.
        return "<retConsCad xmlns=\"" + NS_NFE + "\" versao=\"2.00\"><infCons>" + tag("verAplic", VER_APLIC) + tag("cStat", "259")
                + tag("xMotivo", "Rejeição: CNPJ da consulta não cadastrado como contribuinte na UF") + tag("UF", uf)
                + (documento != null && documento.length() == 11 ? tag("CPF", documento) : tag("CNPJ", documento)) + tag("dhCons", agora())
                + tag("cUF", null) + "</infCons></retConsCad>";
    }

    // ------------------------------------------------------------------------------------------ MDF-e

    private String autorizacaoMdfe(Element mdfe) throws Exception {
        Element info = primeiro(mdfe, "infMDFe");
        Element ide = info == null ? null : primeiro(info, "ide");
        String tpAmb = ide == null ? null : texto(ide, "tpAmb");
        String cUF = ide == null ? null : texto(ide, "cUF");
        String id = info == null ? "" : info.getAttribute("Id");
        String chave = id.startsWith("MDFe") ? id.substring(4) : id;
        String[] rejeicao = null;
        if (ide == null || primeiro(info, "emit") == null || primeiro(info, "infDoc") == null || primeiro(info, "tot") == null) {
            rejeicao = new String[] {"215", "Rejeição: Falha no schema XML"};
        } else if (!chave.matches("\\d{44}") || !chave.substring(43).equals(digito(chave.substring(0, 43)))
                || !chave.substring(43).equals(texto(ide, "cDV"))) {
            rejeicao = new String[] {"253", "Rejeição: Digito Verificador da chave de acesso composta inválida"};
        } else if (primeiroNs(mdfe, NS_DSIG, "Signature") == null || !assinaturaValida(mdfe)) {
            rejeicao = new String[] {"297", "Rejeição: Assinatura difere do calculado"};
        } else if (documentos.containsKey(chave)) {
            rejeicao = new String[] {"204", "Rejeição: Duplicidade de MDF-e [nProt:" + documentos.get(chave).nProt + "]"};
        }
        String inicio = "<retMDFe xmlns=\"" + NS_MDFE + "\" versao=\"3.00\">" + tag("tpAmb", tpAmb) + tag("cUF", cUF) + tag("verAplic", VER_APLIC);
        if (rejeicao != null) {
            return inicio + tag("cStat", rejeicao[0]) + tag("xMotivo", rejeicao[1]) + "</retMDFe>";
        }
        Element emit = primeiro(info, "emit");
        Documento documento = new Documento(chave, "58", mdfe, serializar(mdfe), texto(emit, "CNPJ"), null, digestValue(mdfe));
        documento.cStat = "100";
        documento.xMotivo = "Autorizado o uso do MDF-e";
        documento.nProt = novoProtocolo(cUF);
        documento.dhRecbto = agora();
        documento.protocoloXml = "<protMDFe versao=\"3.00\"><infProt Id=\"MDFe" + documento.nProt + "\">" + tag("tpAmb", tpAmb)
                + tag("verAplic", VER_APLIC) + tag("chMDFe", chave) + tag("dhRecbto", documento.dhRecbto) + tag("nProt", documento.nProt)
                + tag("digVal", documento.digVal) + tag("cStat", "100") + tag("xMotivo", documento.xMotivo) + "</infProt></protMDFe>";
        documentos.put(chave, documento);
        gravar("mdfe", chave + "-mdfeProc.xml", ("<mdfeProc xmlns=\"" + NS_MDFE + "\" versao=\"3.00\">" + documento.xml
                + documento.protocoloXml + "</mdfeProc>").getBytes(StandardCharsets.UTF_8));
        return inicio + tag("cStat", "100") + tag("xMotivo", documento.xMotivo) + documento.protocoloXml + "</retMDFe>";
    }

    private String consultaMdfe(Element pedido) {
        String chave = texto(pedido, "chMDFe");
        Documento documento = chave == null ? null : documentos.get(chave);
        StringBuilder xml = new StringBuilder("<retConsSitMDFe xmlns=\"" + NS_MDFE + "\" versao=\"3.00\">").append(tag("tpAmb", texto(pedido, "tpAmb")))
                .append(tag("verAplic", VER_APLIC));
        if (documento == null || !"58".equals(documento.modelo)) {
            xml.append(tag("cStat", "217")).append(tag("xMotivo", "Rejeição: MDF-e não consta na base de dados da SEFAZ"))
                    .append(tag("cUF", chave != null && chave.length() >= 2 ? chave.substring(0, 2) : null));
        } else {
            xml.append(tag("cStat", documento.cStat)).append(tag("xMotivo", documento.xMotivo)).append(tag("cUF", chave.substring(0, 2)))
                    .append(documento.protocoloXml);
            for (Evento evento : documento.eventos) {
                if ("135".equals(evento.cStat)) {
                    xml.append("<procEventoMDFe versao=\"3.00\">").append(evento.xml).append(evento.retornoXml).append("</procEventoMDFe>");
                }
            }
        }
        return xml.append("</retConsSitMDFe>").toString();
    }

    private String eventoMdfe(Element evento) throws Exception {
        Element info = primeiro(evento, "infEvento");
        String chave = info == null ? null : texto(info, "chMDFe");
        String tpEvento = info == null ? null : texto(info, "tpEvento");
        String nSeq = info == null ? null : texto(info, "nSeqEvento");
        Element detalhe = info == null ? null : primeiro(info, "detEvento");
        Documento documento = chave == null ? null : documentos.get(chave);
        String[] resultado = null;
        String xEvento = "110111".equals(tpEvento) ? "Cancelamento" : "110112".equals(tpEvento) ? "Encerramento" : null;
        if (info == null || chave == null || tpEvento == null || nSeq == null || detalhe == null) {
            resultado = new String[] {"215", "Rejeição: Falha no schema XML"};
        } else if (primeiroNs(evento, NS_DSIG, "Signature") == null || !assinaturaValida(evento)) {
            resultado = new String[] {"297", "Rejeição: Assinatura difere do calculado"};
        } else if (documento == null || !"58".equals(documento.modelo)) {
            resultado = new String[] {"217", "Rejeição: MDF-e não consta na base de dados da SEFAZ"};
        } else if (xEvento == null) {
            resultado = new String[] {"215", "Rejeição: Falha no schema XML (tipo de evento não tratado)"};
        } else if (!"100".equals(documento.cStat)) {
            resultado = new String[] {"609", "Rejeição: MDF-e já " + ("101".equals(documento.cStat) ? "cancelado" : "encerrado")};
        } else if (!documento.nProt.equals(texto(detalhe, "nProt"))) {
            resultado = new String[] {"222", "Rejeição: Protocolo de Autorização de Uso difere do cadastrado"};
        }
        String cStat = resultado == null ? "135" : resultado[0];
        String xMotivo = resultado == null ? "Evento registrado e vinculado a MDF-e" : resultado[1];
        String nProt = resultado == null ? novoProtocolo(chave.substring(0, 2)) : null;
        String retorno = "<retEventoMDFe xmlns=\"" + NS_MDFE + "\" versao=\"3.00\"><infEvento" + (nProt == null ? "" : " Id=\"ID" + nProt + "\"")
                + ">" + tag("tpAmb", info == null ? null : texto(info, "tpAmb")) + tag("verAplic", VER_APLIC)
                + tag("cOrgao", info == null ? null : texto(info, "cOrgao")) + tag("cStat", cStat) + tag("xMotivo", xMotivo)
                + tag("chMDFe", chave) + tag("tpEvento", tpEvento) + tag("xEvento", xEvento) + tag("nSeqEvento", nSeq)
                + tag("dhRegEvento", agora()) + tag("nProt", nProt) + "</infEvento></retEventoMDFe>";
        Evento registro = new Evento(chave, tpEvento, nSeq, cStat, xMotivo, nProt, serializar(evento), retorno);
        eventos.add(registro);
        if (documento != null) {
            documento.eventos.add(registro);
            if (resultado == null) {
                documento.cStat = "110111".equals(tpEvento) ? "101" : "132";
                documento.xMotivo = "110111".equals(tpEvento) ? "Cancelamento de MDF-e homologado" : "Encerramento de MDF-e homologado";
            }
        }
        gravar("mdfe/eventos", (info == null ? "evento" : info.getAttribute("Id")) + "-" + cStat + ".xml",
                ("<procEventoMDFe xmlns=\"" + NS_MDFE + "\" versao=\"3.00\">" + registro.xml + retorno + "</procEventoMDFe>")
                        .getBytes(StandardCharsets.UTF_8));
        return retorno;
    }

    // ------------------------------------------------------------------------------------------ helpers

    /**
     * 15-digit protocol: environment flag, UF, year and a sequence.
     */
    private String novoProtocolo(String cUF) {
        String uf = cUF == null ? "00" : String.format("%2s", cUF).replace(' ', '0');
        return "1" + uf + String.valueOf(OffsetDateTime.now().getYear()).substring(2)
                + String.format("%010d", sequencia.incrementAndGet() % 10_000_000_000L);
    }

    private static String nsu(long valor) {
        return String.format("%015d", valor);
    }

    /**
     * Modulo 11 check digit of the first 43 digits of an access key (weights 2..9 from the right).
     */
    static String digito(String numero) {
        int soma = 0;
        int peso = 2;
        for (int i = numero.length() - 1; i >= 0; i--) {
            soma += (numero.charAt(i) - '0') * peso;
            peso = peso == 9 ? 2 : peso + 1;
        }
        int resto = soma % 11;
        return String.valueOf(resto < 2 ? 0 : 11 - resto);
    }

    private static String zeros(String valor, int tamanho) {
        String digitos = valor == null ? "" : valor.replaceAll("\\D", "");
        return digitos.length() >= tamanho ? digitos : "0".repeat(tamanho - digitos.length()) + digitos;
    }

    private static String agora() {
        return DATA_HORA.format(OffsetDateTime.now(ZoneOffset.ofHours(-3)).truncatedTo(ChronoUnit.SECONDS));
    }

    private static String tag(String nome, String valor) {
        return valor == null ? "" : "<" + nome + ">" + esc(valor) + "</" + nome + ">";
    }

    private static String esc(String valor) {
        return valor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
        fabrica.setNamespaceAware(true);
        fabrica.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static Element descompactar(String base64) throws Exception {
        if (base64.isEmpty()) {
            return null;
        }
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)))) {
            return parse(in.readAllBytes()).getDocumentElement();
        }
    }

    private static byte[] gzip(String texto) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(texto.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static String serializar(Node no) throws Exception {
        javax.xml.transform.Transformer transformador = TransformerFactory.newInstance().newTransformer();
        transformador.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter escritor = new StringWriter();
        transformador.transform(new DOMSource(no), new StreamResult(escritor));
        return escritor.toString();
    }

    private static Element filhoElemento(Element pai) {
        for (Node no = pai.getFirstChild(); no != null; no = no.getNextSibling()) {
            if (no instanceof Element) {
                return (Element) no;
            }
        }
        return null;
    }

    private static List<Element> filhos(Element pai, String nome) {
        List<Element> lista = new ArrayList<>();
        if (pai == null) {
            return lista;
        }
        for (Node no = pai.getFirstChild(); no != null; no = no.getNextSibling()) {
            if (no instanceof Element && nome.equals(no.getLocalName())) {
                lista.add((Element) no);
            }
        }
        return lista;
    }

    /**
     * First descendant with this local name (any namespace).
     */
    private static Element primeiro(Element pai, String nome) {
        if (pai == null) {
            return null;
        }
        NodeList nos = pai.getElementsByTagNameNS("*", nome);
        return nos.getLength() == 0 ? null : (Element) nos.item(0);
    }

    private static Element primeiroNs(Element pai, String ns, String nome) {
        NodeList nos = pai.getElementsByTagNameNS(ns, nome);
        return nos.getLength() == 0 ? null : (Element) nos.item(0);
    }

    private static String texto(Element pai, String nome) {
        Element elemento = primeiro(pai, nome);
        if (elemento == null) {
            return null;
        }
        String valor = elemento.getTextContent().trim();
        return valor.isEmpty() ? null : valor;
    }

    private static String digestValue(Element assinado) {
        Element assinatura = primeiroNs(assinado, NS_DSIG, "Signature");
        Element digest = assinatura == null ? null : primeiroNs(assinatura, NS_DSIG, "DigestValue");
        return digest == null ? null : digest.getTextContent().trim();
    }

    /**
     * Marks every Id attribute as an XML ID, so that signature references (#NFe..., #ID...) resolve.
     */
    private static void registrarIds(Element elemento) {
        NamedNodeMap atributos = elemento.getAttributes();
        if (atributos.getNamedItem("Id") != null) {
            elemento.setIdAttribute("Id", true);
        }
        for (Node no = elemento.getFirstChild(); no != null; no = no.getNextSibling()) {
            if (no instanceof Element) {
                registrarIds((Element) no);
            }
        }
    }

    /**
     * Validates the XML-DSig signature that is a child of the given element (beside the signed infNFe, infEvento,
     * infInut or infMDFe): reference digest and signature value, with the key of the X509 certificate it carries.
     */
    private static boolean assinaturaValida(Element assinado) {
        try {
            // Validated on a document of its own, as it was signed: inclusive C14N would otherwise pick up the
            // namespace declarations of the SOAP envelope around it.
            Element pai = parse(serializar(assinado).getBytes(StandardCharsets.UTF_8)).getDocumentElement();
            registrarIds(pai);
            Element assinatura = null;
            for (Node no = pai.getFirstChild(); no != null; no = no.getNextSibling()) {
                if (no instanceof Element && "Signature".equals(no.getLocalName()) && NS_DSIG.equals(no.getNamespaceURI())) {
                    assinatura = (Element) no;
                }
            }
            if (assinatura == null) {
                return false;
            }
            // The key is simply taken from whatever X509 certificate the signature carries. The
            // real SEFAZ also checks the certificate's ICP-Brasil chain, its validity and that it
            // belongs to the issuer, and this stub checks none of these.
            DOMValidateContext contexto = new DOMValidateContext(new ChaveDoCertificado(), assinatura);
            // NF-e signatures are RSA-SHA1; the JDK's secure validation would refuse SHA-1 outright.
            contexto.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
            XMLSignature xmlSignature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(contexto);
            return xmlSignature.validate(contexto);
        } catch (Exception e) {
            return false;
        }
    }

    private static final class ChaveDoCertificado extends KeySelector {
        @Override
        public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod metodo, XMLCryptoContext contexto)
                throws KeySelectorException {
            if (keyInfo != null) {
                for (Object item : keyInfo.getContent()) {
                    if (item instanceof X509Data) {
                        for (Object dado : ((X509Data) item).getContent()) {
                            if (dado instanceof X509Certificate) {
                                Key chave = ((X509Certificate) dado).getPublicKey();
                                return () -> chave;
                            }
                        }
                    }
                }
            }
            throw new KeySelectorException("Certificado X509 não encontrado na assinatura");
        }
    }
}
