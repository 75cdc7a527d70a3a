/*
 * Holds the owner-type codes "0" to "2" with their descriptions; getValue shows a constant as code
 * and description, and getByCodigo reads a code back.
 */
package info.valnodor.erp.enums;

import java.util.Arrays;

public enum MdfeTipoProprietarioEnum implements GenericEnum {

    TAC_AGREGADO("0", "TAC Agregado"),
    TAC_INDEPENDENTE("1", "TAC Independente"),
    OUTROS("2", "Outros");

    private final String codigo;
    private final String descricao;

    MdfeTipoProprietarioEnum(final String codigo, final String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public String getValue() {
        return codigo + " - " + descricao;
    }

    /**
     * Only the exact code string matches, not the constant name, so "1" gives TAC_INDEPENDENTE
     * while null, "3" or "OUTROS" all resolve to OUTROS.
     */
    public static MdfeTipoProprietarioEnum getByCodigo(final String codigo){
        return Arrays.stream(values())
                .filter(t -> t.getCodigo().equals(codigo))
                .findFirst()
                .orElse(OUTROS);
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }
}
