// Stand-in for java-mdfe 3.00.15 (br.com.swconsultoria.mdfe), a library no registry serves: written from the
// callers in info.valnodor.erp (service/mdfe, entity/mdfe, controller/ConfigController, enums/EstadosEnum).
package br.com.swconsultoria.mdfe.dom.enuns;

import java.util.Arrays;

/**
 * tpAmb of the MDF-e: 1 production, 2 homologation.
 */
public enum AmbienteEnum {

    PRODUCAO("1"),
    HOMOLOGACAO("2");

    private final String codigo;

    AmbienteEnum(String codigo) {
        this.codigo = codigo;
    }

    public String getCodigo() {
        return codigo;
    }

    public static AmbienteEnum getByCodigo(String codigo) {
        return Arrays.stream(values()).filter(a -> a.codigo.equals(codigo)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Ambiente inválido: " + codigo));
    }
}
