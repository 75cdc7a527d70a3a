// Stand-in for java-mdfe 3.00.15 (br.com.swconsultoria.mdfe), a library no registry serves: written from the
// callers in info.valnodor.erp (service/mdfe, entity/mdfe, controller/ConfigController, enums/EstadosEnum).
package br.com.swconsultoria.mdfe.schema_300.mdfe;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Getter;
import lombok.Setter;

/**
 * protMDFe: SEFAZ's authorisation protocol of one MDF-e.
 */
@Getter
@Setter
@XmlRootElement(name = "protMDFe")
@XmlType(name = "TProtMDFe", propOrder = {"infProt"})
public class TProtMDFe {

    private InfProt infProt;
    @XmlAttribute(name = "versao", required = true)
    private String versao;

    @Getter
    @Setter
    @XmlType(name = "", propOrder = {"tpAmb", "verAplic", "chMDFe", "dhRecbto", "nProt", "digVal", "cStat", "xMotivo"})
    public static class InfProt {
        private String tpAmb;
        private String verAplic;
        private String chMDFe;
        private String dhRecbto;
        private String nProt;
        private String digVal;
        private String cStat;
        private String xMotivo;
        @XmlAttribute(name = "Id")
        private String id;
    }
}
