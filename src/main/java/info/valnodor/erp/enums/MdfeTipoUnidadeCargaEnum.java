/*
 * Holds the load weight units KG and TON under codes "01" and "02"; getValue renders "code -
 * description" and getByCodigo maps a code back.
 */
package info.valnodor.erp.enums;

import java.util.Arrays;

public enum MdfeTipoUnidadeCargaEnum implements GenericEnum {

    KG("01", "KG"),
    TON("02", "TON");

    private final String codigo;
    private final String descricao;

    MdfeTipoUnidadeCargaEnum(final String codigo, final String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public String getValue() {
        return codigo + " - " + descricao;
    }

    /**
     * Only an exact code matches, so "02" gives TON, but "2", "TON" or null fall back to KG.
     */
    public static MdfeTipoUnidadeCargaEnum getByCodigo(final String codigo) {
        return Arrays.stream(MdfeTipoUnidadeCargaEnum.values())
                .filter(t -> t.getCodigo().equals(codigo))
                .findFirst()
                .orElse(KG);
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }
}
