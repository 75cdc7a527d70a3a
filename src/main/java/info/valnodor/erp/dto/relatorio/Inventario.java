/*
 * Holds one inventory report line: the company's name, CPF/CNPJ and empresaIe, then a product with
 * its unit, stock quantity, cost and total value. The accessors are plain, except that the three
 * amount getters turn null into zero.
 */
package info.valnodor.erp.dto.relatorio;

import java.math.BigDecimal;

public class Inventario {
    
    /**
     * The company data is held on each line itself, not shared between lines.
     */
    private String empresaNome;
    private String empresaCpfCnpj;
    private String empresaIe; 
    private Long idProduto;
    private String nomeProduto;
    private String unMed;
    private BigDecimal estoque;
    private BigDecimal vlrCusto;
    private BigDecimal vlrTotal;
    
    public String getEmpresaNome() {
        return empresaNome;
    }

    public void setEmpresaNome(String empresaNome) {
        this.empresaNome = empresaNome;
    }

    public String getEmpresaCpfCnpj() {
        return empresaCpfCnpj;
    }

    public void setEmpresaCpfCnpj(String empresaCpfCnpj) {
        this.empresaCpfCnpj = empresaCpfCnpj;
    }

    public String getEmpresaIe() {
        return empresaIe;
    }

    public void setEmpresaIe(String empresaIe) {
        this.empresaIe = empresaIe;
    }

    public Long getIdProduto() {
        return idProduto;
    }

    public void setIdProduto(Long idProduto) {
        this.idProduto = idProduto;
    }

    public String getNomeProduto() {
        return nomeProduto;
    }

    public void setNomeProduto(String nomeProduto) {
        this.nomeProduto = nomeProduto;
    }

    public String getUnMed() {
        return unMed;
    }

    public void setUnMed(String unMed) {
        this.unMed = unMed;
    }

    /**
     * Null becomes zero and is stored, so a later read, or a sum over lines, gets a number.
     * Calling setEstoque(null) restores null until the next get.
     */
    public BigDecimal getEstoque() {
        if (estoque == null) {
            estoque = BigDecimal.ZERO;
        }
        return estoque;
    }

    public void setEstoque(BigDecimal estoque) {
        this.estoque = estoque;
    }

    public BigDecimal getVlrCusto() {
        if (vlrCusto == null) {
            vlrCusto = BigDecimal.ZERO;
        }
        return vlrCusto;
    }

    public void setVlrCusto(BigDecimal vlrCusto) {
        this.vlrCusto = vlrCusto;
    }

    /**
     * Returned as set, with the same zero default. It is not recomputed from estoque and vlrCusto.
     */
    public BigDecimal getVlrTotal() {
        if (vlrTotal == null) {
            vlrTotal = BigDecimal.ZERO;
        }
        return vlrTotal;
    }

    public void setVlrTotal(BigDecimal vlrTotal) {
        this.vlrTotal = vlrTotal;
    }

}
