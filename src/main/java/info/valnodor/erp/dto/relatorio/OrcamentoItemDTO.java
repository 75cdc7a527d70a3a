package info.valnodor.erp.dto.relatorio;

import java.math.BigDecimal;

/**
 * One product or service line of a budget report. It holds values only, and no field is computed
 * from another.
 */
public class OrcamentoItemDTO {

    
    /**
     * This is an array of boxed Byte, not byte[], so each element may be null and turning it into
     * raw bytes needs an unboxing loop. The setter and getter pass the same array instance.
     */
    private Byte[] imagemProduto;
    private Long idProduto;
    private String nomeProduto;
    private String codBarras;
    private String referencia;
    private String unMed;
    private String servico;
    
    private Long idCategoria;
    private String nomeCategoria;
    
    /**
     * Quantity and prices are null until set; the getters do not default them to zero.
     */
    private BigDecimal quantidade;
    private BigDecimal vlrUnitario;
    /**
     * Not derived from quantidade times vlrUnitario. It holds whatever was set, and changing
     * either of those does not update it.
     */
    private BigDecimal vlrProdTotal;

	/**
	 * Construtor.
	 */
	public OrcamentoItemDTO() {
		// Vazio
	}
    
	/**
	 * @return the imagemProduto
	 */
	public Byte[] getImagemProduto() {
		return imagemProduto;
	}

	/**
	 * @return the idProduto
	 */
	public Long getIdProduto() {
		return idProduto;
	}

	/**
	 * @return the nomeProduto
	 */
	public String getNomeProduto() {
		return nomeProduto;
	}

	/**
	 * @return the codBarras
	 */
	public String getCodBarras() {
		return codBarras;
	}

	/**
	 * @return the referencia
	 */
	public String getReferencia() {
		return referencia;
	}

	/**
	 * @return the unMed
	 */
	public String getUnMed() {
		return unMed;
	}

	/**
	 * @return the servico
	 */
	public String getServico() {
		return servico;
	}

	/**
	 * @return the idCategoria
	 */
	public Long getIdCategoria() {
		return idCategoria;
	}

	/**
	 * @return the nomeCategoria
	 */
	public String getNomeCategoria() {
		return nomeCategoria;
	}
	
	/**
	 * @return the quantidade
	 */
	public BigDecimal getQuantidade() {
		return quantidade;
	}

	/**
	 * @return the vlrUnitario
	 */
	public BigDecimal getVlrUnitario() {
		return vlrUnitario;
	}

	/**
	 * @return the vlrProdTotal
	 */
	public BigDecimal getVlrProdTotal() {
		return vlrProdTotal;
	}

	/**
	 * @param imagemProduto the imagemProduto to set
	 */
	public void setImagemProduto(final Byte[] imagemProduto) {
		this.imagemProduto = imagemProduto;
	}

	/**
	 * @param idProduto the idProduto to set
	 */
	public void setIdProduto(final Long idProduto) {
		this.idProduto = idProduto;
	}

	/**
	 * @param nomeProduto the nomeProduto to set
	 */
	public void setNomeProduto(final String nomeProduto) {
		this.nomeProduto = nomeProduto;
	}

	/**
	 * @param codBarras the codBarras to set
	 */
	public void setCodBarras(final String codBarras) {
		this.codBarras = codBarras;
	}

	/**
	 * @param referencia the referencia to set
	 */
	public void setReferencia(final String referencia) {
		this.referencia = referencia;
	}

	/**
	 * @param unMed the unMed to set
	 */
	public void setUnMed(final String unMed) {
		this.unMed = unMed;
	}

	/**
	 * @param servico the servico to set
	 */
	public void setServico(final String servico) {
		this.servico = servico;
	}

	/**
	 * @param idCategoria the idCategoria to set
	 */
	public void setIdCategoria(final Long idCategoria) {
		this.idCategoria = idCategoria;
	}

	/**
	 * @param nomeCategoria the nomeCategoria to set
	 */
	public void setNomeCategoria(final String nomeCategoria) {
		this.nomeCategoria = nomeCategoria;
	}

	/**
	 * @param quantidade the quantidade to set
	 */
	public void setQuantidade(final BigDecimal quantidade) {
		this.quantidade = quantidade;
	}

	/**
	 * @param vlrUnitario the vlrUnitario to set
	 */
	public void setVlrUnitario(final BigDecimal vlrUnitario) {
		this.vlrUnitario = vlrUnitario;
	}

	/**
	 * @param vlrProdTotal the vlrProdTotal to set
	 */
	public void setVlrProdTotal(final BigDecimal vlrProdTotal) {
		this.vlrProdTotal = vlrProdTotal;
	}

}
