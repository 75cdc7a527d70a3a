// Stand-in for java-mdfe 3.00.15 (br.com.swconsultoria.mdfe), a library no registry serves: written from the
// callers in info.valnodor.erp (service/mdfe, entity/mdfe, controller/ConfigController, enums/EstadosEnum).
package br.com.swconsultoria.mdfe.schema_300.procMDFe;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

import lombok.Getter;
import lombok.Setter;

/**
 * MDFe as held inside mdfeProc: its children (infMDFe, infMDFeSupl, Signature) are kept as they
 * were read, so an MDFe converted into it by XmlMdfeUtil.xmlToObject is written back unchanged.
 */
@Getter
@Setter
@XmlType(name = "TMDFe")
public class TMDFe {

    @XmlAnyElement
    private List<Element> any = new ArrayList<>();
}
