/*
 * Holds one row of a minimum-stock report: the product, its current, minimum and missing stock,
 * the last purchase value and the supplier. Most fields carry a Resolvable annotation that gives
 * the column title and the formatter class for the value. The getters for the four amounts, the
 * supplier id and the supplier name turn a null into a default and store it in the field. After
 * one read, those fields are no longer null. The product id, product name and reference are
 * returned exactly as set.
 */
package info.valnodor.erp.dto.relatorio;

import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.entity.formatter.CodigoIdFormatter;
import info.valnodor.erp.entity.formatter.MoedaDF2Formatter;
import info.valnodor.erp.entity.formatter.MoedaFormatter;

import java.math.BigDecimal;

public class EstoqueMinimo {

    /**
     * Product id column, shown through CodigoIdFormatter; its getter has no null default, unlike
     * the supplier id.
     */
    @Resolvable(colName = "Cod. Produto", formatter = CodigoIdFormatter.class)
    private Long idProduto;
    @Resolvable(colName = "Produto")
    private String nomeProduto;
    @Resolvable(colName = "Estoque Atual", formatter = MoedaDF2Formatter.class)
    private BigDecimal estoqueAtual;
    @Resolvable(colName = "Estoque Mínimo", formatter = MoedaDF2Formatter.class)
    private BigDecimal estoqueMinimo;
    /**
     * Held as given: nothing here derives it from estoqueAtual and estoqueMinimo.
     */
    @Resolvable(colName = "Estoque Falta", formatter = MoedaDF2Formatter.class)
    private BigDecimal estoqueFalta;
    /**
     * Uses MoedaFormatter, unlike the stock quantity columns, which use MoedaDF2Formatter.
     */
    @Resolvable(colName = "Valor Última Compra", formatter = MoedaFormatter.class)
    private BigDecimal ultVlrCompra;
    @Resolvable(colName = "Cod. Fornecedor", formatter = CodigoIdFormatter.class)
    private Long idFornecedor;
    @Resolvable(colName = "Fornecedor")
    private String nomeFornecedor;
    @Resolvable(colName = "Referência")
    private String referencia;

    /**
     * Replaces null with zero in the field itself, so later reads see a value; calling the setter
     * with null puts null back until the next read.
     */
    public BigDecimal getEstoqueAtual() {
        if (this.estoqueAtual == null) {
            this.estoqueAtual = BigDecimal.ZERO;
        }
        return estoqueAtual;
    }

    public BigDecimal getEstoqueMinimo() {
        if (this.estoqueMinimo == null) {
            this.estoqueMinimo = BigDecimal.ZERO;
        }
        return estoqueMinimo;
    }

    public BigDecimal getEstoqueFalta() {
        if (this.estoqueFalta == null) {
            this.estoqueFalta = BigDecimal.ZERO;
        }
        return estoqueFalta;
    }

    public BigDecimal getUltVlrCompra() {
        if (this.ultVlrCompra == null) {
            this.ultVlrCompra = BigDecimal.ZERO;
        }
        return ultVlrCompra;
    }

    /**
     * A missing supplier becomes id 0, which pairs with the name fallback in getNomeFornecedor.
     */
    public Long getIdFornecedor() {
        if (this.idFornecedor == null) {
            this.idFornecedor = 0l;
        }
        return idFornecedor;
    }

    /**
     * Null becomes the text SEM FORNECEDOR and is stored in the field, so a row with no supplier
     * still shows a label.
     */
    public String getNomeFornecedor() {
        if (this.nomeFornecedor == null) {
            this.nomeFornecedor = "SEM FORNECEDOR";
        }
        return nomeFornecedor;
    }

    public void setIdProduto(Long idProduto) {
        this.idProduto = idProduto;
    }

    public void setNomeProduto(String nomeProduto) {
        this.nomeProduto = nomeProduto;
    }

    public void setEstoqueAtual(BigDecimal estoqueAtual) {
        this.estoqueAtual = estoqueAtual;
    }

    public void setEstoqueMinimo(BigDecimal estoqueMinimo) {
        this.estoqueMinimo = estoqueMinimo;
    }

    public void setEstoqueFalta(BigDecimal estoqueFalta) {
        this.estoqueFalta = estoqueFalta;
    }

    public void setUltVlrCompra(BigDecimal ultVlrCompra) {
        this.ultVlrCompra = ultVlrCompra;
    }

    public void setIdFornecedor(Long idFornecedor) {
        this.idFornecedor = idFornecedor;
    }

    public void setNomeFornecedor(String nomeFornecedor) {
        this.nomeFornecedor = nomeFornecedor;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public Long getIdProduto() {
        return idProduto;
    }

    public String getNomeProduto() {
        return nomeProduto;
    }

    public String getReferencia() {
        return referencia;
    }

}
