/*
 * JPA entity for rows of the empresas table, holding a company's registration data, address,
 * tax-regime code, NFe, NFCe and CTe numbering, certificate settings, accountant details and
 * credentials for an external API. Apart from getters and setters, its only logic is
 * isSimplesNacional, which reads crt, and two conversions that pass this object to
 * MapperUtil.converte to build listing DTOs. The class has no lifecycle callbacks, so callers set
 * every value, including the dates and the document counters, before saving. Several field names
 * differ from their column names. JPQL uses the field names and native SQL uses the column names.
 */
package info.valnodor.erp.entity;

import info.valnodor.erp.dto.empresa.EmpresaListagemDTO;
import info.valnodor.erp.dto.empresa.EmpresaLoginListagemDTO;
import info.valnodor.erp.enums.CrtEnum;
import info.valnodor.erp.enums.TipoEmpresaEnum;
import info.valnodor.erp.util.MapperUtil;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Serializable lets the whole entity be serialized. id is a Long, so it can be null, and it stays
 * null until the database assigns it.
 */
@Entity
@Table(name = "empresas")
public class Empresa implements Serializable{
		
	/**
	 * IDENTITY hands key generation to the database's auto-increment column. The id is therefore
	 * only known after the insert runs, not when the object is built.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id", nullable = false)
	private Long id;

	@Column(name = "nome", length = 60)
	private String nome;

	@Column(name = "fantasia", length = 60)
	private String fantasia;
	
	/**
	 * Stored as the constant's name. Renaming a TipoEmpresaEnum constant leaves existing rows
	 * holding a name that no longer maps, unless those rows are updated too.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "tipo")	
	private TipoEmpresaEnum tipo;	
	
	/**
	 * Eighteen characters fits a CNPJ written with punctuation: 14 digits, two dots, a slash and a
	 * hyphen. A formatted CPF is 14 characters, so it also fits.
	 */
	@Column(name = "cpfCnpj", length = 18)	
	private String cpfCnpj;
	
	@Column(name = "ie", length = 11)	
	private String ie;
	
	@Column(name = "rgIm", length = 11)	
	private String rgIm;
	
	/**
	 * Like tipo, this stores the constant's name, up to 60 characters, and isSimplesNacional reads
	 * it on every call.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "crt", length = 60)
	private CrtEnum crt;
	
	/**
	 * A date without time of day, unlike dtCadastro and dtAtualizacao further down.
	 */
	@Column(name = "dtInclusao")
	private LocalDate dtInclusao;
	
	@Column(name = "telefone1", length = 14)
	private String telefone1;
	
	@Column(name = "telefone2", length = 14)
	private String telefone2;
	
	@Column(name = "contato", length = 50)
	private String contato;
	
	@Column(name = "email", length = 50)
	private String email;	
	
	/**
	 * Nine characters fits an eight-digit CEP with its hyphen.
	 */
	@Column(name = "cep", length = 9)
	private String cep;
	
	@Column(name = "endereco", length = 50)
	private String endereco;
	
	@Column(name = "numero", length = 10)
	private String numero;

	@Column(name = "bairro", length = 50)
	private String bairro;
	
	@Column(name = "complemento", length = 50)
	private String complemento;
	
	
	/**
	 * Eager fetch loads the city together with the company, so getCidade still works after the
	 * persistence context closes. nomeCidade and uf below are separate columns, and setting cidade
	 * does not update them.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "idCidade")
	private Cidade cidade;
	
	@Column(name = "nomeCidade")
	private String nomeCidade;
	
	@Column(name = "uf")
	private String uf;
	
	/**
	 * The int document fields default to 0 on a new instance, and an int cannot represent a NULL
	 * read from its column.
	 */
	@Column(name = "NFeLote")
	private int NfeLote;

	@Column(name = "NFeSerie")
	private String NfeSerie;

	@Column(name = "NFeCaminhoXml")
	private String NfeCaminhoXml;

	@Column(name = "NFeNumero")
	private int NfeNumero;

	@Column(name = "NFCeLote")
	private int NfceLote;

	@Column(name = "NFCeSerie")
	private String NfceSerie;

	@Column(name = "NFCeCaminhoXml")
	private String NfceCaminhoXml;

	@Column(name = "NFCeNumero")
	private int NfceNumero;

	/**
	 * The CteSerie field is read from and written to the CTeLote column. Native SQL must use
	 * CTeLote, and this class has no separate CTe batch field.
	 */
	@Column(name = "CTeLote")
	private String CteSerie;

	@Column(name = "CTeCaminhoXml")
	private String CteCaminhoXml;

	@Column(name = "CTeNumero")
	private int CteNumero;
	
	@Column(name = "rntrc")
	private String rntrc;	
	
	@Column(name = "certificado")
	private String certificado;

	/**
	 * The column is useRepository while the field is origemCertificado. Native SQL must use the
	 * column name.
	 */
	@Column(name = "useRepository")
	private int origemCertificado;

	@Column(name = "ambiente")
	private String ambiente;

	/**
	 * Kept in the senhaCertDig column.
	 */
	@Column(name = "senhaCertDig")
	private String senhaCertificado;

	/**
	 * Date only. This class never compares it with the current date.
	 */
	@Column(name = "vencimentoCertDig")
	private LocalDate vencimentoCertificado;
	
	@Column(name = "tipoCertDig")
	private int tipoCertificado;
	
	/**
	 * Mapped to the idToken column. It reads 0 when never set.
	 */
	@Column(name = "idToken")
	private int tokenId;
	
	@Column(name = "tokenCSC")
	private String tokenCsc;
	
	@Column(name = "contabil_email")
	private String contabilEmail;
	
	@Column(name = "contadorNome")
	private String contadorNome;
	
	@Column(name = "contadorFantasia")
	private String contadorFantasia;
	
	@Column(name = "contadorCpf")
	private String contadorCpf;
	
	@Column(name = "contadorCnpj")
	private String contadorCnpj;	
	
	@Column(name = "contadorIe")
	private String contadorIe;	
	
	@Column(name = "contadorCrc")
	private String contadorCrc;	
	
	@Column(name = "contadorAutXml")
	private boolean contadorAutXml;	
	
	@Column(name = "contadorTelefone")
	private String contadorTelefone;	
	
	@Column(name = "contadorCep")
	private String contadorCep;
	
	@Column(name = "contadorEndereco")
	private String contadorEndereco;
	
	@Column(name = "contadorNumero")
	private String contadorNumero;

	@Column(name = "contadorBairro")
	private String contadorBairro;
	
	@Column(name = "contadorComplemento")
	private String contadorComplemento;
	
	/**
	 * Lazy fetch loads this city only on first access, which needs an open persistence context.
	 * Outside one, touching the proxy can fail, unlike the eager cidade above. contadorNomeCidade
	 * and contadorUf are kept separately.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "contadorIdCidade")
	private Cidade contadorCidade;
	
	@Column(name = "contadorNomeCidade")
	private String contadorNomeCidade;
	
	@Column(name = "contadorUf")
	private String contadorUf;	
	
	@Column(name = "observacao")
	private String observacao;	
	
	/**
	 * Mapped to the accessKey column.
	 */
	@Column(name = "accessKey")
	private String chaveAcesso;	
	
	/**
	 * A primitive, so a new company is not a demo until setDemo(true) runs.
	 */
	@Column(name = "demo")
	private boolean demo;	
	
	/**
	 * Keeps time of day. No callback in this class fills it or dtAtualizacao, so the code that
	 * saves the entity must set both.
	 */
	@Column(name = "dtCad")
	private LocalDateTime dtCadastro;	
	
	@Column(name = "dtAtualizacao")
	private LocalDateTime dtAtualizacao;	
		
	@Column(name = "pos_controle_api_subscription_key")
	private String posControleApiSubscriptionKey;	
	
	@Column(name = "pos_controle_api_username")
	private String posControleApiUsername;	
	
	@Column(name = "pos_controle_api_password")
	private String posControleApiPassword;	
	
	@Column(name = "pos_controle_api_jwt")
	private String posControleApiJwt;	
	
	/**
	 * Validity instant of posControleApiJwt. This class never checks it against the clock, so
	 * callers decide whether the stored token is still usable.
	 */
	@Column(name = "pos_controle_api_jwt_validade")
	private LocalDateTime posControleApiJwtValidade;	
			
	/**
	 * Returns true when crt is SIMPLES_NACIONAL or MEI. Calling equals on the constants means a
	 * null crt gives false instead of throwing. For example, crt = MEI gives true, and any other
	 * constant or null gives false.
	 */
	public boolean isSimplesNacional() {
		return CrtEnum.SIMPLES_NACIONAL.equals(this.crt) || CrtEnum.MEI.equals(this.crt);
	}
	
	/**
	 * Delegates to MapperUtil.converte, passing this entity and the login-listing DTO class, and
	 * returns what that call builds.
	 */
	public EmpresaLoginListagemDTO toLoginListagemDTO() {
		return MapperUtil.converte(this, EmpresaLoginListagemDTO.class);
	}

	
	/**
	 * Same delegation as toLoginListagemDTO, with EmpresaListagemDTO as the target class.
	 */
	public EmpresaListagemDTO toListagemDTO() {
		return MapperUtil.converte(this, EmpresaListagemDTO.class);
	}


	public Long getId() {
		return id;
	}


	public String getNome() {
		return nome;
	}


	public String getFantasia() {
		return fantasia;
	}


	public TipoEmpresaEnum getTipo() {
		return tipo;
	}


	public String getCpfCnpj() {
		return cpfCnpj;
	}


	public String getIe() {
		return ie;
	}


	public String getRgIm() {
		return rgIm;
	}


	public CrtEnum getCrt() {
		return crt;
	}


	public LocalDate getDtInclusao() {
		return dtInclusao;
	}


	public String getTelefone1() {
		return telefone1;
	}


	public String getTelefone2() {
		return telefone2;
	}


	public String getContato() {
		return contato;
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


	/**
	 * Always available once the entity is loaded, because of the eager mapping on cidade.
	 */
	public Cidade getCidade() {
		return cidade;
	}


	public String getNomeCidade() {
		return nomeCidade;
	}


	public String getUf() {
		return uf;
	}


	public int getNfeLote() {
		return NfeLote;
	}


	public String getNfeSerie() {
		return NfeSerie;
	}


	public String getNfeCaminhoXml() {
		return NfeCaminhoXml;
	}


	public int getNfeNumero() {
		return NfeNumero;
	}


	public int getNfceLote() {
		return NfceLote;
	}


	public String getNfceSerie() {
		return NfceSerie;
	}


	public String getNfceCaminhoXml() {
		return NfceCaminhoXml;
	}


	public int getNfceNumero() {
		return NfceNumero;
	}


	public String getCteSerie() {
		return CteSerie;
	}


	public String getCteCaminhoXml() {
		return CteCaminhoXml;
	}


	public int getCteNumero() {
		return CteNumero;
	}


	public String getRntrc() {
		return rntrc;
	}


	public String getCertificado() {
		return certificado;
	}


	/**
	 * Returns the value held in the useRepository column.
	 */
	public int getOrigemCertificado() {
		return origemCertificado;
	}


	public String getAmbiente() {
		return ambiente;
	}


	public String getSenhaCertificado() {
		return senhaCertificado;
	}


	public LocalDate getVencimentoCertificado() {
		return vencimentoCertificado;
	}


	public int getTipoCertificado() {
		return tipoCertificado;
	}


	public int getTokenId() {
		return tokenId;
	}


	public String getTokenCsc() {
		return tokenCsc;
	}


	public String getContabilEmail() {
		return contabilEmail;
	}


	public String getContadorNome() {
		return contadorNome;
	}


	public String getContadorFantasia() {
		return contadorFantasia;
	}


	public String getContadorCpf() {
		return contadorCpf;
	}


	public String getContadorCnpj() {
		return contadorCnpj;
	}


	public String getContadorIe() {
		return contadorIe;
	}


	public String getContadorCrc() {
		return contadorCrc;
	}


	public boolean isContadorAutXml() {
		return contadorAutXml;
	}


	public String getContadorTelefone() {
		return contadorTelefone;
	}


	public String getContadorCep() {
		return contadorCep;
	}


	public String getContadorEndereco() {
		return contadorEndereco;
	}


	public String getContadorNumero() {
		return contadorNumero;
	}


	public String getContadorBairro() {
		return contadorBairro;
	}


	public String getContadorComplemento() {
		return contadorComplemento;
	}


	/**
	 * Returns the lazy reference. Reading its fields after the persistence context has closed may
	 * fail if the city was not loaded earlier.
	 */
	public Cidade getContadorCidade() {
		return contadorCidade;
	}


	public String getContadorNomeCidade() {
		return contadorNomeCidade;
	}


	public String getContadorUf() {
		return contadorUf;
	}


	public String getObservacao() {
		return observacao;
	}


	public String getChaveAcesso() {
		return chaveAcesso;
	}


	public boolean isDemo() {
		return demo;
	}


	public LocalDateTime getDtCadastro() {
		return dtCadastro;
	}


	public LocalDateTime getDtAtualizacao() {
		return dtAtualizacao;
	}


	public String getPosControleApiSubscriptionKey() {
		return posControleApiSubscriptionKey;
	}


	public String getPosControleApiUsername() {
		return posControleApiUsername;
	}


	public String getPosControleApiPassword() {
		return posControleApiPassword;
	}


	public String getPosControleApiJwt() {
		return posControleApiJwt;
	}


	public LocalDateTime getPosControleApiJwtValidade() {
		return posControleApiJwtValidade;
	}


	/**
	 * Usually left unset on new entities, because IDENTITY assigns the key on insert. A non-null
	 * id makes a merge target the existing row with that key.
	 */
	public void setId(Long id) {
		this.id = id;
	}


	public void setNome(String nome) {
		this.nome = nome;
	}


	public void setFantasia(String fantasia) {
		this.fantasia = fantasia;
	}


	public void setTipo(TipoEmpresaEnum tipo) {
		this.tipo = tipo;
	}


	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}


	public void setIe(String ie) {
		this.ie = ie;
	}


	public void setRgIm(String rgIm) {
		this.rgIm = rgIm;
	}


	/**
	 * isSimplesNacional reads this field on every call, so a new value changes its answer straight
	 * away.
	 */
	public void setCrt(CrtEnum crt) {
		this.crt = crt;
	}


	public void setDtInclusao(LocalDate dtInclusao) {
		this.dtInclusao = dtInclusao;
	}


	public void setTelefone1(String telefone1) {
		this.telefone1 = telefone1;
	}


	public void setTelefone2(String telefone2) {
		this.telefone2 = telefone2;
	}


	public void setContato(String contato) {
		this.contato = contato;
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


	/**
	 * Replaces only the reference. nomeCidade and uf keep their old values until their own setters
	 * run.
	 */
	public void setCidade(Cidade cidade) {
		this.cidade = cidade;
	}


	public void setNomeCidade(String nomeCidade) {
		this.nomeCidade = nomeCidade;
	}


	public void setUf(String uf) {
		this.uf = uf;
	}


	/**
	 * Assigns the capitalized field directly. The parameter differs only in case, so no this
	 * prefix is needed, and the same pattern repeats through setCteNumero.
	 */
	public void setNfeLote(int nfeLote) {
		NfeLote = nfeLote;
	}


	public void setNfeSerie(String nfeSerie) {
		NfeSerie = nfeSerie;
	}


	public void setNfeCaminhoXml(String nfeCaminhoXml) {
		NfeCaminhoXml = nfeCaminhoXml;
	}


	public void setNfeNumero(int nfeNumero) {
		NfeNumero = nfeNumero;
	}


	public void setNfceLote(int nfceLote) {
		NfceLote = nfceLote;
	}


	public void setNfceSerie(String nfceSerie) {
		NfceSerie = nfceSerie;
	}


	public void setNfceCaminhoXml(String nfceCaminhoXml) {
		NfceCaminhoXml = nfceCaminhoXml;
	}


	public void setNfceNumero(int nfceNumero) {
		NfceNumero = nfceNumero;
	}


	/**
	 * This value ends up in the CTeLote column through the mapping on CteSerie.
	 */
	public void setCteSerie(String cteSerie) {
		CteSerie = cteSerie;
	}


	public void setCteCaminhoXml(String cteCaminhoXml) {
		CteCaminhoXml = cteCaminhoXml;
	}


	public void setCteNumero(int cteNumero) {
		CteNumero = cteNumero;
	}


	public void setRntrc(String rntrc) {
		this.rntrc = rntrc;
	}


	public void setCertificado(String certificado) {
		this.certificado = certificado;
	}


	public void setOrigemCertificado(int origemCertificado) {
		this.origemCertificado = origemCertificado;
	}


	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}


	public void setSenhaCertificado(String senhaCertificado) {
		this.senhaCertificado = senhaCertificado;
	}


	public void setVencimentoCertificado(LocalDate vencimentoCertificado) {
		this.vencimentoCertificado = vencimentoCertificado;
	}


	public void setTipoCertificado(int tipoCertificado) {
		this.tipoCertificado = tipoCertificado;
	}


	public void setTokenId(int tokenId) {
		this.tokenId = tokenId;
	}


	public void setTokenCsc(String tokenCsc) {
		this.tokenCsc = tokenCsc;
	}


	public void setContabilEmail(String contabilEmail) {
		this.contabilEmail = contabilEmail;
	}


	public void setContadorNome(String contadorNome) {
		this.contadorNome = contadorNome;
	}


	public void setContadorFantasia(String contadorFantasia) {
		this.contadorFantasia = contadorFantasia;
	}


	public void setContadorCpf(String contadorCpf) {
		this.contadorCpf = contadorCpf;
	}


	public void setContadorCnpj(String contadorCnpj) {
		this.contadorCnpj = contadorCnpj;
	}


	public void setContadorIe(String contadorIe) {
		this.contadorIe = contadorIe;
	}


	public void setContadorCrc(String contadorCrc) {
		this.contadorCrc = contadorCrc;
	}


	public void setContadorAutXml(boolean contadorAutXml) {
		this.contadorAutXml = contadorAutXml;
	}


	public void setContadorTelefone(String contadorTelefone) {
		this.contadorTelefone = contadorTelefone;
	}


	public void setContadorCep(String contadorCep) {
		this.contadorCep = contadorCep;
	}


	public void setContadorEndereco(String contadorEndereco) {
		this.contadorEndereco = contadorEndereco;
	}


	public void setContadorNumero(String contadorNumero) {
		this.contadorNumero = contadorNumero;
	}


	public void setContadorBairro(String contadorBairro) {
		this.contadorBairro = contadorBairro;
	}


	public void setContadorComplemento(String contadorComplemento) {
		this.contadorComplemento = contadorComplemento;
	}


	/**
	 * Like setCidade, this leaves contadorNomeCidade and contadorUf untouched.
	 */
	public void setContadorCidade(Cidade contadorCidade) {
		this.contadorCidade = contadorCidade;
	}


	public void setContadorNomeCidade(String contadorNomeCidade) {
		this.contadorNomeCidade = contadorNomeCidade;
	}


	public void setContadorUf(String contadorUf) {
		this.contadorUf = contadorUf;
	}


	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}


	public void setChaveAcesso(String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}


	public void setDemo(boolean demo) {
		this.demo = demo;
	}


	public void setDtCadastro(LocalDateTime dtCadastro) {
		this.dtCadastro = dtCadastro;
	}


	/**
	 * Nothing here sets this automatically on change, so it only moves when a caller sets it.
	 */
	public void setDtAtualizacao(LocalDateTime dtAtualizacao) {
		this.dtAtualizacao = dtAtualizacao;
	}


	public void setPosControleApiSubscriptionKey(String posControleApiSubscriptionKey) {
		this.posControleApiSubscriptionKey = posControleApiSubscriptionKey;
	}


	public void setPosControleApiUsername(String posControleApiUsername) {
		this.posControleApiUsername = posControleApiUsername;
	}


	public void setPosControleApiPassword(String posControleApiPassword) {
		this.posControleApiPassword = posControleApiPassword;
	}


	/**
	 * Nothing links this to setPosControleApiJwtValidade. Storing a new token without updating its
	 * validity leaves the old expiry in place.
	 */
	public void setPosControleApiJwt(String posControleApiJwt) {
		this.posControleApiJwt = posControleApiJwt;
	}


	public void setPosControleApiJwtValidade(LocalDateTime posControleApiJwtValidade) {
		this.posControleApiJwtValidade = posControleApiJwtValidade;
	}


}
