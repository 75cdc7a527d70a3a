/*
 * Validates a signed XML file in two steps, schema first and then signature, and reports problems
 * as text in a shared buffer instead of throwing. Both isValido overloads clear the buffer and run
 * validaXmlSchema. Only if that passes do they run validaAssinatura, which checks the first
 * XML-DSig Signature through the javax.xml.crypto API with a key taken from an embedded X509
 * certificate. Every step appends to the static validadorErros, which getValidadorErros reads
 * afterwards. The messages from the latest run stay there until the next isValido call clears
 * them.
 */
package info.valnodor.erp.util.validator;

import br.com.swconsultoria.nfe.dom.ConfiguracoesNfe;
import br.com.swconsultoria.nfe.dom.enuns.ServicosEnum;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.xml.XMLConstants;
import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ValidadorXmlUtil {

    /**
     * Public and static, so every caller shares one buffer; calling validaXmlSchema or
     * validaAssinatura directly adds to whatever is already there.
     */
    public static StringBuilder validadorErros = new StringBuilder();

    /**
     * Valida o XML usando o XSD do serviço PROC da pasta de schemas configurada e verifica a assinatura digital
     */
    public static boolean isValido(String xmlPath, ConfiguracoesNfe config) {
        validadorErros.setLength(0); // limpa mensagens anteriores
        // The XSD path joins the configured schema folder and the PROC service's schema file name
        // with the platform separator; a null config throws here and ends in the catch below.
        try {
            // 1. Validação do schema XSD
            if (!validaXmlSchema(xmlPath, config.getPastaSchemas() + File.separator + ServicosEnum.PROC.getXsd())) {
                // A schema failure skips the signature check, so the buffer then holds only the
                // XSD message.
                return false;
            }

            // 2. Validação da assinatura digital
            return validaAssinatura(xmlPath);
        } catch (Exception e) {
            validadorErros.append("Erro ao validar XML: ").append(e.getMessage()).append("\n");
            return false;
        }
    }

    /**
     * Valida o XML com base em um XSD informado
     */
    public static boolean isValido(String xmlPath, String xsdPath) {
        validadorErros.setLength(0);
        try {
            if (!validaXmlSchema(xmlPath, xsdPath)) {
                return false;
            }
            return validaAssinatura(xmlPath);
        } catch (Exception e) {
            validadorErros.append("Erro ao validar XML: ").append(e.getMessage()).append("\n");
            return false;
        }
    }

    public static boolean validaXmlSchema(String xmlPath, String xsdPath) {
        try {
            SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            Schema schema = sf.newSchema(new File(xsdPath));
            // No error handler is set, so the default one throws on the first schema error;
            // validation stops there and only that one message is recorded.
            Validator validator = schema.newValidator();
            // Bloqueia DTDs e entidades externas no XML validado
            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            validator.validate(new StreamSource(Files.newBufferedReader(Paths.get(xmlPath))));
            return true;
        } catch (Exception e) {
            // Unlike the other messages, this one starts with a line separator added by
            // tratamentoRetorno and has no trailing newline.
            validadorErros.append("Erro na validação XSD: ").append(tratamentoRetorno(e.getMessage()));
            return false;
        }
    }

    /**
     * Translates common schema-validator messages into Portuguese by plain substring replacements
     * applied in order, then trims the result and prefixes a line separator. Example:
     * "cvc-complex-type.2.4.b: The content of element 'det' is not complete." becomes "- O
     * conteúdo do campo 'det' não está completo."
     */
    private static String tratamentoRetorno(String message) {
        message = message.replace("cvc-enumeration-valid:", "-");
        message = message.replace("cvc-type.3.1.3:", "-");
        message = message.replace("cvc-attribute.3:", "-");
        message = message.replace("cvc-complex-type.2.4.a:", "-");
        message = message.replace("cvc-complex-type.2.4.b:", "-");
        message = message.replace("cvc-complex-type.2.4.c:", "-");
        message = message.replace("cvc-complex-type.2.4.d:", "-");
        message = message.replace("cvc-complex-type.4:", "-");
        message = message.replace("cvc-minLength-valid:", "-");
        message = message.replace("The value", "O valor");
        message = message.replace("Value", "Valor");
        message = message.replace("with length", "com tamanho");
        message = message.replace("is not facet-valid with respect to minLength", "não equivale ao tamanho mínimo");
        message = message.replace("for type", "para o tipo");
        message = message.replace("The content", "O conteúdo");
        message = message.replace("of element", "do campo");
        message = message.replace("is not complete", "não está completo");
        message = message.replace("is not valid", "não é válido");
        message = message.replace("Attribute", "Campo");
        message = message.replace("must appear on element", "precisa estar em");
        message = message.replace("Invalid content was found starting with element", "Conteúdo inválido encontrado iniciando com o campo");
        message = message.replace("One of", "Um dos Campos");
        message = message.replace("is expected", "é esperado");
        message = message.replaceAll("\\{", "");
        message = message.replaceAll("\\}", "");
        message = message.replaceAll("\"", "");
        // Runs after the braces and quotes are gone, so a name shown as {"namespace":cEAN} has
        // already become namespace:cEAN, and removing this exact fiscal namespace prefix leaves
        // just cEAN.
        message = message.replace("http://www.portalfiscal.inf.br/nfe:", "");
        return System.lineSeparator() + message.trim();
    }

    /**
     * Valida a assinatura digital do XML
     */
    public static boolean validaAssinatura(String xmlPath) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            // Impede DOCTYPE e, com isso, entidades externas (XXE)
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new File(xmlPath));

            // Only the first Signature in document order is validated; any others are ignored.
            Node sigNode = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
            if (sigNode == null) {
                validadorErros.append("Elemento <Signature> não encontrado.\n");
                return false;
            }

            XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
            DOMValidateContext valContext = new DOMValidateContext(new KeyValueKeySelector(), sigNode);
            // Registers every Id attribute in the tree as an XML ID in the context, so
            // same-document Reference URIs such as "#NFe1" can be dereferenced; without this,
            // reference resolution fails and the catch reports it.
            setIdAttributes(doc.getDocumentElement(), valContext);

            XMLSignature signature = factory.unmarshalXMLSignature(valContext);
            // validate checks the SignatureValue with the selected key and each Reference digest,
            // and returns false on a mismatch rather than throwing.
            boolean valid = signature.validate(valContext);
            if (!valid) {
                validadorErros.append("Assinatura digital inválida.\n");
            }
            return valid;
        } catch (Exception e) {
            validadorErros.append("Erro na validação da assinatura: ").append(e.getMessage()).append("\n");
            return false;
        }
    }

    /**
     * Pre-order recursive walk; each Id is registered with a null namespace, so only unqualified
     * Id attributes are marked.
     */
    private static void setIdAttributes(Element element, DOMValidateContext ctx) {
        if (element.hasAttribute("Id")) {
            ctx.setIdAttributeNS(element, null, "Id");
        }
        for (int i = 0; i < element.getChildNodes().getLength(); i++) {
            Node child = element.getChildNodes().item(i);
            if (child instanceof Element) {
                setIdAttributes((Element) child, ctx);
            }
        }
    }

    public static String getValidadorErros() {
        return validadorErros.toString();
    }

    /**
     * Returns the public key of the first X509Certificate in the first X509Data that holds one,
     * skipping other KeyInfo entries such as subject names.
     */
    private static class KeyValueKeySelector extends KeySelector {
        public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context)
                throws KeySelectorException {
            if (keyInfo == null) throw new KeySelectorException("Sem KeyInfo");
            for (Object info1 : keyInfo.getContent()) {
                XMLStructure xmlStructure = (XMLStructure) info1;
                if (xmlStructure instanceof X509Data) {
                    X509Data x509Data = (X509Data) xmlStructure;
                    for (Object o : x509Data.getContent()) {
                        if (o instanceof X509Certificate) {
                            PublicKey publicKey = ((X509Certificate) o).getPublicKey();
                            // KeySelectorResult has a single method, getKey, so a lambda returning
                            // the captured key serves as the result.
                            return () -> publicKey;
                        }
                    }
                }
            }
            // Surfaces as an exception from validate when no certificate is present, and
            // validaAssinatura's catch turns it into an error message.
            throw new KeySelectorException("Nenhuma chave X509 encontrada (assinatura inválida?)");
        }
    }

    /**
     * Runs the XSD-path overload on fixed file paths and prints either success or the collected
     * messages.
     */
    public static void main(String[] args) {
        String xmlPath = "D:\\Projects\\sample-erp\\xml\\NFC-e\\2025-04\\00000000000000000000000000000000000000000000-nfce.xml";
        String xsdPath = "D:\\Projects\\sample-erp\\lib\\schemas.nfe-4.00.37\\procNFe_v4.00.xsd";

        boolean valid = ValidadorXmlUtil.isValido(xmlPath, xsdPath);
        if (valid) {
            System.out.println("✅ XML e assinatura válidos.");
        } else {
            System.out.println("❌ Inválido:\n" + ValidadorXmlUtil.getValidadorErros());
        }
    }
}
