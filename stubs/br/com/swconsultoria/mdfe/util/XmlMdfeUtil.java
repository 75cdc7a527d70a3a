// Stand-in for java-mdfe 3.00.15 (br.com.swconsultoria.mdfe), a library no registry serves: written from the
// callers in info.valnodor.erp (service/mdfe, entity/mdfe, controller/ConfigController, enums/EstadosEnum).
package br.com.swconsultoria.mdfe.util;

import br.com.swconsultoria.mdfe.schema_300.mdfe.TMDFe;
import br.com.swconsultoria.mdfe.schema_300.mdfe.TProtMDFe;

import java.io.StringReader;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

/**
 * XML of the MDF-e beans (JAXB) and the MDF-e date format.
 */
public class XmlMdfeUtil {

    public static final String NAMESPACE = "http://www.portalfiscal.inf.br/mdfe";
    private static final String DECLARACAO = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    private static final Map<Class<?>, JAXBContext> CONTEXTOS = new ConcurrentHashMap<>();

    private XmlMdfeUtil() {
    }

    static JAXBContext contexto(Class<?> classe) throws JAXBException {
        JAXBContext contexto = CONTEXTOS.get(classe);
        if (contexto == null) {
            contexto = JAXBContext.newInstance(classe);
            CONTEXTOS.put(classe, contexto);
        }
        return contexto;
    }

    /**
     * The bean as an XML document (with declaration).
     */
    public static <T> String objectMdfeToXml(T obj) throws JAXBException {
        return DECLARACAO + semDeclaracao(obj);
    }

    /**
     * The bean as an XML fragment, ready to be placed inside another document. A bean without a
     * root element of its own is written under its class name.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static String semDeclaracao(Object obj) throws JAXBException {
        Marshaller marshaller = contexto(obj.getClass()).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
        Object raiz = obj;
        if (!obj.getClass().isAnnotationPresent(XmlRootElement.class)) {
            String nome = obj.getClass().getSimpleName();
            raiz = new JAXBElement(new QName(NAMESPACE, nome.startsWith("T") ? Character.toLowerCase(nome.charAt(1)) + nome.substring(2) : nome),
                    obj.getClass(), obj);
        }
        StringWriter writer = new StringWriter();
        marshaller.marshal(raiz, writer);
        return writer.toString();
    }

    /**
     * Reads an XML document into the given bean class, whatever the name of its root element.
     */
    public static <T> T xmlToObject(String xml, Class<T> classe) throws JAXBException {
        JAXBElement<T> elemento = contexto(classe).createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml)), classe);
        return elemento.getValue();
    }

    /**
     * mdfeProc: the (signed) MDF-e followed by its authorisation protocol.
     */
    public static String criaMdfeProc(TMDFe mdfe, TProtMDFe protocolo) throws JAXBException {
        return DECLARACAO + "<mdfeProc xmlns=\"" + NAMESPACE + "\" versao=\"3.00\">"
                + semDeclaracao(mdfe) + semDeclaracao(protocolo) + "</mdfeProc>";
    }

    /**
     * Date and time as MDF-e expects it, with the UTC offset of this machine's zone:
     * 2024-05-10T14:30:00-03:00.
     */
    public static String dataMDFe(LocalDateTime dataHora) {
        return dataHora.atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx"));
    }
}
