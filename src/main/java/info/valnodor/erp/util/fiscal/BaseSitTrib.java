/*
 * Lists the ICMS tax-situation codes, both the two-digit normal-regime codes and the three-digit
 * Simples Nacional codes, each with a display label, plus a placeholder entry for choosing
 * nothing. get turns a stored code back into a constant, and toString renders the code with its
 * label for selection lists.
 */
package info.valnodor.erp.util.fiscal;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public enum BaseSitTrib {
    
    /**
     * Placeholder declared first, so it heads values() and is the fallback of get; its code is
     * blank, so toString shows only its label.
     */
    SELECIONE("", "<selecione>"),
    CST00("00", "Tributada integralmente"),
    CST10("10", "Tributada e com cobrança do ICMS por substituição tributária"),
    CST20("20", "Com redução da BC"),
    CST30("30", "Isenta / não tributada e com cobrança do ICMS por substituição tributária"),
    CST40("40", "Isenta"),
    CST41("41", "Não tributada"),
    CST50("50", "Com suspensão"),
    CST51("51", "Com diferimento"),
    CST60("60", "ICMS cobrado anteriormente por substituição tributária"),
    CST61("61", "Tributado monofasico"),
    CST70("70", "Com redução da BC e cobrança do ICMS por substituição tributária"),
    CST90("90", "Outras"),
    // Simples Nacional
    CSOSN101("101", "Tributada pelo Simples Nacional com permissão de crédito"),
    CSOSN102("102", "Tributada pelo Simples Nacional sem permissão de crédito"),
    CSOSN103("103", "Isenção do ICMS no Simples Nacional para faixa de receita bruta"),
    CSOSN201("201", "Tributada pelo Simples Nacional com permissão de crédito e com cobrança do ICMS por substituição tributária"),
    CSOSN202("202", "Tributada pelo Simples Nacional sem permissão de crédito e com cobrança do ICMS por substituição tributária"),
    CSOSN203("203", "Isenção do ICMS no Simples Nacional para faixa de receita bruta e com cobrança do ICMS por substituição tributária"),
    CSOSN300("300", "Imune"),
    CSOSN400("400", "Não tributada pelo Simples Nacional"),
    CSOSN500("500", "ICMS cobrado anteriormente por substituição tributária (substituído) ou por antecipação"),
    CSOSN900("900", "Outros");
    

    /**
     * Linear scan over values() with exact, case-sensitive equals; a null, unknown or padded code
     * such as " 00" matches nothing and yields SELECIONE, never null.
     */
    public static BaseSitTrib get(final String codigo) {
        return Arrays.stream(BaseSitTrib.values())
                .filter(enums -> enums.getCodigo().equals(codigo))
                .findFirst()
                .orElse(SELECIONE);
    }
    
    private final String codigo;
    private final String descricao;
    
    BaseSitTrib(final String codigo, final String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Prints for example "40 - Isenta" for coded entries.
     */
    @Override
    public String toString() {
        if (StringUtils.isNotBlank(codigo)) {
            return codigo + " - " + descricao;
        } else {
            return descricao;
        }
    }
    
}
