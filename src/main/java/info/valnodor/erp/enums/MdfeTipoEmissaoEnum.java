/*
 * Lists emission types with one-digit codes, and getValue joins them as "2 - Contingência
 * Off-Line".
 */
package info.valnodor.erp.enums;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum MdfeTipoEmissaoEnum implements GenericEnum {

    NORMAL("1","Normal"),
    CONTINGENCIA_OFFLINE("2","Contingência Off-Line"),
    REGIME_ESPECIAL_NFF("3","Regime Especial NFF");

    private final String codigo;
    private final String descricao;

    @Override
    public String getValue() {
        return codigo + " - " + descricao;
    }

    /**
     * Only the exact code matches, never the name, so "2" gives CONTINGENCIA_OFFLINE while
     * "CONTINGENCIA_OFFLINE" or null falls back to NORMAL.
     */
    public static MdfeTipoEmissaoEnum getByCodigo(String codigo) {
        return Arrays.stream(MdfeTipoEmissaoEnum.values())
                .filter(t -> t.getCodigo().equals(codigo))
                .findFirst()
                .orElse(MdfeTipoEmissaoEnum.NORMAL);
    }

}
