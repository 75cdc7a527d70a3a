/*
 * Plain data holder for a piece of equipment belonging to an Empresa. Its make, model, serial,
 * capacity and certification details are free text, and it has a warranty date. It records which
 * Usuario created it and which Usuario last changed it, each with its own date. There are no
 * persistence annotations and no validation, so every field starts null and each setter stores
 * whatever it receives.
 */
package info.valnodor.erp.entity;

import java.time.LocalDate;

public class Equipamento {

	private Long id;
	private Empresa empresa;
	private String marca;
	private String modelo;
	private String serie;
	/**
	 * Capacity is kept as text, so any unit or format is stored as typed and nothing here parses
	 * it.
	 */
	private String capMax;
	private String divisao;
	private String classe;
	private String portaria;
	private String inmetro;
	private String patrimonio;
	/**
	 * Warranty end as a date only. It is null when none was recorded.
	 */
	private LocalDate dtGarantia;
	private Usuario usuarioCadastro;
	private Usuario usuarioAlteracao;
	/**
	 * Day precision, unlike Empresa's dtCadastro, which is a LocalDateTime.
	 */
	private LocalDate dtCadastro;
	private LocalDate dtAtualizacao;
	
		
	public Long getId() {
		return id;
	}
	public Empresa getEmpresa() {
		return empresa;
	}
	public String getMarca() {
		return marca;
	}
	public String getModelo() {
		return modelo;
	}
	public String getSerie() {
		return serie;
	}
	public String getCapMax() {
		return capMax;
	}
	public String getDivisao() {
		return divisao;
	}
	public String getClasse() {
		return classe;
	}
	public String getPortaria() {
		return portaria;
	}
	public String getInmetro() {
		return inmetro;
	}
	public String getPatrimonio() {
		return patrimonio;
	}
	public LocalDate getDtGarantia() {
		return dtGarantia;
	}
	public Usuario getUsuarioCadastro() {
		return usuarioCadastro;
	}
	public Usuario getUsuarioAlteracao() {
		return usuarioAlteracao;
	}
	public LocalDate getDtCadastro() {
		return dtCadastro;
	}
	public LocalDate getDtAtualizacao() {
		return dtAtualizacao;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}
	public void setMarca(String marca) {
		this.marca = marca;
	}
	public void setModelo(String modelo) {
		this.modelo = modelo;
	}
	public void setSerie(String serie) {
		this.serie = serie;
	}
	public void setCapMax(String capMax) {
		this.capMax = capMax;
	}
	public void setDivisao(String divisao) {
		this.divisao = divisao;
	}
	public void setClasse(String classe) {
		this.classe = classe;
	}
	public void setPortaria(String portaria) {
		this.portaria = portaria;
	}
	public void setInmetro(String inmetro) {
		this.inmetro = inmetro;
	}
	public void setPatrimonio(String patrimonio) {
		this.patrimonio = patrimonio;
	}
	public void setDtGarantia(LocalDate dtGarantia) {
		this.dtGarantia = dtGarantia;
	}
	public void setUsuarioCadastro(Usuario usuarioCadastro) {
		this.usuarioCadastro = usuarioCadastro;
	}
	public void setUsuarioAlteracao(Usuario usuarioAlteracao) {
		this.usuarioAlteracao = usuarioAlteracao;
	}
	public void setDtCadastro(LocalDate dtCadastro) {
		this.dtCadastro = dtCadastro;
	}
	public void setDtAtualizacao(LocalDate dtAtualizacao) {
		this.dtAtualizacao = dtAtualizacao;
	}
		
}
