/*
 * Flattens a Produto entity into a product list row of plain values. The Produto constructor
 * copies the id, name, stock and costs directly. It reduces each optional related record to text
 * or a fallback: the unit to its unMed or UN, each operation nature and tax situation to two codes
 * joined by a slash or an empty string, and the fiscal class to its NCM or an empty string. The
 * category becomes its id and name, or 0 and SEM CATEGORIA. getCategoria then joins id and name
 * for display.
 */
package info.valnodor.erp.dto.relatorio;

import info.valnodor.erp.entity.Produto;

import java.math.BigDecimal;

public class ListaProduto {
    
    private Long id;
    private String nome;
    /**
     * Stock and cost values are copied from Produto unchanged and can be null; there is no zero
     * default here.
     */
    private BigDecimal estoqueAtual;
    private BigDecimal vlrCusto;
    private BigDecimal vlrCustoAdc;
    private String unMed;
    private String natOper;
    private String natOperNFCe;
    private String sitTrib;
    private String sitTribNFCe;
    private String ncm;
    private Long idCategoria;
    private String nomeCategoria;
    
        /**
         * Leaves every field null, so getCategoria on such a row returns "null - null".
         */
        public ListaProduto() {
    }

    
    /**
     * Needs a non-null Produto. Each related record is read through an Optional, and an absent one
     * selects the fallback instead of failing.
     */
    public ListaProduto(Produto p) {
         
        this.id = p.getId();
        this.nome = p.getNome();
        this.estoqueAtual = p.getEstoqueAtual();
        this.vlrCusto = p.getVlrCusto();
        this.vlrCustoAdc = p.getVlrCustoAdc();
        this.unMed = p.getUn().isPresent() ?  p.getUn().get().getUnMed(): "UN";      
        // Example: a nature whose dentro code is 10 and fora code is 20 gives "10/20"; with no
        // nature the field is an empty string.
        this.natOper = p.getNatOper().isPresent() ?  p.getNatOper().get().getCfopDentro() + "/" + p.getNatOper().get().getCfopFora() : "";
        this.natOperNFCe = p.getNatOperNFCe().isPresent() ?  p.getNatOperNFCe().get().getCfopDentro() + "/" + p.getNatOperNFCe().get().getCfopFora() : "";        
        // Same pattern with cst and csosn. If either is null, string concatenation writes the text
        // null in its place.
        this.sitTrib = p.getSitTrib().isPresent() ? p.getSitTrib().get().getCst() + "/" + p.getSitTrib().get().getCsosn() : "";      
        this.sitTribNFCe = p.getSitTribNFCe().isPresent() ? p.getSitTribNFCe().get().getCst() + "/" + p.getSitTribNFCe().get().getCsosn() : "";
        this.ncm = p.getClassfiscal().isPresent() ?  p.getClassfiscal().get().getNcm() : "";
        // This branch always sets both category fields, so a row built here never gives nulls to
        // getCategoria; with no category it returns "0 - SEM CATEGORIA".
        if(p.getCategoria().isPresent()){
            this.idCategoria = p.getCategoria().get().getId();
            this.nomeCategoria = p.getCategoria().get().getNome();
        } else {
            this.idCategoria = 0l;
            this.nomeCategoria = "SEM CATEGORIA";
        }
        
    } 
    
    /**
     * Built anew on every call from idCategoria and nomeCategoria; for example, 7 and Tools give
     * "7 - Tools".
     */
    public String getCategoria() {
        return idCategoria + " - " + nomeCategoria;
    }
    
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public BigDecimal getEstoqueAtual() {
        return estoqueAtual;
    }

    public void setEstoqueAtual(BigDecimal estoqueAtual) {
        this.estoqueAtual = estoqueAtual;
    }

    public BigDecimal getVlrCusto() {
        return vlrCusto;
    }

    public void setVlrCusto(BigDecimal vlrCusto) {
        this.vlrCusto = vlrCusto;
    }

    public BigDecimal getVlrCustoAdc() {
        return vlrCustoAdc;
    }

    public void setVlrCustoAdc(BigDecimal vlrCustoAdc) {
        this.vlrCustoAdc = vlrCustoAdc;
    }

    public String getUnMed() {
        return unMed;
    }

    public void setUnMed(String unMed) {
        this.unMed = unMed;
    }

    public String getNatOper() {
        return natOper;
    }

    public void setNatOper(String natOper) {
        this.natOper = natOper;
    }

    public String getNatOperNFCe() {
        return natOperNFCe;
    }

    public void setNatOperNFCe(String natOperNFCe) {
        this.natOperNFCe = natOperNFCe;
    }

    public String getSitTrib() {
        return sitTrib;
    }

    public void setSitTrib(String sitTrib) {
        this.sitTrib = sitTrib;
    }

    public String getSitTribNFCe() {
        return sitTribNFCe;
    }

    public void setSitTribNFCe(String sitTribNFCe) {
        this.sitTribNFCe = sitTribNFCe;
    }

    public String getNcm() {
        return ncm;
    }

    public void setNcm(String ncm) {
        this.ncm = ncm;
    }

    public Long getIdCategoria() {
        return idCategoria;
    }

    public void setIdCategoria(Long idCategoria) {
        this.idCategoria = idCategoria;
    }

    public String getNomeCategoria() {
        return nomeCategoria;
    }

    public void setNomeCategoria(String nomeCategoria) {
        this.nomeCategoria = nomeCategoria;
    }
  
    
    
}
