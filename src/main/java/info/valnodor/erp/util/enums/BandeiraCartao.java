/*
 * Card-brand enum that pairs each constant with a two-digit string code and a display name. The
 * from lookup maps either form back to a constant and falls back to the catch-all OUTROS instead
 * of failing.
 */
package info.valnodor.erp.util.enums;

import lombok.AccessLevel;
import lombok.experimental.FieldDefaults;

import java.util.Arrays;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public enum BandeiraCartao {
    VISA("01", "Visa"),
    MASTERCARD("02", "Mastercard"),
    AMERICAN_EXPRESS("03", "American Express"),
    SOROCRED("04", "Sorocred"),
    DINERS_CLUB("05", "Diners Club"),
    ELO("06", "Elo"),
    HIPERCARD("07", "Hipercard"),
    AURA("08", "Aura"),
    CABAL("09", "Cabal"),
    ALELO("10", "Alelo"),
    BANES_CARD("11", "Banes Card"),
    CALCARD("12", "CalCard"),
    CREDZ("13", "Credz"),
    DISCOVER("14", "Discover"),
    GOODCARD("15", "GoodCard"),
    GREENCARD("16", "GreenCard"),
    HIPER("17", "Hiper"),
    JCB("18", "JcB"),
    MAIS("19", "Mais"),
    MAXVAN("20", "MaxVan"),
    POLICARD("21", "Policard"),
    REDECOMPRAS("22", "RedeCompras"),
    SODEXO("23", "Sodexo"),
    VALECARD("24", "ValeCard"),
    VEROCHEQUE("25", "Verocheque"),
    VR("26", "VR"),
    TICKET("27", "Ticket"),
    OUTROS("99", "Outros");

    String codigo;
    String descricao;

    /**
     * Scans constants in declaration order and returns the first whose name matches ignoring case
     * or whose code matches exactly. For example "elo" and "06" both give ELO, while "6" gives
     * OUTROS because codes are compared as strings, leading zero included. A null argument matches
     * nothing and also yields OUTROS.
     */
    public static BandeiraCartao from(final String descricao) {
        return Arrays.stream(BandeiraCartao.values())
                .filter(enums ->
                        enums.getDescricao().equalsIgnoreCase(descricao) ||
                                enums.getCodigo().equals(descricao)
                ).findFirst().orElse(OUTROS);
    }

    BandeiraCartao(final String codigo,
                   final String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public String getCodigo() {
        return this.codigo;
    }

    public String getDescricao() {
        return this.descricao;
    }
}
