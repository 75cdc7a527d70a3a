/*
 * Lists the issuer types as code and description pairs; getValue renders a constant as "code -
 * description" and getByCodigo turns a stored code or constant name back into a constant.
 */
package info.valnodor.erp.enums;

import java.util.Arrays;

public enum MdfeTipoEmitenteEnum implements GenericEnum {

    PRESTADOR_SERVICO_TRANSPORTE("1", "Prestador de serviço de transporte"),
    TRANSPORTADOR_CARGA_PROPRIA("2", "Transportador de Carga Própria"),
    PRESTADOR_SERVICO_TRANSPORTE_CTE_GLOBALIZADO("3", "Prestador de serviço de transporte que emitirá CTe Globalizado");

    private final String codigo;
    private final String descricao;

    MdfeTipoEmitenteEnum(final String codigo, final String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public String getValue() {
        return codigo + " - " + descricao;
    }

    /**
     * Matches the exact code or the constant name ignoring case, so "2" and
     * "transportador_carga_propria" both give TRANSPORTADOR_CARGA_PROPRIA; null or anything
     * unmatched also falls back to that constant.
     */
    public static MdfeTipoEmitenteEnum getByCodigo(final String codigo){
        return Arrays.stream(values())
                .filter(t -> t.getCodigo().equals(codigo) || t.name().equalsIgnoreCase(codigo))
                .findFirst()
                .orElse(TRANSPORTADOR_CARGA_PROPRIA);
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }
}
