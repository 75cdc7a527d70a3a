/*
 * Lists aliquot types, each carrying a display text that getValue returns and that fromValue
 * matches back to a constant.
 */
package info.valnodor.erp.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ClassTribTipoAliquotaEnum implements GenericEnum{
    PADRAO("Padrão"),
    UNIFORME_NACIONAL("Uniforme nacional (referência)"),
    UNIFORME_SETORIAL("Uniforme setorial"),
    FIXA("Fixa"),
    SEM_ALIQUOTA("Sem alíquota");

    private final String descricao;

    @Override
    public String getValue() {
        return descricao;
    }

    /**
     * Compares case-insensitively against the display text only, never the constant name, and any
     * unmatched input, null included, falls back to PADRAO; for example "fixa" gives FIXA but
     * "SEM_ALIQUOTA" gives PADRAO.
     */
    public static ClassTribTipoAliquotaEnum fromValue(String value) {
        for (ClassTribTipoAliquotaEnum tipo : values()) {
            if (tipo.getValue().equalsIgnoreCase(value)) return tipo;
        }
        return PADRAO;
    }

}
