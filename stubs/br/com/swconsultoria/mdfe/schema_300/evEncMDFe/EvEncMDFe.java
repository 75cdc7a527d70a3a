// Stand-in for java-mdfe 3.00.15 (br.com.swconsultoria.mdfe), a library no registry serves: written from the
// callers in info.valnodor.erp (service/mdfe, entity/mdfe, controller/ConfigController, enums/EstadosEnum).
package br.com.swconsultoria.mdfe.schema_300.evEncMDFe;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Getter;
import lombok.Setter;

/**
 * evEncMDFe: detail of the closing event (110112).
 */
@Getter
@Setter
@XmlRootElement(name = "evEncMDFe")
@XmlType(name = "", propOrder = {"descEvento", "nProt", "dtEnc", "cUF", "cMun"})
public class EvEncMDFe {
    private String descEvento;
    private String nProt;
    private String dtEnc;
    private String cUF;
    private String cMun;
}
