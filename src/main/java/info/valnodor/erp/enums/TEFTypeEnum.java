/*
 * Pairs each payment kind with a string code and a label. getValue renders text such as "01 -
 * Débito", and getByCodigo maps a code back to its constant.
 */
package info.valnodor.erp.enums;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TEFTypeEnum {

    DEBITO("01", "Débito"),
    CREDITO("02", "Crédito"),
    VOUCHER("03", "Voucher"),
    PIX("Ve", "PIX"),
    OUTROS("99", "Outros");

    private final String codigo;
    private final String descricao;
    
    public String getValue() {
    	return codigo + " - " + descricao;
    }

    /**
     * The match is exact, so "1" or null finds nothing and returns OUTROS, the same result as
     * "99".
     */
    public static TEFTypeEnum getByCodigo(String codigo) {
        return Arrays.stream(TEFTypeEnum.values())
                .filter(t -> t.getCodigo().equals(codigo))
                .findFirst()
                .orElse(OUTROS);
    }

}
