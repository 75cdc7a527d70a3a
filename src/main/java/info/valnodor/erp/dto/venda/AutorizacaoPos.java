/*
 * Mutable holder that pairs a bandeira with an autorizacao string. It is built empty and filled
 * through setters, or set in one step by the two-argument constructor, and no value is checked or
 * trimmed.
 */
package info.valnodor.erp.dto.venda;

public class AutorizacaoPos {

	private String bandeira;
	private String autorizacao;
	
	public AutorizacaoPos() { super(); }
	public AutorizacaoPos(String bandeira, String autorizacao) {
		super();
		this.bandeira = bandeira;
		this.autorizacao = autorizacao;
	}
	public String getBandeira() { return bandeira; }
	public String getAutorizacao() { return autorizacao; }
	public void setBandeira(String bandeira) { this.bandeira = bandeira; }
	public void setAutorizacao(String autorizacao) { this.autorizacao = autorizacao; }
}
