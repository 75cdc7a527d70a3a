/*
 * Holds one J2 item line as plain values, with the same numeroNfce, serie and chaveAcesso fields
 * as PafJ1. Lombok supplies accessors, equals/hashCode and a builder.
 */
package info.valnodor.erp.integracao.paf.model;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * PAF-ECF J2 record: one item of an NFC-e, built by PafController.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PafJ2 {

    private String cnpj;
    private LocalDate dataEmissao;
    /**
     * Primitive ints here and below read 0 when the builder skips them.
     */
    private int numeroItem;
    private String codigoProduto;
    private String descricaoProduto;
    private BigDecimal quantidade;
    private String unidade;
    private BigDecimal valorUnitario;
    private BigDecimal valorDesconto;
    private BigDecimal valorAcrescimo;
    private BigDecimal valorTotalLiquido;
    private String codigoTributacao;
    private BigDecimal aliquotaTotalizadorParcial;
    private int casasDecimaisValorUnitario;
    private int casasDecimaisQuantidade;
    private int numeroNfce;
    private String serie;
    private String chaveAcesso;
}
