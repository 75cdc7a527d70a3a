package info.valnodor.erp.util.validator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.xml.security.Init;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.utils.resolver.ResourceResolver;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlValidator implements ErrorHandler {

    private StringBuilder validationErrors = new StringBuilder();

    static {
        Init.init();
        // Registra o custom resolver no Apache Santuario
        ResourceResolver.register(new CustomResourceResolver(), true);
    }

    public XmlValidator() {
        Init.init(); // Inicializa o Apache Santuario
    }

    /**
     * Valida o XML e a assinatura digital.
     *
     * @param xmlPath Caminho do arquivo XML.
     * @param xsdPath Caminho do arquivo XSD.
     * @return true se o XML e a assinatura digital forem válidos, caso contrário false.
     */
    public boolean isValid(String xmlPath, String xsdPath) {
        try {
            // Valida o esquema XML
            if (!validateXmlSchema(xmlPath, xsdPath)) {
                return false;
            }

            // Valida a assinatura digital
            return validateSignature(xmlPath);
        } catch (Exception ex) {
            validationErrors.append("Erro de validação: ").append(ex.getMessage()).append(System.lineSeparator());
            return false;
        }
    }

    /**
     * Retorna os erros de validação acumulados.
     *
     * @return String contendo os erros de validação.
     */
    public String getValidationErrors() {
        return validationErrors.toString();
    }

    /**
     * Valida o esquema XML usando um arquivo XSD.
     *
     * @param xmlPath Caminho do arquivo XML.
     * @param xsdPath Caminho do arquivo XSD.
     * @return true se o XML for válido, caso contrário false.
     */
    private boolean validateXmlSchema(String xmlPath, String xsdPath) {
        try {
            SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            Schema schema = schemaFactory.newSchema(new File(xsdPath));
            Validator validator = schema.newValidator();
            validator.setErrorHandler(this);
            // Bloqueia DTDs e entidades externas no XML validado
            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");

            validationErrors.setLength(0); // Limpa os erros acumulados
            try (BufferedReader reader = Files.newBufferedReader(Paths.get(xmlPath))) {
                validator.validate(new StreamSource(reader));
            }
            // O error handler não relança os erros; o XML só é válido se nenhum foi registrado
            return validationErrors.length() == 0;
        } catch (SAXException | IOException ex) {
            validationErrors.append("Erro de validação de esquema: ").append(ex.getMessage()).append(System.lineSeparator());
            return false;
        }
    }

    /**
     * Valida a assinatura digital do XML.
     *
     * @param xmlFilePath Caminho do arquivo XML com assinatura.
     * @return true se a assinatura for válida, caso contrário false.
     */
    public boolean validateSignature(String xmlFilePath) {
        try {
            // Faz o parsing do arquivo XML
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            // Impede DOCTYPE e, com isso, entidades externas (XXE)
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc;
            try (FileInputStream in = new FileInputStream(xmlFilePath)) {
                doc = db.parse(in);
            }

            // Localiza o elemento de assinatura (ds:Signature)
            Element sigElement = (Element) doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature").item(0);
            if (sigElement == null) {
                validationErrors.append("Elemento de assinatura não encontrado.").append(System.lineSeparator());
                return false;
            }

            // Cria um objeto XMLSignature a partir do elemento Signature
            XMLSignature signature = new XMLSignature(sigElement, null);

            // Extrai o certificado X509 do keyInfo
            X509Certificate cert = signature.getKeyInfo().getX509Certificate();
            if (cert == null) {
                validationErrors.append("Certificado X509 não encontrado na assinatura.").append(System.lineSeparator());
                return false;
            }

            // Verifica a assinatura
            boolean isValid = signature.checkSignatureValue(cert);

            if (!isValid) {
                validationErrors.append("Assinatura digital inválida.").append(System.lineSeparator());
            }
            return isValid;
        } catch (Exception ex) {
            validationErrors.append("Erro de validação de assinatura: ").append(ex.getMessage()).append(System.lineSeparator());
            return false;
        }
    }

    // Manipuladores de Erros
    @Override
    public void error(SAXParseException exception) {
        addErrorToList(exception);
    }

    @Override
    public void fatalError(SAXParseException exception) {
        addErrorToList(exception);
    }

    @Override
    public void warning(SAXParseException exception) {
        addErrorToList(exception);
    }

    private void addErrorToList(SAXParseException exception) {
        validationErrors.append("Linha ").append(exception.getLineNumber()).append(": ")
                .append(exception.getMessage()).append(System.lineSeparator());
    }

    public static void main(String[] args) {
        XmlValidator validator = new XmlValidator();

        // Caminhos para os arquivos XML e XSD
        String xsdPath = "D:\\Projects\\sample-erp\\lib\\schemas.nfe\\procNFe_v4.00.xsd";
        String xmlPath = "D:\\SampleCo\\xml\\NFC-e\\2024-06\\00000000000000000000000000000000000000000000-nfce.xml";

        // Valida o XML e a assinatura
        boolean isValid = validator.isValid(xmlPath, xsdPath);
        if (isValid) {
            System.out.println("O XML e a assinatura digital são válidos.");
        } else {
            System.out.println("O XML ou a assinatura digital são inválidos. Erros:");
            System.out.println(validator.getValidationErrors());
        }
    }
}
