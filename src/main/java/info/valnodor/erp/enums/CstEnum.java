package info.valnodor.erp.enums;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Codes keep their leading zero. "0" does not match "00", so it resolves to OUTRAS.
 */
@Getter
@AllArgsConstructor
public enum CstEnum implements GenericEnum {

//    00=Tributada integralmente
//10=Tributada e com cobrança do ICMS por substituição tributária
//20=Com redução de base de cálculo
//30=Isenta ou não tributada e com cobrança do ICMS por substituição tributária
//40=Isenta
//41=Não tributada
//50=Suspensão
//51=Diferimento
//60=ICMS cobrado anteriormente por substituição tributária
//70=Com redução de base de cálculo e cobrança do ICMS por substituição tributária
//90=Outras

    TRIBUTADA_INTEGRALMENTE("00", "Tributada integralmente"),
    TRIBUTADA_SUBSTITUICAO_TRIBUTARIA("10", "Tributada e com cobrança do ICMS por substituição tributária"),
    COM_REDUCAO_BASE_CALCULO("20", "Com redução de base de cálculo"),
    ISENTA_OU_NAO_TRIBUTADA_ST("30", "Isenta ou não tributada e com cobrança do ICMS por substituição tributária"),
    ISENTA("40", "Isenta"),
    NAO_TRIBUTADA("41", "Não tributada"),
    SUSPENSAO("50", "Suspensão"),
    DIFERIMENTO("51", "Diferimento"),
    ICMS_COBRADO_ANTERIORMENTE_ST("60", "ICMS cobrado anteriormente por substituição tributária"),
    /**
     * Shares code 61 with CsosnEnum.TRIBUTACAO_MONOFASICA.
     */
    TRIBUTACAO_MONOFASICA("61", "Tributação monofásica"),
    REDUCAO_E_ST("70", "Com redução de base de cálculo e cobrança do ICMS por substituição tributária"),
    OUTRAS("90", "Outras");

    private final String codigo;
    private final String descricao;

    @Override
    public String getValue() {
        return codigo + " - " + descricao;
    }

    /**
     * Exact match on the code string. Null or unknown codes return OUTRAS (90) rather than
     * throwing.
     */
    public static CstEnum getByCodigo(String codigo) {
        return Arrays.stream(CstEnum.values())
                .filter(t -> t.getCodigo().equals(codigo))
                .findFirst()
                .orElse(CstEnum.OUTRAS);
    }

}
