/*
 * Links each transaction kind's payment id to a two-digit payment-type code and a label, resolved
 * through getByIdPagamento.
 */
package info.valnodor.erp.enums;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TipoSmartTefTransacaoEnum {

    CREDITO("2", "03", "Crédito"),
    DEBITO("1", "04", "Débito"),
    PIX("", "17", "PIX"),
    OUTROS("", "99", "Outros");


    private final String idPagamento;
    private final String tipoPagamento;
    private final String descricao;

    /**
     * PIX and OUTROS share an empty id, so "" returns PIX as the first declared match. Unknown ids
     * or null return OUTROS.
     */
    public static TipoSmartTefTransacaoEnum getByIdPagamento(String codigo) {
        return Arrays.stream(TipoSmartTefTransacaoEnum.values())
                .filter(t -> t.getIdPagamento().equals(codigo))
                .findFirst()
                .orElse(OUTROS);
    }

}
