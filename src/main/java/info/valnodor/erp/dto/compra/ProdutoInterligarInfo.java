/*
 * Mutable holder for one product's codigo, descricao, unMed and vlrUnitario, all kept as strings,
 * filled either by the four-argument constructor or by the no-argument constructor followed by the
 * setters.
 */
package info.valnodor.erp.dto.compra;

public class ProdutoInterligarInfo {
	private String codigo;
	private String descricao;
	private String unMed;
	/**
	 * Stored as text, so this class does no parsing or validation of the value.
	 */
	private String vlrUnitario;
	
	public ProdutoInterligarInfo(String codigo, String descricao, String unMed, String vlrUnitario) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.unMed = unMed;
		this.vlrUnitario = vlrUnitario;
	}
	
	/**
	 * Leaves every field null until the setters are called.
	 */
	public ProdutoInterligarInfo() {
		
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public void setUnMed(String unMed) {
		this.unMed = unMed;
	}

	public void setVlrUnitario(String vlrUnitario) {
		this.vlrUnitario = vlrUnitario;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getUnMed() {
		return unMed;
	}

	public String getVlrUnitario() {
		return vlrUnitario;
	}

}
