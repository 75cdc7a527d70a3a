/*
 * Pairs each listed vehicle kind (Truck, Toco, VAN and the rest) with a two-digit code and a
 * description; getValue prints "code - description" and getByCodigo maps a code back.
 */
package info.valnodor.erp.enums;

import java.util.Arrays;

public enum MdfeTipoRodadoEnum implements GenericEnum {

    TRUCK("01", "Truck"),
    TOCO("02", "Toco"),
    CAVALO_MECANICO("03", "Cavalo Mecânico"),
    VAN("04", "VAN"),
    UTILITARIO("05", "Utilitário"),
    OUTROS("06", "Outros");

    private final String codigo;
    private final String descricao;

    MdfeTipoRodadoEnum(final String codigo, final String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public String getValue() {
        return codigo + " - " + descricao;
    }

    /**
     * Codes keep their leading zero and must match exactly, so "03" gives CAVALO_MECANICO, but
     * "3", null or an unknown code falls back to OUTROS.
     */
    public static MdfeTipoRodadoEnum getByCodigo(final String codigo){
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
