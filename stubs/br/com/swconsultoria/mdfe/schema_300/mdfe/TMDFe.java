// Stand-in for java-mdfe 3.00.15 (br.com.swconsultoria.mdfe), a library no registry serves: written from the
// callers in info.valnodor.erp (service/mdfe, entity/mdfe, controller/ConfigController, enums/EstadosEnum).
package br.com.swconsultoria.mdfe.schema_300.mdfe;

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
 * MDFe: the manifest as built by MdfeSefazService; Signature is filled by MdfeController.montaMDFe.
 * Only the groups the callers fill are modelled.
 */
@Getter
@Setter
@XmlRootElement(name = "MDFe")
@XmlType(name = "TMDFe", propOrder = {"infMDFe", "infMDFeSupl", "signature"})
public class TMDFe {

    private InfMDFe infMDFe;
    private InfMDFeSupl infMDFeSupl;
    @XmlAnyElement
    private Element signature;

    @Getter
    @Setter
    @XmlType(name = "", propOrder = {"ide", "emit", "infModal", "infDoc", "seg", "prodPred", "tot", "infAdic"})
    public static class InfMDFe {
        private Ide ide;
        private Emit emit;
        private InfModal infModal;
        private InfDoc infDoc;
        // Lists here start as empty ArrayLists and get Lombok setters, whereas in the
        // XJC-generated library classes a list property has only a getter, which creates the list
        // on its first call, so callers there add to the returned list rather than set a new one.
        private List<Seg> seg = new ArrayList<>();
        private ProdPred prodPred;
        private Tot tot;
        private InfAdic infAdic;
        @XmlAttribute(name = "versao", required = true)
        private String versao;
        @XmlAttribute(name = "Id", required = true)
        private String id;

        @Getter
        @Setter
        @XmlType(name = "", propOrder = {"cUF", "tpAmb", "tpEmit", "tpTransp", "mod", "serie", "nMDF", "cMDF", "cDV", "modal",
                "dhEmi", "tpEmis", "procEmi", "verProc", "UFIni", "UFFim", "infMunCarrega", "infPercurso"})
        public static class Ide {
            private String cUF;
            private String tpAmb;
            private String tpEmit;
            private String tpTransp;
            private String mod;
            private String serie;
            private String nMDF;
            private String cMDF;
            private String cDV;
            private String modal;
            private String dhEmi;
            private String tpEmis;
            private String procEmi;
            private String verProc;
            private TUf UFIni;
            private TUf UFFim;
            // Both lists, like every list in this stub, can be replaced through a setter here,
            // which the library's getter-only list properties do not allow.
            private List<InfMunCarrega> infMunCarrega = new ArrayList<>();
            private List<InfPercurso> infPercurso = new ArrayList<>();

            @Getter
            @Setter
            @XmlType(name = "", propOrder = {"cMunCarrega", "xMunCarrega"})
            public static class InfMunCarrega {
                private String cMunCarrega;
                private String xMunCarrega;
            }

            @Getter
            @Setter
            @XmlType(name = "")
            public static class InfPercurso {
                private TUf UFPer;
            }
        }

        @Getter
        @Setter
        @XmlType(name = "", propOrder = {"CNPJ", "IE", "xNome", "xFant", "enderEmit"})
        public static class Emit {
            private String CNPJ;
            private String IE;
            private String xNome;
            private String xFant;
            private TEndeEmi enderEmit;
        }

        @Getter
        @Setter
        @XmlType(name = "")
        public static class InfModal {
            /** The modal group (rodo) as a DOM element. */
            @XmlAnyElement
            private Element any;
            @XmlAttribute(name = "versaoModal", required = true)
            private String versaoModal;
        }

        @Getter
        @Setter
        @XmlType(name = "")
        public static class InfDoc {
            /**
             * infMunDescarga also has a setter only in this stub.
             */
            private List<InfMunDescarga> infMunDescarga = new ArrayList<>();

            @Getter
            @Setter
            @XmlType(name = "", propOrder = {"cMunDescarga", "xMunDescarga", "infCTe", "infNFe"})
            public static class InfMunDescarga {
                private String cMunDescarga;
                private String xMunDescarga;
                private List<InfCTe> infCTe = new ArrayList<>();
                private List<InfNFe> infNFe = new ArrayList<>();

                @Getter
                @Setter
                @XmlType(name = "")
                public static class InfCTe {
                    private String chCTe;
                }

                @Getter
                @Setter
                @XmlType(name = "")
                public static class InfNFe {
                    private String chNFe;
                }
            }
        }

        @Getter
        @Setter
        @XmlType(name = "", propOrder = {"infResp", "infSeg", "nApol", "nAver"})
        public static class Seg {
            private InfResp infResp;
            private InfSeg infSeg;
            private String nApol;
            private List<String> nAver = new ArrayList<>();

            @Getter
            @Setter
            @XmlType(name = "", propOrder = {"respSeg", "CNPJ", "CPF"})
            public static class InfResp {
                private String respSeg;
                private String CNPJ;
                private String CPF;
            }

            @Getter
            @Setter
            @XmlType(name = "", propOrder = {"xSeg", "CNPJ"})
            public static class InfSeg {
                private String xSeg;
                private String CNPJ;
            }
        }

        @Getter
        @Setter
        @XmlType(name = "", propOrder = {"tpCarga", "xProd", "cEAN", "NCM", "infLotacao"})
        public static class ProdPred {
            private String tpCarga;
            private String xProd;
            private String cEAN;
            private String NCM;
            private InfLotacao infLotacao;

            @Getter
            @Setter
            @XmlType(name = "", propOrder = {"infLocalCarrega", "infLocalDescarrega"})
            public static class InfLotacao {
                private InfLocalCarrega infLocalCarrega;
                private InfLocalDescarrega infLocalDescarrega;

                @Getter
                @Setter
                @XmlType(name = "")
                public static class InfLocalCarrega {
                    private String CEP;
                }

                @Getter
                @Setter
                @XmlType(name = "")
                public static class InfLocalDescarrega {
                    private String CEP;
                }
            }
        }

        @Getter
        @Setter
        @XmlType(name = "", propOrder = {"qCTe", "qNFe", "vCarga", "cUnid", "qCarga"})
        public static class Tot {
            private String qCTe;
            private String qNFe;
            private String vCarga;
            private String cUnid;
            private String qCarga;
        }

        @Getter
        @Setter
        @XmlType(name = "", propOrder = {"infAdFisco", "infCpl"})
        public static class InfAdic {
            private String infAdFisco;
            private String infCpl;
        }
    }

    @Getter
    @Setter
    @XmlType(name = "")
    public static class InfMDFeSupl {
        private String qrCodMDFe;
    }
}
