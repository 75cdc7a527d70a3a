/*
 * Plain holder pairing two product ids, produto1 and produto2, under one company id. All three are
 * Long and start null, and nothing here enforces an order between the two products.
 */
package info.valnodor.erp.entity;

public class Equivalencia {
	private Long idEmpresa;
	private Long produto1;
	private Long produto2;
	
	
	public Long getIdEmpresa() {
		return idEmpresa;
	}
	public void setIdEmpresa(Long idEmpresa) {
		this.idEmpresa = idEmpresa;
	}
	public Long getProduto1() {
		return produto1;
	}
	public void setProduto1(Long produto1) {
		this.produto1 = produto1;
	}
	public Long getProduto2() {
		return produto2;
	}
	public void setProduto2(Long produto2) {
		this.produto2 = produto2;
	}
	
	
}
