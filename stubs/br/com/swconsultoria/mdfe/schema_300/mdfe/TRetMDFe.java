// Stand-in for java-mdfe 3.00.15 (br.com.swconsultoria.mdfe), a library no registry serves: written from the
// callers in info.valnodor.erp (service/mdfe, entity/mdfe, controller/ConfigController, enums/EstadosEnum).
package br.com.swconsultoria.mdfe.schema_300.mdfe;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Getter;
import lombok.Setter;

/**
 * retMDFe: SEFAZ's answer to the synchronous reception of an MDF-e.
 */
@Getter
@Setter
@XmlRootElement(name = "retMDFe")
@XmlType(name = "TRetMDFe", propOrder = {"tpAmb", "cUF", "verAplic", "cStat", "xMotivo", "protMDFe"})
public class TRetMDFe {
    private String tpAmb;
    private String cUF;
    private String verAplic;
    private String cStat;
    private String xMotivo;
    private TProtMDFe protMDFe;
    @XmlAttribute(name = "versao", required = true)
    private String versao;
}
