package info.valnodor.erp.enums;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Codes are strings and are compared exactly, so they must be stored in the form listed below.
 */
@Getter
@AllArgsConstructor
public enum CsosnEnum implements GenericEnum {

    //101=Tributada pelo Simples Nacional com permissão de crédito
//102=Tributada pelo Simples Nacional sem permissão de crédito
//103=Isenção do ICMS no Simples Nacional para faixa de receita bruta
//201=Tributada pelo Simples Nacional com permissão de crédito e com cobrança do ICMS por ST
//202=Tributada pelo Simples Nacional sem permissão de crédito e com cobrança do ICMS por ST
//203=Isenção do ICMS no Simples Nacional para faixa de receita bruta e com cobrança do ICMS por ST
//300=Imune
//400=Não tributada pelo Simples Nacional
//500=ICMS cobrado anteriormente por substituição tributária (substituído) ou por antecipação
//900=Outros
    TRIBUTADA_COM_PERMISSAO_CREDITO("101", "Tributada pelo Simples Nacional com permissão de crédito"),
    TRIBUTADA_SEM_PERMISSAO_CREDITO("102", "Tributada pelo Simples Nacional sem permissão de crédito"),
    ISENCAO_POR_FAIXA_RECEITA_BRUTA("103", "Isenção do ICMS no Simples Nacional para faixa de receita bruta"),

    TRIBUTADA_COM_PERMISSAO_CREDITO_ST("201", "Tributada pelo Simples Nacional com permissão de crédito e com cobrança do ICMS por ST"),
    TRIBUTADA_SEM_PERMISSAO_CREDITO_ST("202", "Tributada pelo Simples Nacional sem permissão de crédito e com cobrança do ICMS por ST"),
    ISENCAO_POR_FAIXA_RECEITA_BRUTA_ST("203", "Isenção do ICMS no Simples Nacional para faixa de receita bruta e com cobrança do ICMS por ST"),

    IMUNE("300", "Imune"),
    NAO_TRIBUTADA("400", "Não tributada pelo Simples Nacional"),
    ICMS_SUBSTITUIDO_OU_ANTECIPADO("500", "ICMS cobrado anteriormente por substituição tributária (substituído) ou por antecipação"),

    OUTROS("900", "Outros"),
    /**
     * Uses code 61, the same as CstEnum.TRIBUTACAO_MONOFASICA, rather than one of the three-digit
     * codes listed above.
     */
    TRIBUTACAO_MONOFASICA("61", "Tributação monofásica");

    private final String codigo;
    private final String descricao;

    @Override
    public String getValue() {
        // Display form, e.g. "101 - Tributada pelo Simples Nacional com permissão de crédito".
        return codigo + " - " + descricao;
    }

    /**
     * Exact, case-sensitive match on the code. Null, unknown or padded input such as " 101"
     * returns OUTROS (900) rather than throwing.
     */
    public static CsosnEnum getByCodigo(String codigo) {
        return Arrays.stream(CsosnEnum.values())
                .filter(t -> t.getCodigo().equals(codigo))
                .findFirst()
                .orElse(CsosnEnum.OUTROS);
    }

}
