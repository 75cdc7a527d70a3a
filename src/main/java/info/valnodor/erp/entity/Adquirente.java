/*
 * Plain mutable record of an adquirente holding id, descricao, cnpj and codigoRede. It is filled
 * by the four-argument constructor or by setters and has a one-line text form for display.
 */
package info.valnodor.erp.entity;

public class Adquirente {

	private Long id;
	private String descricao;
	private String cnpj;
	private String codigoRede;

	@Override
	public String toString() {
		return id + " - " + descricao + " - Rede: " + codigoRede;
	}
	public Adquirente() {	}
	public Adquirente(Long id, String descricao, String cnpj, String codigoRede) {
		super();
		this.id = id;
		this.descricao = descricao;
		this.cnpj = cnpj;
		this.codigoRede = codigoRede;
	}
	public Long getId() { return id; }
	public String getDescricao() { return descricao; }
	public String getCnpj() { return cnpj; }
	public String getCodigoRede() { return codigoRede; }
	public void setId(Long id) { this.id = id; }
	public void setDescricao(String descricao) { this.descricao = descricao; }
	public void setCnpj(String cnpj) { this.cnpj = cnpj; }
	public void setCodigoRede(String codigoRede) { this.codigoRede = codigoRede; }
	
}
