// Stand-in for java-mdfe 3.00.15 (br.com.swconsultoria.mdfe), a library no registry serves: written from the
// callers in info.valnodor.erp (service/mdfe, entity/mdfe, controller/ConfigController, enums/EstadosEnum).
package br.com.swconsultoria.mdfe.schema_300.evCancMDFe;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Getter;
import lombok.Setter;

/**
 * evCancMDFe: detail of the cancellation event (110111).
 */
@Getter
@Setter
@XmlRootElement(name = "evCancMDFe")
@XmlType(name = "", propOrder = {"descEvento", "nProt", "xJust"})
public class EvCancMDFe {
    private String descEvento;
    private String nProt;
    private String xJust;
}
