/*
 * Holds one row of a financial report as a flat, mutable record of a title's identity, dates,
 * client contact, amounts and payment method. Lombok generates the accessors, a builder and both
 * constructors, so a row can be filled by position, by name or field by field.
 */
package info.valnodor.erp.dto.financeiro;

import info.valnodor.erp.util.enums.DocUtil;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class RelatorioFinanceiroDTO {

    private  Long id;
    private  Long idEmpresa;
    private  DocUtil.TipoDoc tipoDoc;
    /**
     * numero and parcela are int, so a row built without them reads 0, while the Long and
     * BigDecimal fields read null.
     */
    private  int numero;
    private  String serie;
    private  int parcela;
    /**
     * Dates are kept as text, not date types.
     */
    private  String dataEmissao;
    private  String dataVencimento;
    private  String dataPagamento;
    private  String tipo;
    private  String situacao;
    private  Long idCliForn;
    private  String nomeCliForn;
    private  String telefone1;
    private  String telefone2;
    private  BigDecimal vlrTitulo;
    private  BigDecimal vlrAcrescimo;
    private  BigDecimal vlrDesconto;
    private  BigDecimal vlrPago;
    private  BigDecimal vlrSaldo;
    private  BigDecimal vlrTotal;
    private  BigDecimal juros;
    private  BigDecimal multa;
    private  BigDecimal perJuros;
    private  BigDecimal perMulta;
    private  Long idFormaPag;
    private  String nomeFormaPag;

}
