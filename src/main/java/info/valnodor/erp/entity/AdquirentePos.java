/*
 * Mutable record of a serie and descricao linked to an adquirente. It keeps both the key
 * idAdquirente and the Adquirente object itself. The class never syncs the two, so whoever fills
 * it must keep them matching.
 */
package info.valnodor.erp.entity;

public class AdquirentePos {

	private Long id;
	private String serie;
	private String descricao;
	/**
	 * Set on its own; setAdquirente leaves this id unchanged, and setIdAdquirente leaves the
	 * linked object unchanged.
	 */
	private Long idAdquirente;
	private Adquirente adquirente;
	public AdquirentePos() { super(); }
	public AdquirentePos(Long id, String serie, String descricao, Long idAdquirente, Adquirente adquirente) {
		super();
		this.id = id;
		this.serie = serie;
		this.descricao = descricao;
		this.idAdquirente = idAdquirente;
		this.adquirente = adquirente;
	}
	public Long getId() { return id; }
	public String getSerie() { return serie; }
	public String getDescricao() { return descricao; }
	public Long getIdAdquirente() { return idAdquirente; }
	public Adquirente getAdquirente() { return adquirente; }
	public void setId(Long id) { this.id = id; }
	public void setSerie(String serie) { this.serie = serie; }
	public void setDescricao(String descricao) { this.descricao = descricao; }
	public void setIdAdquirente(Long idAdquirente) { this.idAdquirente = idAdquirente; }
	public void setAdquirente(Adquirente adquirente) { this.adquirente = adquirente; }
	
	
}
