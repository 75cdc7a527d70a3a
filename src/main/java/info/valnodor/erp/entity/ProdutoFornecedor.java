/*
 * Holds one link between a product, a supplier and a company as a plain mutable bean, with no
 * persistence mapping, no validation and identity-only equality. Each related record can appear
 * twice, as an id (idProduto, idFornecedor, idEmpresa) and as a loaded object (produto,
 * fornecedor, empresa), and the product and supplier also have a separately stored name. No setter
 * copies one form into the other, so callers decide which form to fill and must keep both
 * consistent when they fill both. The other fields are stored as given and read back through
 * matching accessors, and toString lists every field.
 */
package info.valnodor.erp.entity;

import java.math.BigDecimal;
import java.time.LocalDate;

public class ProdutoFornecedor {

    /**
     * Loaded product, not derived from idProduto, so getProduto may be non-null while idProduto is
     * null or points to a different product.
     */
    private Produto produto;
    private Long idProduto;
    private String nomeProduto;
    private Long idFornecedor;
    /**
     * Supplier held as a Pessoa object, independent of idFornecedor and nomeFornecedor.
     */
    private Pessoa fornecedor;
    private String nomeFornecedor;
    private Long idEmpresa;
    private Empresa empresa;
    private String referencia;
    private String barras;
    /**
     * Amounts are BigDecimal and start null, so calling methods on them on a fresh instance throws
     * NullPointerException until a setter fills them.
     */
    private BigDecimal vlrMargem;
    private BigDecimal valor;
    /**
     * LocalDate carries only the calendar day, with no time or zone.
     */
    private LocalDate dataUltCompra;
    private String unXML;
    private String unFinal;
    private String operacao;
    /**
     * Stored exactly as set; nothing here scales, rounds or checks fator against operacao, unXML
     * or unFinal.
     */
    private BigDecimal fator;
    /**
     * User reference held as an object only; there is no matching id field.
     */
    private Usuario usuario;
    /**
     * Both audit dates are plain fields; no code here stamps them on create or update, so they
     * stay null unless set.
     */
    private LocalDate dtCadastro;
    private LocalDate dtAtualizacao;
    /**
     * Primitive flags default to false, so a new instance reports neither atualizar nor
     * salvarFatoracao until set.
     */
    private boolean atualizar;
    private boolean salvarFatoracao;

    public Long getIdProduto() {
        return idProduto;
    }

    /**
     * Changing the id does not clear or reload produto, so the two can disagree afterwards.
     */
    public void setIdProduto(Long idProduto) {
        this.idProduto = idProduto;
    }

    public String getNomeFornecedor() {
        return nomeFornecedor;
    }

    public void setNomeFornecedor(String nomeFornecedor) {
        this.nomeFornecedor = nomeFornecedor;
    }

    public String getNomeProduto() {
        return nomeProduto;
    }

    public void setNomeProduto(String nomeProduto) {
        this.nomeProduto = nomeProduto;
    }

    public Long getIdFornecedor() {
        return idFornecedor;
    }

    public void setIdFornecedor(Long idFornecedor) {
        this.idFornecedor = idFornecedor;
    }

    public Long getIdEmpresa() {
        return idEmpresa;
    }

    public void setIdEmpresa(Long idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public Produto getProduto() {
        return produto;
    }

    /**
     * Does not copy the product's id or name into idProduto or nomeProduto.
     */
    public void setProduto(Produto produto) {
        this.produto = produto;
    }

    public Pessoa getFornecedor() {
        return fornecedor;
    }

    /**
     * Does not update idFornecedor or nomeFornecedor.
     */
    public void setFornecedor(Pessoa fornecedor) {
        this.fornecedor = fornecedor;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    /**
     * Does not update idEmpresa.
     */
    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getBarras() {
        return barras;
    }

    public void setBarras(String barras) {
        this.barras = barras;
    }

    public BigDecimal getVlrMargem() {
        return vlrMargem;
    }

    public void setVlrMargem(BigDecimal vlrMargem) {
        this.vlrMargem = vlrMargem;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public LocalDate getDataUltCompra() {
        return dataUltCompra;
    }

    public void setDataUltCompra(LocalDate dataUltCompra) {
        this.dataUltCompra = dataUltCompra;
    }

    public String getUnXML() {
        return unXML;
    }

    public void setUnXML(String unXML) {
        this.unXML = unXML;
    }

    public String getUnFinal() {
        return unFinal;
    }

    public void setUnFinal(String unFinal) {
        this.unFinal = unFinal;
    }

    public String getOperacao() {
        return operacao;
    }

    public void setOperacao(String operacao) {
        this.operacao = operacao;
    }

    public BigDecimal getFator() {
        return fator;
    }

    public void setFator(BigDecimal fator) {
        this.fator = fator;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public LocalDate getDtCadastro() {
        return dtCadastro;
    }

    public void setDtCadastro(LocalDate dtCadastro) {
        this.dtCadastro = dtCadastro;
    }

    public LocalDate getDtAtualizacao() {
        return dtAtualizacao;
    }

    public void setDtAtualizacao(LocalDate dtAtualizacao) {
        this.dtAtualizacao = dtAtualizacao;
    }

    public boolean isAtualizar() {
        return atualizar;
    }

    public void setAtualizar(boolean atualizar) {
        this.atualizar = atualizar;
    }

    public boolean isSalvarFatoracao() {
        return salvarFatoracao;
    }

    public void setSalvarFatoracao(boolean salvarFatoracao) {
        this.salvarFatoracao = salvarFatoracao;
    }

    @Override
    public String toString() {
        // Appends each related object through its own toString and writes null references as
        // "null", so the output length depends on how those types print themselves.
        final StringBuilder sb = new StringBuilder();
        sb.append("ProdutoFornecedor{");
        sb.append("produto=").append(this.produto);
        sb.append(", idProduto=").append(this.idProduto);
        sb.append(", nomeProduto=").append(this.nomeProduto);
        sb.append(", idFornecedor=").append(this.idFornecedor);
        sb.append(", fornecedor=").append(this.fornecedor);
        sb.append(", nomeFornecedor=").append(this.nomeFornecedor);
        sb.append(", idEmpresa=").append(this.idEmpresa);
        sb.append(", empresa=").append(this.empresa);
        sb.append(", referencia=").append(this.referencia);
        sb.append(", barras=").append(this.barras);
        sb.append(", vlrMargem=").append(this.vlrMargem);
        sb.append(", valor=").append(this.valor);
        sb.append(", dataUltCompra=").append(this.dataUltCompra);
        sb.append(", unXML=").append(this.unXML);
        sb.append(", unFinal=").append(this.unFinal);
        sb.append(", operacao=").append(this.operacao);
        sb.append(", fator=").append(this.fator);
        sb.append(", usuario=").append(this.usuario);
        sb.append(", dtCadastro=").append(this.dtCadastro);
        sb.append(", dtAtualizacao=").append(this.dtAtualizacao);
        sb.append(", atualizar=").append(this.atualizar);
        sb.append(", salvarFatoracao=").append(this.salvarFatoracao);
        sb.append('}');
        return sb.toString();
    }
}
