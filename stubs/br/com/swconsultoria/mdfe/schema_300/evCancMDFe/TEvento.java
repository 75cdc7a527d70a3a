// Stand-in for java-mdfe 3.00.15 (br.com.swconsultoria.mdfe), a library no registry serves: written from the
// callers in info.valnodor.erp (service/mdfe, entity/mdfe, controller/ConfigController, enums/EstadosEnum).
package br.com.swconsultoria.mdfe.schema_300.evCancMDFe;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

import lombok.Getter;
import lombok.Setter;

/**
 * eventoMDFe: the event sent to SEFAZ; Signature is filled when MdfeController signs it.
 */
@Getter
@Setter
@XmlRootElement(name = "eventoMDFe")
@XmlType(name = "TEvento", propOrder = {"infEvento", "signature"})
public class TEvento {

    private InfEvento infEvento;
    @XmlAnyElement
    private Element signature;
    @XmlAttribute(name = "versao", required = true)
    private String versao;

    @Getter
    @Setter
    @XmlType(name = "", propOrder = {"cOrgao", "tpAmb", "CNPJ", "CPF", "chMDFe", "dhEvento", "tpEvento", "nSeqEvento", "detEvento"})
    public static class InfEvento {
        private String cOrgao;
        private String tpAmb;
        private String CNPJ;
        private String CPF;
        private String chMDFe;
        private String dhEvento;
        private String tpEvento;
        private String nSeqEvento;
        private DetEvento detEvento;
        @XmlAttribute(name = "Id", required = true)
        private String id;

        @Getter
        @Setter
        @XmlType(name = "")
        public static class DetEvento {
            /** The event-specific group (evCancMDFe, evEncMDFe...) as a DOM element. */
            @XmlAnyElement
            private Element any;
            @XmlAttribute(name = "versaoEvento", required = true)
            private String versaoEvento;
        }
    }
}
