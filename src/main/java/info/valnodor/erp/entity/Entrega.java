/*
 * Plain data holder for a delivery party's name, tax ids, contact details and address, with no
 * persistence mapping of its own. Fields marked @Resolvable carry a display label in colName. id,
 * endereco, numero, bairro, complemento, cidade and idCidade have no label. The city is held three
 * ways: an Optional<Cidade>, the int idCidade, and the text nomeCidade with uf. Nothing in this
 * class keeps those three in step, so a caller that changes one must update the others itself.
 */
package info.valnodor.erp.entity;

import com.towel.el.annotation.Resolvable;

import java.util.Optional;

public class Entrega {
	private Long id;
	
	@Resolvable(colName = "Razão Social/Nome")
	private String nome;

	
	@Resolvable(colName = "CPF/CNPJ")
	private String cpfCnpj;

	
	@Resolvable(colName = "I.E.")
	private String ie;

	
	@Resolvable(colName = "Telefone 1")
	private String telefone1;
	
	@Resolvable(colName = "E-mail")
	private String email;	
	
	@Resolvable(colName = "CEP")
	private String cep;
	
	private String endereco;
	
	
	
	private String numero;

	
	private String bairro;
	
	
	private String complemento;
	
	/**
	 * Starts as null, not Optional.empty(), so getCidade returns null until setCidade runs.
	 * Callers must check for null before calling isPresent.
	 */
	private Optional<Cidade> cidade;
	

	/**
	 * A primitive, so a city id that was never set reads as 0.
	 */
	private int idCidade;
	
	@Resolvable(colName = "Cidade")
	private String nomeCidade;
	
	@Resolvable(colName = "UF")
	private String uf;	

	
	public Long getId() {
		return id;
	}


	public String getNome() {
		return nome;
	}


	public String getCpfCnpj() {
		return cpfCnpj;
	}


	public String getIe() {
		return ie;
	}


	public String getTelefone1() {
		return telefone1;
	}


	public String getEmail() {
		return email;
	}


	public String getCep() {
		return cep;
	}


	public String getEndereco() {
		return endereco;
	}


	public String getNumero() {
		return numero;
	}


	public String getBairro() {
		return bairro;
	}


	public String getComplemento() {
		return complemento;
	}


	public Optional<Cidade> getCidade() {
		return cidade;
	}


	public int getIdCidade() {
		return idCidade;
	}


	public String getNomeCidade() {
		return nomeCidade;
	}

	

	public String getUf() {
		return uf;
	}

	

	public void setId(Long id) {
		this.id = id;
	}


	public void setNome(String nome) {
		this.nome = nome;
	}


	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}


	public void setIe(String ie) {
		this.ie = ie;
	}


	public void setTelefone1(String telefone1) {
		this.telefone1 = telefone1;
	}


	public void setEmail(String email) {
		this.email = email;
	}


	public void setCep(String cep) {
		this.cep = cep;
	}


	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}


	public void setNumero(String numero) {
		this.numero = numero;
	}


	public void setBairro(String bairro) {
		this.bairro = bairro;
	}


	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}


	public void setCidade(Optional<Cidade> cidade) {
		this.cidade = cidade;
	}


	public void setIdCidade(int idCidade) {
		this.idCidade = idCidade;
	}


	public void setNomeCidade(String nomeCidade) {
		this.nomeCidade = nomeCidade;
	}


	public void setUf(String uf) {
		this.uf = uf;
	}	
	
	
	
}
