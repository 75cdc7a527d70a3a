// Stand-in for java-mdfe 3.00.15 (br.com.swconsultoria.mdfe), a library no registry serves: written from the
// callers in info.valnodor.erp (service/mdfe, entity/mdfe, controller/ConfigController, enums/EstadosEnum).
package br.com.swconsultoria.mdfe.schema_300.evEncMDFe;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

import lombok.Getter;
import lombok.Setter;

/**
 * retEventoMDFe: SEFAZ's answer to an event.
 */
@Getter
@Setter
@XmlRootElement(name = "retEventoMDFe")
@XmlType(name = "TRetEvento", propOrder = {"infEvento", "signature"})
public class TRetEvento {

    private InfEvento infEvento;
    @XmlAnyElement
    private Element signature;
    @XmlAttribute(name = "versao", required = true)
    private String versao;

    @Getter
    @Setter
    @XmlType(name = "", propOrder = {"tpAmb", "verAplic", "cOrgao", "cStat", "xMotivo", "chMDFe", "tpEvento", "xEvento", "nSeqEvento", "dhRegEvento", "nProt"})
    public static class InfEvento {
        private String tpAmb;
        private String verAplic;
        private String cOrgao;
        private String cStat;
        private String xMotivo;
        private String chMDFe;
        private String tpEvento;
        private String xEvento;
        private String nSeqEvento;
        private String dhRegEvento;
        private String nProt;
        @XmlAttribute(name = "Id")
        private String id;
    }
}
