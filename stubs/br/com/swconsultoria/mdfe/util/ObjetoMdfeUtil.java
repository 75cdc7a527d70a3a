// Stand-in for java-mdfe 3.00.15 (br.com.swconsultoria.mdfe), a library no registry serves: written from the
// callers in info.valnodor.erp (service/mdfe, entity/mdfe, controller/ConfigController, enums/EstadosEnum).
package br.com.swconsultoria.mdfe.util;

import br.com.swconsultoria.mdfe.dom.ConfiguracoesMDFe;
import br.com.swconsultoria.mdfe.exception.MdfeException;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Helpers that turn MDF-e beans into the pieces other beans carry.
 */
public class ObjetoMdfeUtil {

    private ObjetoMdfeUtil() {
    }

    /**
     * The bean as a DOM element named tag in the MDF-e namespace, for the xs:any slots (infModal,
     * detEvento).
     */
    public static <T> Element objectToElement(T obj, Class<T> classe, String tag) throws MdfeException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document documento = factory.newDocumentBuilder().newDocument();
            Marshaller marshaller = XmlMdfeUtil.contexto(classe).createMarshaller();
            marshaller.marshal(new JAXBElement<>(new QName(XmlMdfeUtil.NAMESPACE, tag), classe, obj), documento);
            return documento.getDocumentElement();
        } catch (JAXBException | ParserConfigurationException e) {
            throw new MdfeException("Erro ao converter " + tag + " em XML: " + e.getMessage(), e);
        }
    }

    /**
     * Content of infMDFeSupl/qrCodMDFe: the SEFAZ query address of the key (44 digits) and the
     * environment.
     */
    public static String criaQRCode(String chave, ConfiguracoesMDFe config) {
        return "https://dfe-portal.svrs.rs.gov.br/mdfe/qrCode?chMDFe=" + chave + "&tpAmb=" + config.getAmbiente().getCodigo();
    }
}
