// Stand-in for java-mdfe 3.00.15 (br.com.swconsultoria.mdfe), a library no registry serves: written from the
// callers in info.valnodor.erp (service/mdfe, entity/mdfe, controller/ConfigController, enums/EstadosEnum).
package br.com.swconsultoria.mdfe.schema_300.retConsSitMDFe;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

import lombok.Getter;
import lombok.Setter;

/**
 * retConsSitMDFe: answer to the situation query of a key. protMDFe and procEventoMDFe are kept
 * as read (in any), so the XML written back still carries the protocol (nProt).
 */
@Getter
@Setter
@XmlRootElement(name = "retConsSitMDFe")
@XmlType(name = "TRetConsSitMDFe", propOrder = {"tpAmb", "verAplic", "cStat", "xMotivo", "cUF", "any"})
public class TRetConsSitMDFe {
    private String tpAmb;
    private String verAplic;
    private String cStat;
    private String xMotivo;
    private String cUF;
    @XmlAnyElement
    private List<Element> any = new ArrayList<>();
    @XmlAttribute(name = "versao", required = true)
    private String versao;
}
