// Stand-in for java-mdfe 3.00.15 (br.com.swconsultoria.mdfe), a library no registry serves: written from the
// callers in info.valnodor.erp (service/mdfe, entity/mdfe, controller/ConfigController, enums/EstadosEnum).
package br.com.swconsultoria.mdfe.schema_300.mdfeModalRodoviario;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Getter;
import lombok.Setter;

/**
 * rodo: the road modal group, placed inside infModal.
 */
@Getter
@Setter
@XmlRootElement(name = "rodo")
@XmlType(name = "", propOrder = {"infANTT", "veicTracao", "veicReboque", "codAgPorto"})
public class Rodo {

    private InfANTT infANTT;
    private VeicTracao veicTracao;
    // This stub gives the list a Lombok setter and an empty starting value, while the
    // XJC-generated library class exposes it through a getter alone, which creates the list when
    // first called.
    private List<VeicReboque> veicReboque = new ArrayList<>();
    private String codAgPorto;

    @Getter
    @Setter
    @XmlType(name = "", propOrder = {"RNTRC", "valePed", "infContratante"})
    public static class InfANTT {
        private String RNTRC;
        private ValePed valePed;
        private List<InfContratante> infContratante = new ArrayList<>();

        @Getter
        @Setter
        @XmlType(name = "")
        public static class ValePed {
            private List<Disp> disp = new ArrayList<>();

            @Getter
            @Setter
            @XmlType(name = "", propOrder = {"CNPJForn", "CNPJPg", "CPFPg", "nCompra", "vValePed"})
            public static class Disp {
                private String CNPJForn;
                private String CNPJPg;
                private String CPFPg;
                private String nCompra;
                private String vValePed;
            }
        }

        @Getter
        @Setter
        @XmlType(name = "", propOrder = {"CPF", "CNPJ"})
        public static class InfContratante {
            private String CPF;
            private String CNPJ;
        }
    }

    @Getter
    @Setter
    @XmlType(name = "", propOrder = {"placa", "RENAVAM", "tara", "capKG", "prop", "condutor", "tpRod", "tpCar", "UF"})
    public static class VeicTracao {
        private String placa;
        private String RENAVAM;
        private String tara;
        private String capKG;
        private Prop prop;
        // condutor likewise has a setter here, but only a getter in the library.
        private List<Condutor> condutor = new ArrayList<>();
        private String tpRod;
        private String tpCar;
        private TUf UF;

        @Getter
        @Setter
        @XmlType(name = "", propOrder = {"CPF", "CNPJ", "RNTRC", "xNome", "IE", "UF", "tpProp"})
        public static class Prop {
            private String CPF;
            private String CNPJ;
            private String RNTRC;
            private String xNome;
            private String IE;
            private TUf UF;
            private String tpProp;
        }

        @Getter
        @Setter
        @XmlType(name = "", propOrder = {"xNome", "CPF"})
        public static class Condutor {
            private String xNome;
            private String CPF;
        }
    }

    @Getter
    @Setter
    @XmlType(name = "", propOrder = {"placa", "RENAVAM", "tara", "capKG", "capM3", "tpCar", "UF"})
    public static class VeicReboque {
        private String placa;
        private String RENAVAM;
        private String tara;
        private String capKG;
        private String capM3;
        private String tpCar;
        private TUf UF;
    }
}
