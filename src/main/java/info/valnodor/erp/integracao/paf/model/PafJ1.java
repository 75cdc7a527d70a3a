/*
 * Holds the fields of one J1 record as plain values. Lombok generates accessors, equals/hashCode,
 * toString and a builder; the no-args constructor leaves every object field null.
 */
package info.valnodor.erp.integracao.paf.model;

import info.valnodor.erp.integracao.paf.enums.PafIndicadorValorPercentual;
import info.valnodor.erp.integracao.paf.enums.PafTipoEmissaoEnum;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * PAF-ECF J1 record: one NFC-e (totals, discount, surcharge, emission type, key), built by PafController.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PafJ1 {

    private String cnpj;
    private LocalDate dataEmissao;
    private BigDecimal subtotal;
    private BigDecimal desconto;
    /**
     * Null unless the builder or a setter assigns VALOR.
     */
    private PafIndicadorValorPercentual indicadorDesconto;
    private BigDecimal acrescimo;
    private PafIndicadorValorPercentual indicadorAcrescimo;
    private BigDecimal valorLiquido;
    private PafTipoEmissaoEnum tipoEmissao;
    private String chaveAcesso;
    /**
     * Primitive, so a builder that never sets it leaves 0, not null.
     */
    private int numeroNfce;
    private String serie;
}
