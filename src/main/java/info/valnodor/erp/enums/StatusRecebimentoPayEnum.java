/*
 * Names the three payment states by display text; getValue and getDescricao both return that text,
 * and getByStatus parses text back into a constant.
 */
package info.valnodor.erp.enums;

import java.util.Arrays;

public enum StatusRecebimentoPayEnum {

    PENDENTE("Pendente"),
    PAGO("Pago"),
    CANCELADO("Cancelado")
    ;

    private final String descricao;

    StatusRecebimentoPayEnum(final String descricao) {
        this.descricao = descricao;
    }

    public String getValue(){
        return descricao;
    }

    /**
     * Matches the description ignoring case or the constant name exactly, so "pago" and "PAGO"
     * give PAGO, while "Pago " or null give PENDENTE.
     */
    public static StatusRecebimentoPayEnum getByStatus(final String status){
        return Arrays.stream(StatusRecebimentoPayEnum.values())
                .filter(t -> t.getDescricao().equalsIgnoreCase(status) || t.name().equals(status))
                .findFirst()
                .orElse(PENDENTE);
    }

    public String getDescricao() {
        return descricao;
    }
}
