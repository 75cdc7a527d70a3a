/*
 * Names transaction kinds by label alone. from accepts either that label or the constant name, and
 * getValue returns the label.
 */
package info.valnodor.erp.enums;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TipoPagamentoValnodorPayEnum implements GenericEnum {

    TRANSACAO_DEBITO("Débito"),
    TRANSACAO_DEBITO_VISTA("Débito A Vista"),
    TRANSACAO_CREDITO("Crédito"),
    TRANSACAO_CREDITO_VISTA("Crédito A Vista"),
    TRANSACAO_CREDITO_PARCELADO_LOJISTA("Crédito Parcelado Lojista"),
    TRANSACAO_CREDITO_PARCELADO_EMISSOR("Crédito Parcelado Emissor"),
    TRANSACAO_CREDITO_REPAY("Crédito Repay"),
    TRANSACAO_PIX("PIX"),
    TRANSACAO_BANRICOMPRAS_VISTA("BanriCompras A Vista"),
    TRANSACAO_BANRICOMPRAS_PREDATADO("BanriCompras Predatado"),
    TRANSACAO_BANRICOMPRAS_PARCELADO("BanriCompras Parcelado"),
    TRANSACAO_BANRICOMPRAS_CREDITO_1_MINUTO("BanriCompras Crédito 1 Minuto"),
    TRANSACAO_VOUCHER("Voucher"),
    TRANSACAO_WALLET("Wallet"),
    TRANSACAO_DIGITADA("Digitada"),
    TRANSACAO_DIGITADA_VEROPAY("Digitada Veropay");

    /**
     * Labels must stay distinct from one another, because from returns the first constant in
     * declaration order whose label or name matches.
     */
    private final String descricao;
    
    public String getValue() {
    	return descricao;
    }

    /**
     * Both checks ignore case, so "pix" and "transacao_pix" each give TRANSACAO_PIX. Anything
     * unmatched, including null, gives TRANSACAO_DEBITO instead of an error.
     */
    public static TipoPagamentoValnodorPayEnum from(String value) {
    	return Arrays.stream(values())
				.filter(t -> t.getDescricao().equalsIgnoreCase(value) || t.name().equalsIgnoreCase(value))
				.findFirst()
				.orElse(TRANSACAO_DEBITO);
    }

}
