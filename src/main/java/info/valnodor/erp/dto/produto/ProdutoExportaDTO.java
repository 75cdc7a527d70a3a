/*
 * Holds one product row for a tabular export, each field tagged with @ResolvableExport to give its
 * column title and, for some, a format type or a formatter class. Data moves in through the Lombok
 * builder or setters and out through the getters, which the GenericExportar contract lets export
 * code read alongside the column metadata. Money columns carry the REAIS format type, and the
 * boolean flags name BooleanFormatter. The "Coluna Vazia" column is special: its getter ignores
 * the stored field.
 */
package info.valnodor.erp.dto.produto;

import info.valnodor.erp.annotations.GenericExportar;
import info.valnodor.erp.annotations.ResolvableExport;
import info.valnodor.erp.annotations.ResolvableExportFormatTypeEnum;
import info.valnodor.erp.annotations.formatter.BooleanFormatter;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.math.BigDecimal;

@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ProdutoExportaDTO implements GenericExportar {

    /**
     * Long rather than long, so a row built without an id keeps null here instead of 0.
     */
    @Getter
    @Setter
    @ResolvableExport(colName = "Código")
    private Long id;

    @Getter
    @Setter
    @ResolvableExport(colName = "Barras")
    private String codBarras;

    @Getter
    @Setter
    @ResolvableExport(colName = "Referência")
    private String referencia;

    @Getter
    @Setter
    @ResolvableExport(colName = "Marca")
    private String marca;

    @Getter
    @Setter
    @ResolvableExport(colName = "Descrição")
    private String nome;

    /**
     * Stock quantities are BigDecimal objects, so an unset value stays null rather than zero.
     */
    @Getter
    @Setter
    @ResolvableExport(colName = "Estoque Atual")
    private BigDecimal estoqueAtual;

    @Getter
    @Setter
    @ResolvableExport(colName = "Estoque Minimo")
    private BigDecimal estoqueMin;

    /**
     * Cost, cost-plus, margin and sale values all request the REAIS format type, while the stock
     * columns above leave formatType unset.
     */
    @Getter
    @Setter
    @ResolvableExport(colName = "Vlr. Custo", formatType = ResolvableExportFormatTypeEnum.REAIS)
    private BigDecimal vlrCusto;

    @Getter
    @Setter
    @ResolvableExport(colName = "Vlr. Custo +", formatType = ResolvableExportFormatTypeEnum.REAIS)
    private BigDecimal vlrCustoAdc;

    @Getter
    @Setter
    @ResolvableExport(colName = "Vlr. Margem", formatType = ResolvableExportFormatTypeEnum.REAIS)
    private BigDecimal vlrMargem;

    @Getter
    @Setter
    @ResolvableExport(colName = "Vlr. Venda", formatType = ResolvableExportFormatTypeEnum.REAIS)
    private BigDecimal vlrVenda;

    @Getter
    @Setter
    @ResolvableExport(colName = "Categoria")
    private String categoria;

    @Getter
    @Setter
    @ResolvableExport(colName = "UN")
    private String un;

    @Getter
    @Setter
    @ResolvableExport(colName = "Local")
    private String local;

    @Getter
    @Setter
    @ResolvableExport(colName = "CFOP NFe")
    private String natOperNfe;

    @Getter
    @Setter
    @ResolvableExport(colName = "CFOP NFCe")
    private String natOperNfce;

    @Getter
    @Setter
    @ResolvableExport(colName = "CST/CSOSN NFe")
    private String cstNfe;

    @Getter
    @Setter
    @ResolvableExport(colName = "CST/CSOSN NFCe")
    private String cstNfce;

    @Getter
    @Setter
    @ResolvableExport(colName = "NCM")
    private String ncm;

    @Getter
    @Setter
    @ResolvableExport(colName = "Benefício Fiscal")
    private String beneficioFiscal;

    @Getter
    @Setter
    @ResolvableExport(colName = "CEST")
    private String cest;

    /**
     * Primitive boolean defaults to false, so these flag columns are never null, unlike the boxed
     * and String fields.
     */
    @Getter
    @Setter
    @ResolvableExport(colName = "Inativo", formatter = BooleanFormatter.class)
    private boolean inativo;

    @Getter
    @Setter
    @ResolvableExport(colName = "Serviço", formatter = BooleanFormatter.class)
    private boolean servico;

    @Getter
    @Setter
    @ResolvableExport(colName = "Observação")
    private String observacao;

    @Getter
    @Setter
    @ResolvableExport(colName = "ANP Código")
    private String anpCodigo;

    @Getter
    @Setter
    @ResolvableExport(colName = "ANP Descrição")
    private String anpDescricao;

    @Getter
    @Setter
    @ResolvableExport(colName = "Origem")
    private String orig;

    @Getter
    @Setter
    @ResolvableExport(colName = "Tipo")
    private String tipoProduto;

    @Getter
    @Setter
    @ResolvableExport(colName = "Exportar", formatter = BooleanFormatter.class)
    private boolean habilitaExportacao;

    @Getter
    @Setter
    @ResolvableExport(colName = "Checkout", formatter = BooleanFormatter.class)
    private boolean pesagemCheckout;

    @Getter
    @Setter
    @ResolvableExport(colName = "Natureza Receita")
    private String naturezaReceita;

    @Setter
    @ResolvableExport(colName = "Coluna Vazia")
    private String colunaVazia;

    /**
     * Overrides the getter declared above this class and returns an empty string no matter what
     * setColunaVazia stored, so this column always exports blank.
     */
    @Override
    public String getColunaVazia() {
        return "";
    }

}
