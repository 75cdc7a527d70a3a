/*
 * Holds the setup a bank account needs to issue boletos: the BoletoBanco type, agência, conta and
 * convênio each with a separate check digit, carteira, the beneficiário's identity and address,
 * remessa and retorno directories with their counters, and protest, juros and multa settings. It
 * is a plain mutable bean. Its only logic is three getters that join a code with its digit and a
 * short toString. Counters such as ultimoNossoNumero and remessaNumero are only stored here, and
 * nothing in this class changes them.
 */
package info.valnodor.erp.entity;

import br.com.java_brasil.boleto.model.BoletoBanco;

import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.entity.formatter.CodigoIdFormatter;

import java.math.BigDecimal;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class Banco {
	
	/**
	 * Shown as the "Código" column through CodigoIdFormatter. This field and descricao are the
	 * only annotated fields in the class.
	 */
	@Resolvable(colName="Código", formatter=CodigoIdFormatter.class)
	private Long id;
	private Long idEmpresa;
	@Resolvable(colName="Descrição")
	private String descricao;	
	/**
	 * Value of the boleto library's BoletoBanco type. It stays null until set when the no-arg
	 * constructor is used.
	 */
	private BoletoBanco tipo;
	private String agencia;
	private String agenciaDigito;
	private String conta;
	private String contaDigito;
	private String convenio;
	private String convenioDigito;
	private String carteira;
	private boolean aceite;
	/**
	 * Primitive, so it reads 0 until set. This class stores it but never increments it.
	 */
	private int ultimoNossoNumero;
	private boolean situacao;
	private String beneficiarioCodigo;
	private String beneficiarioNome;
	private String beneficiarioCpfCnpj;
	private String beneficiarioIe;
	private String beneficiarioTelefone;
	/**
	 * Declared as an Optional, yet the no-arg constructor leaves the field itself null, not
	 * Optional.empty(), so callers must null-check it before calling isPresent or get. It is not
	 * tied to beneficiarioIdCidade or beneficiarioNomeCidade; each of the three is set on its own.
	 */
	private Optional<Cidade> cidade ;
	private Long beneficiarioIdCidade;
	private String beneficiarioNomeCidade;
	private String beneficiarioUf;
	private String beneficiarioEndereco;
	private String beneficiarioNumero;
	private String beneficiarioBairro;
	private String beneficiarioComplemento;
	private String beneficiarioCep;
	private String diretorioRemessas;
	private String diretorioRetornos;
	/**
	 * Like ultimoNossoNumero, a primitive that starts at 0 and is only stored here.
	 */
	private int remessaNumero;
	private String mensagemBoleto;
	private boolean protestar;
	/**
	 * Kept as given even when protestar is false; nothing here ties the day count to the flag.
	 */
	private int protestarDias;
	private boolean negativacaoAutomatica;
	private String locaisDePagamento;	
	/**
	 * Null when unset. BigDecimal keeps the scale it was given, so 2 and 2.00 are unequal under
	 * equals but equal under compareTo.
	 */
	private BigDecimal perJuros;
	private BigDecimal perMulta;
	/**
	 * The transient modifier makes serializers that honour it skip this field, so it does not
	 * travel with the other values.
	 */
	private transient String especieTitulo;
	
	/**
	 * Trims each part and turns null into "" before joining them, so the result is never null. For
	 * example, agencia " 1234 " and agenciaDigito "5" give "12345", and both null give "".
	 */
	public String getAgenciaComDV() {
		return StringUtils.trimToEmpty(agencia) + StringUtils.trimToEmpty(agenciaDigito);
	}
	
	/**
	 * Same join as getAgenciaComDV: conta "98765" with contaDigito null gives "98765".
	 */
	public String getContaComDV() {
		return StringUtils.trimToEmpty(conta) + StringUtils.trimToEmpty(contaDigito);
	}
	
	/**
	 * Same join for the convênio. If both parts are blank or null the result is an empty string,
	 * so callers cannot tell a missing convênio from an empty one.
	 */
	public String getConvenioComDV() {
		return StringUtils.trimToEmpty(convenio) + StringUtils.trimToEmpty(convenioDigito);
	}

	@Override
	public String toString() {
		// StringBuilder writes a null id or descricao as "null": id 7 with no descricao gives "7 -
		// null".
		StringBuilder sb = new StringBuilder();
		sb.append(id).append(" - ").append(descricao);
		return sb.toString();
	}

	/**
	 * Arguments map to fields strictly by position. Many neighbouring parameters are Strings, so
	 * swapped values such as agencia and agenciaDigito still compile. The Optional cidade and the
	 * transient especieTitulo are taken as given, null included.
	 */
	public Banco(Long id, Long idEmpresa, String descricao, BoletoBanco tipo, String agencia, String agenciaDigito, String conta, String contaDigito, String convenio, String convenioDigito,
			String carteira, boolean aceite, int ultimoNossoNumero, boolean situacao, String beneficiarioCodigo, String beneficiarioNome, String beneficiarioCpfCnpj, String beneficiarioIe,
			String beneficiarioTelefone, Optional<Cidade> cidade, Long beneficiarioIdCidade, String beneficiarioNomeCidade, String beneficiarioUf, String beneficiarioEndereco, String beneficiarioNumero,
			String beneficiarioBairro, String beneficiarioComplemento, String beneficiarioCep, String diretorioRemessas, String diretorioRetornos, int remessaNumero, String mensagemBoleto,
			boolean protestar, int protestarDias, boolean negativacaoAutomatica, String locaisDePagamento, BigDecimal perJuros, BigDecimal perMulta, String especieTitulo) {
		super();
		this.id = id;
		this.idEmpresa = idEmpresa;
		this.descricao = descricao;
		this.tipo = tipo;
		this.agencia = agencia;
		this.agenciaDigito = agenciaDigito;
		this.conta = conta;
		this.contaDigito = contaDigito;
		this.convenio = convenio;
		this.convenioDigito = convenioDigito;
		this.carteira = carteira;
		this.aceite = aceite;
		this.ultimoNossoNumero = ultimoNossoNumero;
		this.situacao = situacao;
		this.beneficiarioCodigo = beneficiarioCodigo;
		this.beneficiarioNome = beneficiarioNome;
		this.beneficiarioCpfCnpj = beneficiarioCpfCnpj;
		this.beneficiarioIe = beneficiarioIe;
		this.beneficiarioTelefone = beneficiarioTelefone;
		this.cidade = cidade;
		this.beneficiarioIdCidade = beneficiarioIdCidade;
		this.beneficiarioNomeCidade = beneficiarioNomeCidade;
		this.beneficiarioUf = beneficiarioUf;
		this.beneficiarioEndereco = beneficiarioEndereco;
		this.beneficiarioNumero = beneficiarioNumero;
		this.beneficiarioBairro = beneficiarioBairro;
		this.beneficiarioComplemento = beneficiarioComplemento;
		this.beneficiarioCep = beneficiarioCep;
		this.diretorioRemessas = diretorioRemessas;
		this.diretorioRetornos = diretorioRetornos;
		this.remessaNumero = remessaNumero;
		this.mensagemBoleto = mensagemBoleto;
		this.protestar = protestar;
		this.protestarDias = protestarDias;
		this.negativacaoAutomatica = negativacaoAutomatica;
		this.locaisDePagamento = locaisDePagamento;
		this.perJuros = perJuros;
		this.perMulta = perMulta;
		this.especieTitulo = especieTitulo;
	}

	/**
	 * Leaves every reference null, including cidade, every int at 0 and every boolean false.
	 */
	public Banco() { super(); }

	/**
	 * The setters store values as given, with no trimming or checks, and the getters return the
	 * same references.
	 */
	public void setId(Long id) { this.id = id; }
	public void setIdEmpresa(Long idEmpresa) { this.idEmpresa = idEmpresa; }
	public void setDescricao(String descricao) { this.descricao = descricao; }
	public void setTipo(BoletoBanco tipo) { this.tipo = tipo; }
	public void setAgencia(String agencia) { this.agencia = agencia; }
	public void setAgenciaDigito(String agenciaDigito) { this.agenciaDigito = agenciaDigito; }
	public void setConta(String conta) { this.conta = conta; }
	public void setContaDigito(String contaDigito) { this.contaDigito = contaDigito; }
	public void setConvenio(String convenio) { this.convenio = convenio; }
	public void setConvenioDigito(String convenioDigito) { this.convenioDigito = convenioDigito; }
	public void setCarteira(String carteira) { this.carteira = carteira; }
	public void setAceite(boolean aceite) { this.aceite = aceite; }
	public void setUltimoNossoNumero(int ultimoNossoNumero) { this.ultimoNossoNumero = ultimoNossoNumero; }
	public void setSituacao(boolean situacao) { this.situacao = situacao; }
	public void setBeneficiarioCodigo(String beneficiarioCodigo) {	this.beneficiarioCodigo = beneficiarioCodigo; }
	public void setBeneficiarioNome(String beneficiarioNome) { this.beneficiarioNome = beneficiarioNome; }
	public void setBeneficiarioCpfCnpj(String beneficiarioCpfCnpj) { this.beneficiarioCpfCnpj = beneficiarioCpfCnpj; }
	public void setBeneficiarioIe(String beneficiarioIe) { this.beneficiarioIe = beneficiarioIe; }
	public void setBeneficiarioTelefone(String beneficiarioTelefone) { this.beneficiarioTelefone = beneficiarioTelefone; }
	public void setCidade(Optional<Cidade> cidade) { this.cidade = cidade; }
	public void setBeneficiarioIdCidade(Long beneficiarioIdCidade) { this.beneficiarioIdCidade = beneficiarioIdCidade; }
	public void setBeneficiarioNomeCidade(String beneficiarioNomeCidade) { this.beneficiarioNomeCidade = beneficiarioNomeCidade; }
	public void setBeneficiarioUf(String beneficiarioUf) { this.beneficiarioUf = beneficiarioUf; }
	public void setBeneficiarioEndereco(String beneficiarioEndereco) { this.beneficiarioEndereco = beneficiarioEndereco; }
	public void setBeneficiarioNumero(String beneficiarioNumero) { this.beneficiarioNumero = beneficiarioNumero; }
	public void setBeneficiarioBairro(String beneficiarioBairro) { this.beneficiarioBairro = beneficiarioBairro; }
	public void setBeneficiarioComplemento(String beneficiarioComplemento) { this.beneficiarioComplemento = beneficiarioComplemento; }
	public void setBeneficiarioCep(String beneficiarioCep) { this.beneficiarioCep = beneficiarioCep; }
	public void setDiretorioRemessas(String diretorioRemessas) { this.diretorioRemessas = diretorioRemessas; }
	public void setDiretorioRetornos(String diretorioRetornos) { this.diretorioRetornos = diretorioRetornos; }
	public void setRemessaNumero(int remessaNumero) { this.remessaNumero = remessaNumero; }
	public void setMensagemBoleto(String mensagemBoleto) { this.mensagemBoleto = mensagemBoleto; }
	public void setProtestar(boolean protestar) { this.protestar = protestar; }
	public void setProtestarDias(int protestarDias) { this.protestarDias = protestarDias; }
	public void setNegativacaoAutomatica(boolean negativacaoAutomatica) { this.negativacaoAutomatica = negativacaoAutomatica; }
	public void setLocaisDePagamento(String locaisDePagamento) { this.locaisDePagamento = locaisDePagamento; }
	public void setPerJuros(BigDecimal perJuros) { this.perJuros = perJuros; }
	public void setPerMulta(BigDecimal perMulta) { this.perMulta = perMulta; }
	public void setEspecieTitulo(String especieTitulo) { this.especieTitulo = especieTitulo; }
	public Long getId() { return id; 	}
	public Long getIdEmpresa() { return idEmpresa;	}
	public String getDescricao() { return descricao; }
	public BoletoBanco getTipo() { return tipo; }
	public String getAgencia() { return agencia; }
	public String getAgenciaDigito() { return agenciaDigito; }
	public String getConta() { return conta; }
	public String getContaDigito() { return contaDigito; }
	public String getConvenio() { return convenio; }
	public String getConvenioDigito() { return convenioDigito; }
	public String getCarteira() { return carteira; }
	public boolean isAceite() {	return aceite; }
	public int getUltimoNossoNumero() {	return ultimoNossoNumero; }
	public boolean isSituacao() {	return situacao; }
	public String getBeneficiarioCodigo() { return beneficiarioCodigo; }
	public String getBeneficiarioNome() { return beneficiarioNome; }
	public String getBeneficiarioCpfCnpj() { return beneficiarioCpfCnpj; }
	public String getBeneficiarioIe() { return beneficiarioIe; }
	public String getBeneficiarioTelefone() { return beneficiarioTelefone; }
	/**
	 * May return null instead of an empty Optional when the field was never set.
	 */
	public Optional<Cidade> getCidade() { return cidade; }
	public Long getBeneficiarioIdCidade() { return beneficiarioIdCidade; }
	public String getBeneficiarioNomeCidade() {	return beneficiarioNomeCidade; }
	public String getBeneficiarioUf() {	return beneficiarioUf; }
	public String getBeneficiarioEndereco() { return beneficiarioEndereco; }
	public String getBeneficiarioNumero() {	return beneficiarioNumero; }
	public String getBeneficiarioBairro() {	return beneficiarioBairro; }
	public String getBeneficiarioComplemento() { return beneficiarioComplemento; }
	public String getBeneficiarioCep() { return beneficiarioCep; }
	public String getDiretorioRemessas() { return diretorioRemessas; }
	public String getDiretorioRetornos() { return diretorioRetornos; }
	public int getRemessaNumero() { return remessaNumero; }
	public String getMensagemBoleto() {	return mensagemBoleto; }
	public boolean isProtestar() { return protestar; }
	public int getProtestarDias() {	return protestarDias; }
	public boolean isNegativacaoAutomatica() { return negativacaoAutomatica; }
	public String getLocaisDePagamento() { return locaisDePagamento; }
	public BigDecimal getPerJuros() { return perJuros; }
	public BigDecimal getPerMulta() {	return perMulta; }
	public String getEspecieTitulo() { return especieTitulo; }
}
