// Stand-in for java-mdfe 3.00.15 (br.com.swconsultoria.mdfe), a library no registry serves: written from the
// callers in info.valnodor.erp (service/mdfe, entity/mdfe, controller/ConfigController, enums/EstadosEnum).
package br.com.swconsultoria.mdfe;

import br.com.swconsultoria.certificado.Certificado;
import br.com.swconsultoria.certificado.CertificadoService;
import br.com.swconsultoria.mdfe.dom.ConfiguracoesMDFe;
import br.com.swconsultoria.mdfe.exception.MdfeException;
import br.com.swconsultoria.mdfe.schema_300.mdfe.TMDFe;
import br.com.swconsultoria.mdfe.schema_300.mdfe.TRetMDFe;
import br.com.swconsultoria.mdfe.schema_300.retConsSitMDFe.TRetConsSitMDFe;
import br.com.swconsultoria.mdfe.util.XmlMdfeUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Signs the MDF-e and its events with the configured certificate and exchanges them with the SEFAZ
 * MDF-e web services (SOAP 1.2): MDFeRecepcaoSinc (MDF-e gzip+Base64 in mdfeDadosMsg, answer
 * retMDFe), MDFeConsulta (consSitMDFe, answer retConsSitMDFe) and MDFeRecepcaoEvento (eventoMDFe,
 * answer retEventoMDFe). Addresses: {@link ConfiguracoesMDFe#getUrlWebService(String)}.
 */
public class MdfeController {

    private static final String NS = XmlMdfeUtil.NAMESPACE;
    private static final String NS_WSDL = "http://www.portalfiscal.inf.br/mdfe/wsdl/";
    private static final String VERSAO = "3.00";

    private MdfeController() {
    }

    /**
     * Checks the key in the Id and signs infMDFe. Returns the signed MDF-e (Signature filled).
     */
    public static TMDFe montaMDFe(ConfiguracoesMDFe config, TMDFe mdfe, boolean valida) throws MdfeException {
        // When valida is true, this stub only checks that the required groups are present, that
        // the Id has the MDFe-plus-44-digit form, and that the check digit matches both the key
        // and cDV. It never validates the XML against the schemas in the pastaSchemas folder,
        // unlike java-mdfe, which validates the MDF-e against its XSD schemas.
        if (valida) {
            validaMdfe(mdfe);
        }
        String assinado = assinar(config, toXml(mdfe), "infMDFe");
        return fromXml(assinado, TMDFe.class);
    }

    /**
     * Sends the signed MDF-e to MDFeRecepcaoSinc and returns SEFAZ's answer.
     */
    public static TRetMDFe enviarSincrono(ConfiguracoesMDFe config, TMDFe mdfe) throws MdfeException {
        if (mdfe.getSignature() == null) {
            throw new MdfeException("MDF-e não assinado: monte o MDF-e antes de enviar.");
        }
        String dados = Base64.getEncoder().encodeToString(gzip(toXml(mdfe)));
        Element retorno = chamar(config, "MDFeRecepcaoSinc", "mdfeRecepcao", dados, "retMDFe");
        return fromElement(retorno, TRetMDFe.class);
    }

    /**
     * Queries the situation of an MDF-e key (44 digits) at MDFeConsulta.
     */
    public static TRetConsSitMDFe consultarXml(ConfiguracoesMDFe config, String chave) throws MdfeException {
        if (chave == null || !chave.matches("\\d{44}")) {
            throw new MdfeException("Chave do MDF-e inválida: " + chave);
        }
        String consulta = "<consSitMDFe xmlns=\"" + NS + "\" versao=\"" + VERSAO + "\"><tpAmb>" + config.getAmbiente().getCodigo()
                + "</tpAmb><xServ>CONSULTAR</xServ><chMDFe>" + chave + "</chMDFe></consSitMDFe>";
        Element retorno = chamar(config, "MDFeConsulta", "mdfeConsultaMDF", consulta, "retConsSitMDFe");
        return fromElement(retorno, TRetConsSitMDFe.class);
    }

    /**
     * Signs and sends the cancellation event (110111). The signature is also set on the given event.
     */
    public static br.com.swconsultoria.mdfe.schema_300.evCancMDFe.TRetEvento cancelar(ConfiguracoesMDFe config,
            br.com.swconsultoria.mdfe.schema_300.evCancMDFe.TEvento evento, boolean valida) throws MdfeException {
        if (valida) {
            validaEvento(evento.getInfEvento().getId(), evento.getInfEvento().getTpEvento(), evento.getInfEvento().getChMDFe(),
                    evento.getInfEvento().getNSeqEvento(), evento.getInfEvento().getDetEvento() == null ? null : evento.getInfEvento().getDetEvento().getAny());
        }
        String assinado = assinar(config, toXml(evento), "infEvento");
        evento.setSignature(fromXml(assinado, br.com.swconsultoria.mdfe.schema_300.evCancMDFe.TEvento.class).getSignature());
        Element retorno = chamar(config, "MDFeRecepcaoEvento", "mdfeRecepcaoEvento", assinado, "retEventoMDFe");
        return fromElement(retorno, br.com.swconsultoria.mdfe.schema_300.evCancMDFe.TRetEvento.class);
    }

    /**
     * Signs and sends the closing event (110112). The signature is also set on the given event.
     */
    public static br.com.swconsultoria.mdfe.schema_300.evEncMDFe.TRetEvento encerrar(ConfiguracoesMDFe config,
            br.com.swconsultoria.mdfe.schema_300.evEncMDFe.TEvento evento, boolean valida) throws MdfeException {
        if (valida) {
            validaEvento(evento.getInfEvento().getId(), evento.getInfEvento().getTpEvento(), evento.getInfEvento().getChMDFe(),
                    evento.getInfEvento().getNSeqEvento(), evento.getInfEvento().getDetEvento() == null ? null : evento.getInfEvento().getDetEvento().getAny());
        }
        String assinado = assinar(config, toXml(evento), "infEvento");
        evento.setSignature(fromXml(assinado, br.com.swconsultoria.mdfe.schema_300.evEncMDFe.TEvento.class).getSignature());
        Element retorno = chamar(config, "MDFeRecepcaoEvento", "mdfeRecepcaoEvento", assinado, "retEventoMDFe");
        return fromElement(retorno, br.com.swconsultoria.mdfe.schema_300.evEncMDFe.TRetEvento.class);
    }

    private static void validaMdfe(TMDFe mdfe) throws MdfeException {
        TMDFe.InfMDFe inf = mdfe.getInfMDFe();
        if (inf == null || inf.getIde() == null || inf.getEmit() == null || inf.getInfModal() == null || inf.getInfDoc() == null
                || inf.getTot() == null) {
            throw new MdfeException("MDF-e incompleto: ide, emit, infModal, infDoc e tot são obrigatórios.");
        }
        String id = inf.getId();
        if (id == null || !id.matches("MDFe\\d{44}")) {
            throw new MdfeException("Id do MDF-e inválido: " + id);
        }
        String chave = id.substring(4);
        if (!chave.substring(43).equals(digito(chave.substring(0, 43)))) {
            throw new MdfeException("Dígito verificador da chave do MDF-e inválido: " + chave);
        }
        if (!chave.substring(43).equals(inf.getIde().getCDV())) {
            throw new MdfeException("cDV (" + inf.getIde().getCDV() + ") difere do dígito da chave " + chave);
        }
    }

    private static void validaEvento(String id, String tpEvento, String chave, String nSeqEvento, Element detalhe) throws MdfeException {
        if (chave == null || !chave.matches("\\d{44}")) {
            throw new MdfeException("Chave do MDF-e inválida no evento: " + chave);
        }
        String esperado = "ID" + tpEvento + chave + String.format("%02d", Integer.parseInt(nSeqEvento));
        if (!esperado.equals(id)) {
            throw new MdfeException("Id do evento inválido: " + id + " (esperado " + esperado + ")");
        }
        if (detalhe == null) {
            throw new MdfeException("Evento sem detalhamento (detEvento).");
        }
    }

    private static String digito(String numero) {
        int soma = 0;
        int peso = 2;
        for (int i = numero.length() - 1; i >= 0; i--) {
            soma += (numero.charAt(i) - '0') * peso;
            peso = peso == 9 ? 2 : peso + 1;
        }
        int resto = soma % 11;
        return String.valueOf(resto < 2 ? 0 : 11 - resto);
    }

    // ---------------------------------------------------------------- XML

    private static String toXml(Object bean) throws MdfeException {
        try {
            String xml = XmlMdfeUtil.objectMdfeToXml(bean);
            return xml.substring(xml.indexOf("?>") + 2);
        } catch (Exception e) {
            throw new MdfeException("Erro ao gerar XML: " + e.getMessage(), e);
        }
    }

    private static <T> T fromXml(String xml, Class<T> classe) throws MdfeException {
        try {
            return XmlMdfeUtil.xmlToObject(xml, classe);
        } catch (Exception e) {
            throw new MdfeException("Erro ao ler XML: " + e.getMessage(), e);
        }
    }

    private static <T> T fromElement(Element elemento, Class<T> classe) throws MdfeException {
        try {
            return fromXml(serializa(elemento), classe);
        } catch (Exception e) {
            throw new MdfeException("Erro ao ler retorno da SEFAZ: " + e.getMessage(), e);
        }
    }

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    private static String serializa(org.w3c.dom.Node no) throws Exception {
        javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(no), new StreamResult(writer));
        return writer.toString();
    }

    // ---------------------------------------------------------------- signature

    /**
     * XML-DSig enveloped signature (RSA-SHA1, C14N) of the element tagInfo, referenced by its Id,
     * appended to that element's parent.
     */
    private static String assinar(ConfiguracoesMDFe config, String xml, String tagInfo) throws MdfeException {
        try {
            Certificado certificado = config.getCertificado();
            KeyStore keyStore = CertificadoService.getKeyStore(certificado);
            String alias = alias(certificado, keyStore);
            PrivateKey chavePrivada = (PrivateKey) keyStore.getKey(alias, senha(certificado));
            X509Certificate x509 = (X509Certificate) keyStore.getCertificate(alias);

            Document documento = parse(xml);
            Element info = (Element) documento.getElementsByTagNameNS(NS, tagInfo).item(0);
            if (info == null) {
                throw new MdfeException("Tag " + tagInfo + " não encontrada para assinatura.");
            }
            info.setIdAttribute("Id", true);

            XMLSignatureFactory fabrica = XMLSignatureFactory.getInstance("DOM");
            List<Transform> transformacoes = List.of(
                    fabrica.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                    fabrica.newTransform(CanonicalizationMethod.INCLUSIVE, (TransformParameterSpec) null));
            Reference referencia = fabrica.newReference("#" + info.getAttribute("Id"),
                    fabrica.newDigestMethod(DigestMethod.SHA1, null), transformacoes, null, null);
            SignedInfo signedInfo = fabrica.newSignedInfo(
                    fabrica.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
                    fabrica.newSignatureMethod(SignatureMethod.RSA_SHA1, null), Collections.singletonList(referencia));
            KeyInfoFactory keyInfoFactory = fabrica.getKeyInfoFactory();
            KeyInfo keyInfo = keyInfoFactory.newKeyInfo(Collections.singletonList(
                    keyInfoFactory.newX509Data(Collections.singletonList(x509))));
            fabrica.newXMLSignature(signedInfo, keyInfo).sign(new DOMSignContext(chavePrivada, info.getParentNode()));
            // The JDK wraps Base64 values at 76 characters; SEFAZ wants them on one line.
            for (String tag : new String[] {"SignatureValue", "X509Certificate"}) {
                NodeList nos = documento.getElementsByTagNameNS(XMLSignature.XMLNS, tag);
                for (int i = 0; i < nos.getLength(); i++) {
                    nos.item(i).setTextContent(nos.item(i).getTextContent().replaceAll("\\s", ""));
                }
            }
            return serializa(documento);
        } catch (MdfeException e) {
            throw e;
        } catch (Exception e) {
            throw new MdfeException("Erro ao assinar " + tagInfo + ": " + e.getMessage(), e);
        }
    }

    private static String alias(Certificado certificado, KeyStore keyStore) throws Exception {
        if (certificado.getNome() != null && keyStore.isKeyEntry(certificado.getNome())) {
            return certificado.getNome();
        }
        for (String alias : Collections.list(keyStore.aliases())) {
            if (keyStore.isKeyEntry(alias)) {
                return alias;
            }
        }
        throw new MdfeException("Nenhuma chave privada encontrada no certificado " + certificado.getNome());
    }

    private static char[] senha(Certificado certificado) {
        return certificado.getSenha() == null ? new char[0] : certificado.getSenha().toCharArray();
    }

    // ---------------------------------------------------------------- web service

    /**
     * SOAP 1.2 call of a SEFAZ MDF-e service; returns the element named retorno of the answer.
     */
    private static Element chamar(ConfiguracoesMDFe config, String servico, String operacao, String dados, String retorno)
            throws MdfeException {
        String wsdl = NS_WSDL + servico;
        String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<soap12:Header><mdfeCabecMsg xmlns=\"" + wsdl + "\"><cUF>" + config.getEstado().getCodigoUF()
                + "</cUF><versaoDados>" + VERSAO + "</versaoDados></mdfeCabecMsg></soap12:Header>"
                + "<soap12:Body><mdfeDadosMsg xmlns=\"" + wsdl + "\">" + dados + "</mdfeDadosMsg></soap12:Body>"
                + "</soap12:Envelope>";
        String url = config.getUrlWebService(servico);
        String resposta;
        try {
            HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
            if (conexao instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conexao).setSSLSocketFactory(sslContext(config.getCertificado()).getSocketFactory());
            }
            conexao.setConnectTimeout(30_000);
            conexao.setReadTimeout(60_000);
            conexao.setDoOutput(true);
            conexao.setRequestMethod("POST");
            conexao.setRequestProperty("Content-Type",
                    "application/soap+xml; charset=utf-8; action=\"" + wsdl + "/" + operacao + "\"");
            try (OutputStream out = conexao.getOutputStream()) {
                out.write(envelope.getBytes(StandardCharsets.UTF_8));
            }
            int status = conexao.getResponseCode();
            InputStream in = status >= 400 ? conexao.getErrorStream() : conexao.getInputStream();
            resposta = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (status >= 400 && !resposta.contains(retorno)) {
                throw new MdfeException("SEFAZ respondeu HTTP " + status + " em " + url + ": " + resposta);
            }
        } catch (MdfeException e) {
            throw e;
        } catch (Exception e) {
            throw new MdfeException("Erro de comunicação com a SEFAZ (" + url + "): " + e.getMessage(), e);
        }
        try {
            NodeList nos = parse(resposta).getElementsByTagNameNS(NS, retorno);
            if (nos.getLength() == 0) {
                throw new MdfeException("Resposta da SEFAZ sem " + retorno + ": " + resposta);
            }
            return (Element) nos.item(0);
        } catch (MdfeException e) {
            throw e;
        } catch (Exception e) {
            throw new MdfeException("Resposta inválida da SEFAZ: " + e.getMessage(), e);
        }
    }

    private static SSLContext sslContext(Certificado certificado) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(CertificadoService.getKeyStore(certificado), senha(certificado));
        SSLContext contexto = SSLContext.getInstance("TLSv1.2");
        contexto.init(kmf.getKeyManagers(), null, null);
        return contexto;
    }

    private static byte[] gzip(String xml) throws MdfeException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(xml.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new MdfeException("Erro ao compactar o MDF-e: " + e.getMessage(), e);
        }
        return bytes.toByteArray();
    }
}
