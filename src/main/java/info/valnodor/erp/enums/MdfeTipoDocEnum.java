/*
 * Pairs two document types with their model codes, and getValue joins them as "57 - CT-e".
 */
package info.valnodor.erp.enums;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum MdfeTipoDocEnum implements GenericEnum {

    CTE("57","CT-e"),
    NFE("55","NF-e");

    private final String codigo;
    private final String descricao;

    @Override
    public String getValue() {
        return codigo + " - " + descricao;
    }

    /**
     * Accepts the code or the description ignoring case, so "57" and "ct-e" both give CTE;
     * anything else, null included, defaults to NFE.
     */
    public static MdfeTipoDocEnum getBy(String codigoOuDescricao) {
        return Arrays.stream(MdfeTipoDocEnum.values())
                .filter(t -> t.getCodigo().equals(codigoOuDescricao)
                        || t.getDescricao().equalsIgnoreCase(codigoOuDescricao))
                .findFirst()
                .orElse(MdfeTipoDocEnum.NFE);
    }

}
