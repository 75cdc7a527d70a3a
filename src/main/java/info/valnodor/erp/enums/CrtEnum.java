/*
 * Maps CRT codes to descriptions, and getValue joins them as "code - description", e.g. "3 -
 * Regime Normal".
 */
package info.valnodor.erp.enums;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum CrtEnum implements GenericEnum {

    SIMPLES_NACIONAL("1","Simples Nacional"),
    REGIME_NORMAL("3","Regime Normal"),
    MEI("4","MEI (Micro Empreendedor)");

    private final String codigo;
    private final String descricao;

    @Override
    public String getValue() {
        return codigo + " - " + descricao;
    }

    /**
     * Accepts the exact code or the constant name in any case, so "3" and "regime_normal" both
     * give REGIME_NORMAL; anything else, such as "2" or null, falls back to SIMPLES_NACIONAL.
     */
    public static CrtEnum from(String codigoOuName) {
        return Arrays.stream(values())
                .filter(t -> t.getCodigo().equals(codigoOuName) || t.name().equalsIgnoreCase(codigoOuName))
                .findFirst()
                .orElse(CrtEnum.SIMPLES_NACIONAL);
    }

}
