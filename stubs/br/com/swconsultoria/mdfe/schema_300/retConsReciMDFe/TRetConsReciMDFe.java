// Stand-in for java-mdfe 3.00.15 (br.com.swconsultoria.mdfe), a library no registry serves: written from the
// callers in info.valnodor.erp (service/mdfe, entity/mdfe, controller/ConfigController, enums/EstadosEnum).
package br.com.swconsultoria.mdfe.schema_300.retConsReciMDFe;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Getter;
import lombok.Setter;

/**
 * retConsReciMDFe: answer to a receipt query of the asynchronous reception.
 */
@Getter
@Setter
@XmlRootElement(name = "retConsReciMDFe")
@XmlType(name = "TRetConsReciMDFe", propOrder = {"tpAmb", "verAplic", "nRec", "cStat", "xMotivo", "cUF", "protMDFe"})
public class TRetConsReciMDFe {
    private String tpAmb;
    private String verAplic;
    private String nRec;
    private String cStat;
    private String xMotivo;
    private String cUF;
    private TProtMDFe protMDFe;
    @XmlAttribute(name = "versao", required = true)
    private String versao;
}
