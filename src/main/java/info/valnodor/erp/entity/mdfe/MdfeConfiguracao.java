/*
 * Holds one company's MDF-e settings as a JPA entity in table mdfe_configuracao: a numbering
 * counter and series, the technical-responsible contact, a block of stored ...Padrao values for
 * driver, vehicle, insurance and free-text information, and the retry and timeout integers. The
 * class only stores these values and exposes them through plain getters and setters, with no
 * validation or conversion, so whatever reads them decides how they are applied. Identity for
 * equals and hashCode comes only from the database-generated id, so instances are meant to be
 * compared and hashed after they have been persisted or loaded.
 */
package info.valnodor.erp.entity.mdfe;

import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.enums.MdfeTipoCarroceriaEnum;
import info.valnodor.erp.enums.MdfeTipoRespSegEnum;
import info.valnodor.erp.enums.MdfeTipoRodadoEnum;

import java.io.Serializable;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * Entries are kept in Hibernate's second-level cache with the nonstrict read-write strategy, so
 * after an update another session can briefly read the old values until the cached entry is
 * invalidated.
 */
@Entity
@Table(name = "mdfe_configuracao")
@Cache(usage = CacheConcurrencyStrategy.NONSTRICT_READ_WRITE)
@Cacheable
public class MdfeConfiguracao implements Serializable {

	/**
	 * Filled by the database identity column on insert, so it stays null on a new instance until
	 * the entity is persisted and flushed.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	/**
	 * Owning company; the mapping puts no uniqueness on empresa_id, so several configuration rows
	 * may point at the same company.
	 */
	@ManyToOne
	@JoinColumn(name = "empresa_id")
	private Empresa empresa;

	/**
	 * The DEFAULT 0 lives only in the column definition used for schema generation and for inserts
	 * that omit the column; the Java field itself starts as null.
	 */
	@Column(name = "numero", columnDefinition = "BIGINT DEFAULT 0")
	private Long numero;

	/**
	 * The five-character limit and the default '1' come from the column only; the setter stores
	 * any length, so an oversize value is caught by the database, not here.
	 */
	@Column(name = "serie", length = 5, columnDefinition = "VARCHAR(5) DEFAULT '1'")
	private String serie;

	/**
	 * ResponsavelTecnico ou organização responsável pela aplicação
	 */
	@Column(name = "responsavel_tecnico_cnpj")
	private String responsavelTecnicoCnpj;

	@Column(name = "responsavel_tecnico_contato")
	private String responsavelTecnicoContato;

	@Column(name = "responsavel_tecnico_email")
	private String responsavelTecnicoEmail;

	@Column(name = "responsavel_tecnico_telefone")
	private String responsavelTecnicoTelefone;

	/**
	 * Dados padrão auxiliares do documento.
	 */
	@Column(name = "usar_dados_padrao")
	private boolean usarDadosPadrao;

	/**
	 * This and the following ...Padrao fields are plain stored values with no checks; placa,
	 * renavan, tara and capacity are all kept as String, so no numeric or format rule applies at
	 * this level.
	 */
	@Column(name = "rntrnc_padrao")
	private String rntrncPadrao;

	@Column(name = "motorista_nome_padrao")
	private String motoristaNomePadrao;

	@Column(name = "motorista_cpf_padrao")
	private String motoristaCpfPadrao;

	@Column(name = "veiculo_placa_padrao")
	private String veiculoPlacaPadrao;

	@Column(name = "veiculo_renavan_padrao")
	private String veiculoRenavanPadrao;

	@Column(name = "veiculo_uf_padrao")
	private String veiculoUfPadrao;

	@Column(name = "veiculo_tara_padrao")
	private String veiculoTaraPadrao;

	@Column(name = "veiculo_cap_kg_padrao")
	private String veiculoCcapKgPadrao;

	/**
	 * Stored by constant name, so renaming a constant of MdfeTipoRodadoEnum makes existing rows
	 * with the old name fail to load, while reordering constants is harmless.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "veiculo_tipo_rod_padrao")
	private MdfeTipoRodadoEnum veiculoTipoRodPadrao;

	/**
	 * Also stored by constant name, with the same rename rule as the rodado field.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "veiculo_tipo_car_padrao")
	private MdfeTipoCarroceriaEnum veiculoTipoCarPadrao;

	/**
	 * Primitive boolean, so it reads false when never set and cannot hold an unknown state.
	 */
	@Column(name = "seguro_por_conta_contratante_padrao")
	private boolean seguroPorContaContratantePadrao;

	@Column(name = "seguro_contratante_nome_padrao")
	private String seguroContratanteNomePadrao;

	@Column(name = "seguro_contratante_cnpj_padrao")
	private String seguroContratanteCnpjPadrao;

	/**
	 * Stored by constant name; the property is seguroRespSeg while the column is
	 * seguro_responsavel_tipo_padrao, so JPQL queries must use the property name and native SQL
	 * the column name.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "seguro_responsavel_tipo_padrao")
	private MdfeTipoRespSegEnum seguroRespSeg;

	@Column(name = "seguro_cnpj_responsavel_padrao")
	private String seguroCnpjResponsavelPadrao;

	@Column(name = "seguro_cnpj_seguradora_padrao")
	private String seguroCnpjSeguradoraPadrao;

	@Column(name = "seguro_razao_social_seguradora_padrao")
	private String seguroRazaoSocialSeguradorPadrao;

	@Column(name = "seguro_numero_apolice_padrao")
	private String seguroNumeroApolicePadrao;

	@Column(name = "seguro_numero_averb_padrao")
	private String seguroNumeroAverbPadrao;

	@Column(name = "informacao_fiscal_padrao")
	private String informacaoFiscalPadrao;

	@Column(name = "informacao_contribuinte_padrao")
	private String informacaoContribuintePadrao;

	/**
	 * Configurações gerais do MDFe
	 */
	@Column(name = "retry")
	private int retry = 0;

	/**
	 * Retry and timeout are both int values initialised to 0 with no unit or range enforced here;
	 * the meaning of 0 is left to the code that reads them.
	 */
	@Column(name = "timeout")
	private int timeout = 0;

	/**
	 * Equal when the other object is a MdfeConfiguracao (or subclass, via instanceof) with the
	 * same id; final so subclasses cannot change the rule. The id of this instance is dereferenced
	 * directly, so both must have been persisted or given an id before comparison, otherwise a
	 * NullPointerException is thrown.
	 */
	@Override
	public final boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof MdfeConfiguracao)) {
			return false;
		}

		final MdfeConfiguracao that = (MdfeConfiguracao) o;
		return id.equals(that.id);
	}

	/**
	 * Hashes the id alone to stay consistent with equals; the id must already be set, and since it
	 * goes from null to a value on persist, an instance should not be placed in a hash-based
	 * collection before that happens.
	 */
	@Override
	public int hashCode() {
		return id.hashCode();
	}

	public Long getId() {
		return id;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public Long getNumero() {
		return numero;
	}

	public String getSerie() {
		return serie;
	}

	public String getResponsavelTecnicoCnpj() {
		return responsavelTecnicoCnpj;
	}

	public String getResponsavelTecnicoContato() {
		return responsavelTecnicoContato;
	}

	public String getResponsavelTecnicoEmail() {
		return responsavelTecnicoEmail;
	}

	public String getResponsavelTecnicoTelefone() {
		return responsavelTecnicoTelefone;
	}

	public boolean isUsarDadosPadrao() {
		return usarDadosPadrao;
	}

	public String getRntrncPadrao() {
		return rntrncPadrao;
	}

	public String getMotoristaNomePadrao() {
		return motoristaNomePadrao;
	}

	public String getMotoristaCpfPadrao() {
		return motoristaCpfPadrao;
	}

	public String getVeiculoPlacaPadrao() {
		return veiculoPlacaPadrao;
	}

	public String getVeiculoRenavanPadrao() {
		return veiculoRenavanPadrao;
	}

	public String getVeiculoUfPadrao() {
		return veiculoUfPadrao;
	}

	public String getVeiculoTaraPadrao() {
		return veiculoTaraPadrao;
	}

	public String getVeiculoCcapKgPadrao() {
		return veiculoCcapKgPadrao;
	}

	public MdfeTipoRodadoEnum getVeiculoTipoRodPadrao() {
		return veiculoTipoRodPadrao;
	}

	public MdfeTipoCarroceriaEnum getVeiculoTipoCarPadrao() {
		return veiculoTipoCarPadrao;
	}

	public boolean isSeguroPorContaContratantePadrao() {
		return seguroPorContaContratantePadrao;
	}

	public String getSeguroContratanteNomePadrao() {
		return seguroContratanteNomePadrao;
	}

	public String getSeguroContratanteCnpjPadrao() {
		return seguroContratanteCnpjPadrao;
	}

	public MdfeTipoRespSegEnum getSeguroRespSeg() {
		return seguroRespSeg;
	}

	public String getSeguroCnpjResponsavelPadrao() {
		return seguroCnpjResponsavelPadrao;
	}

	public String getSeguroCnpjSeguradoraPadrao() {
		return seguroCnpjSeguradoraPadrao;
	}

	public String getSeguroRazaoSocialSeguradorPadrao() {
		return seguroRazaoSocialSeguradorPadrao;
	}

	public String getSeguroNumeroApolicePadrao() {
		return seguroNumeroApolicePadrao;
	}

	public String getSeguroNumeroAverbPadrao() {
		return seguroNumeroAverbPadrao;
	}

	public String getInformacaoFiscalPadrao() {
		return informacaoFiscalPadrao;
	}

	public String getInformacaoContribuintePadrao() {
		return informacaoContribuintePadrao;
	}

	public int getRetry() {
		return retry;
	}

	public int getTimeout() {
		return timeout;
	}

	/**
	 * Reassigning the id changes the results of equals and hashCode, so an instance already held
	 * in a hash-based set or map would no longer be found there.
	 */
	public void setId(final Long id) {
		this.id = id;
	}

	public void setEmpresa(final Empresa empresa) {
		this.empresa = empresa;
	}

	/**
	 * No range check: any Long, including null or a value smaller than the current one, is stored
	 * as given.
	 */
	public void setNumero(final Long numero) {
		this.numero = numero;
	}

	public void setSerie(final String serie) {
		this.serie = serie;
	}

	public void setResponsavelTecnicoCnpj(final String responsavelTecnicoCnpj) {
		this.responsavelTecnicoCnpj = responsavelTecnicoCnpj;
	}

	public void setResponsavelTecnicoContato(final String responsavelTecnicoContato) {
		this.responsavelTecnicoContato = responsavelTecnicoContato;
	}

	public void setResponsavelTecnicoEmail(final String responsavelTecnicoEmail) {
		this.responsavelTecnicoEmail = responsavelTecnicoEmail;
	}

	public void setResponsavelTecnicoTelefone(final String responsavelTecnicoTelefone) {
		this.responsavelTecnicoTelefone = responsavelTecnicoTelefone;
	}

	public void setUsarDadosPadrao(final boolean usarDadosPadrao) {
		this.usarDadosPadrao = usarDadosPadrao;
	}

	public void setRntrncPadrao(final String rntrncPadrao) {
		this.rntrncPadrao = rntrncPadrao;
	}

	public void setMotoristaNomePadrao(final String motoristaNomePadrao) {
		this.motoristaNomePadrao = motoristaNomePadrao;
	}

	public void setMotoristaCpfPadrao(final String motoristaCpfPadrao) {
		this.motoristaCpfPadrao = motoristaCpfPadrao;
	}

	public void setVeiculoPlacaPadrao(final String veiculoPlacaPadrao) {
		this.veiculoPlacaPadrao = veiculoPlacaPadrao;
	}

	public void setVeiculoRenavanPadrao(final String veiculoRenavanPadrao) {
		this.veiculoRenavanPadrao = veiculoRenavanPadrao;
	}

	public void setVeiculoUfPadrao(final String veiculoUfPadrao) {
		this.veiculoUfPadrao = veiculoUfPadrao;
	}

	public void setVeiculoTaraPadrao(final String veiculoTaraPadrao) {
		this.veiculoTaraPadrao = veiculoTaraPadrao;
	}

	public void setVeiculoCcapKgPadrao(final String veiculoCcapKgPadrao) {
		this.veiculoCcapKgPadrao = veiculoCcapKgPadrao;
	}

	public void setVeiculoTipoRodPadrao(final MdfeTipoRodadoEnum veiculoTipoRodPadrao) {
		this.veiculoTipoRodPadrao = veiculoTipoRodPadrao;
	}

	public void setVeiculoTipoCarPadrao(final MdfeTipoCarroceriaEnum veiculoTipoCarPadrao) {
		this.veiculoTipoCarPadrao = veiculoTipoCarPadrao;
	}

	public void setSeguroPorContaContratantePadrao(final boolean seguroPorContaContratantePadrao) {
		this.seguroPorContaContratantePadrao = seguroPorContaContratantePadrao;
	}

	public void setSeguroContratanteNomePadrao(final String seguroContratanteNomePadrao) {
		this.seguroContratanteNomePadrao = seguroContratanteNomePadrao;
	}

	public void setSeguroContratanteCnpjPadrao(final String seguroContratanteCnpjPadrao) {
		this.seguroContratanteCnpjPadrao = seguroContratanteCnpjPadrao;
	}

	public void setSeguroRespSeg(final MdfeTipoRespSegEnum seguroRespSeg) {
		this.seguroRespSeg = seguroRespSeg;
	}

	public void setSeguroCnpjResponsavelPadrao(final String seguroCnpjResponsavelPadrao) {
		this.seguroCnpjResponsavelPadrao = seguroCnpjResponsavelPadrao;
	}

	public void setSeguroCnpjSeguradoraPadrao(final String seguroCnpjSeguradoraPadrao) {
		this.seguroCnpjSeguradoraPadrao = seguroCnpjSeguradoraPadrao;
	}

	public void setSeguroRazaoSocialSeguradorPadrao(final String seguroRazaoSocialSeguradorPadrao) {
		this.seguroRazaoSocialSeguradorPadrao = seguroRazaoSocialSeguradorPadrao;
	}

	public void setSeguroNumeroApolicePadrao(final String seguroNumeroApolicePadrao) {
		this.seguroNumeroApolicePadrao = seguroNumeroApolicePadrao;
	}

	public void setSeguroNumeroAverbPadrao(final String seguroNumeroAverbPadrao) {
		this.seguroNumeroAverbPadrao = seguroNumeroAverbPadrao;
	}

	public void setInformacaoFiscalPadrao(final String informacaoFiscalPadrao) {
		this.informacaoFiscalPadrao = informacaoFiscalPadrao;
	}

	public void setInformacaoContribuintePadrao(final String informacaoContribuintePadrao) {
		this.informacaoContribuintePadrao = informacaoContribuintePadrao;
	}

	/**
	 * Any int is accepted, including negatives; nothing here limits retry or timeout.
	 */
	public void setRetry(final int retry) {
		this.retry = retry;
	}

	public void setTimeout(final int timeout) {
		this.timeout = timeout;
	}
}
