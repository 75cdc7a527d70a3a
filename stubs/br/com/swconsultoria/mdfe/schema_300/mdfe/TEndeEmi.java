// Stand-in for java-mdfe 3.00.15 (br.com.swconsultoria.mdfe), a library no registry serves: written from the
// callers in info.valnodor.erp (service/mdfe, entity/mdfe, controller/ConfigController, enums/EstadosEnum).
package br.com.swconsultoria.mdfe.schema_300.mdfe;

import javax.xml.bind.annotation.XmlType;

import lombok.Getter;
import lombok.Setter;

/**
 * enderEmit: the issuer's address.
 */
@Getter
@Setter
@XmlType(name = "TEndeEmi", propOrder = {"xLgr", "nro", "xCpl", "xBairro", "cMun", "xMun", "CEP", "UF", "fone"})
public class TEndeEmi {
    private String xLgr;
    private String nro;
    private String xCpl;
    private String xBairro;
    private String cMun;
    private String xMun;
    private String CEP;
    private TUf UF;
    private String fone;
}
