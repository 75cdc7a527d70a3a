// Stand-in for java-cte (br.com.swconsultoria.cte.dom.enuns.AmbienteEnum): written from the callers in this project.
package br.com.swconsultoria.cte.dom.enuns;

/**
 * SEFAZ environment (tpAmb): "1" production, "2" homologation.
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

    /** The environment of a tpAmb code; null for any other code. */
    public static AmbienteEnum getByCodigo(String codigo) {
        for (AmbienteEnum ambiente : values()) {
            if (ambiente.codigo.equals(codigo)) {
                return ambiente;
            }
        }
        return null;
    }
}
