/*
 * Holds two responsible-party codes, each with a description; getValue renders "code -
 * description" and getByCodigo maps a stored code back to a constant.
 */
package info.valnodor.erp.enums;

import java.util.Arrays;

public enum MdfeTipoRespSegEnum implements GenericEnum {

    EMITENTE("1", "Emitente do MDF-e"),
    CONTRATANTE("2", "Responsável pela contratação do serviço de transporte (contratante)");

    private final String codigo;
    private final String descricao;

    MdfeTipoRespSegEnum(final String codigo, final String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public String getValue() {
        return codigo + " - " + descricao;
    }

    /**
     * Exact code match only: "2" gives CONTRATANTE, while null or any other text, including the
     * name "CONTRATANTE", gives EMITENTE.
     */
    public static MdfeTipoRespSegEnum getByCodigo(final String codigo){
        return Arrays.stream(values())
                .filter(t -> t.getCodigo().equals(codigo))
                .findFirst()
                .orElse(EMITENTE);
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }
}
