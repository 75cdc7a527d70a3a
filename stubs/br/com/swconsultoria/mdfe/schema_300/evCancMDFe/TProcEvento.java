// Stand-in for java-mdfe 3.00.15 (br.com.swconsultoria.mdfe), a library no registry serves: written from the
// callers in info.valnodor.erp (service/mdfe, entity/mdfe, controller/ConfigController, enums/EstadosEnum).
package br.com.swconsultoria.mdfe.schema_300.evCancMDFe;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Getter;
import lombok.Setter;

/**
 * procEventoMDFe: the event together with SEFAZ's answer, as kept by the issuer.
 */
@Getter
@Setter
@XmlRootElement(name = "procEventoMDFe")
@XmlType(name = "TProcEvento", propOrder = {"eventoMDFe", "retEventoMDFe"})
public class TProcEvento {

    private TEvento eventoMDFe;
    private TRetEvento retEventoMDFe;
    @XmlAttribute(name = "versao", required = true)
    private String versao;
}
