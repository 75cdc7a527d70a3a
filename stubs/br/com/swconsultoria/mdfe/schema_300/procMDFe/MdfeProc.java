// Stand-in for java-mdfe 3.00.15 (br.com.swconsultoria.mdfe), a library no registry serves: written from the
// callers in info.valnodor.erp (service/mdfe, entity/mdfe, controller/ConfigController, enums/EstadosEnum).
package br.com.swconsultoria.mdfe.schema_300.procMDFe;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

import lombok.Getter;
import lombok.Setter;

/**
 * mdfeProc: the MDF-e with its protocol (protMDFe, when there is one).
 */
@Getter
@Setter
@XmlRootElement(name = "mdfeProc")
@XmlType(name = "", propOrder = {"MDFe", "protMDFe"})
public class MdfeProc {

    @XmlElement(name = "MDFe", required = true)
    private TMDFe MDFe;
    @XmlAnyElement
    private List<Element> protMDFe = new ArrayList<>();
    @XmlAttribute(name = "versao", required = true)
    private String versao;
}
