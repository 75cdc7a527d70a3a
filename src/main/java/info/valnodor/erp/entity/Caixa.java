/*
 * Holds one cash-register entry as a plain mutable bean: document identity (type, number, series,
 * instalment), who posted it and when, its direction, the linked account plan, cost centre, bank
 * and payment method, and the entry, exit, balance and total amounts. Each linked record is kept
 * twice, as an Optional holding the loaded object and as a separate Long id; setters never keep
 * the two in step, so callers must set both. Several getters replace a null field with a default
 * and store it, so reading an object can change its state.
 */
package info.valnodor.erp.entity;

import info.valnodor.erp.util.enums.CaixaUtil;
import info.valnodor.erp.util.enums.DocUtil;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Optional;

public class Caixa {
	private Long id;
	private Long idEmpresa;
	private DocUtil.TipoDoc tipoDoc;
	/**
	 * Primitive int, so an unset number, instalment or register id reads as 0 rather than null.
	 */
	private int numero;
	private String serie;
	private int parcela;
	private Long idPgt;
	private int idCaixa;
	private Usuario usuario;
	private LocalDate dataLanc;
	private LocalTime horaLanc;
	private String descricao;
	private CaixaUtil.Tipo tipo;
	/**
	 * Optional fields may still be null until their getter is first called or a setter is given
	 * null; the getters below turn that null into Optional.empty().
	 */
	private Optional<PlanoConta> planoConta;
	private Long idPlanoConta;
	private Optional<CentroCusto> centroCusto;
	private Long idCentroCusto;
	private Optional<Banco> banco;
	private Long idBanco;
	private Optional<FormaPagamento> formaPagamento;
	private Long idFormaPag;
	private BigDecimal vlrEntrada;
	private BigDecimal vlrSaida;
	private BigDecimal vlrSaldo;
	private BigDecimal vlrTotal;
	private LocalDate dtCadastro;
	private LocalDate dtAtualizacao;
	private LocalDateTime deletedAt;

	public Caixa() {

	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(Long idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public DocUtil.TipoDoc getTipoDoc() {
		return tipoDoc;
	}

	public void setTipoDoc(DocUtil.TipoDoc tipoDoc) {
		this.tipoDoc = tipoDoc;
	}

	public int getNumero() {
		return numero;
	}

	public void setNumero(int numero) {
		this.numero = numero;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public int getParcela() {
		return parcela;
	}

	public void setParcela(int parcela) {
		this.parcela = parcela;
	}

	public Long getIdPgt() {
		// A null payment id is turned into 0L and written back, so callers never get null and a
		// later toString shows 0 instead of null.
		if (this.idPgt == null) {
			this.idPgt = 0L;
		}
		return idPgt;
	}

	public void setIdPgt(Long idPgt) {
		this.idPgt = idPgt;
	}

	public int getIdCaixa() {
		return idCaixa;
	}

	public void setIdCaixa(int idCaixa) {
		this.idCaixa = idCaixa;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public LocalDate getDataLanc() {
		return dataLanc;
	}

	public void setDataLanc(LocalDate dataLanc) {
		this.dataLanc = dataLanc;
	}

	public LocalTime getHoraLanc() {
		return horaLanc;
	}

	public void setHoraLanc(LocalTime horaLanc) {
		this.horaLanc = horaLanc;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public CaixaUtil.Tipo getTipo() {
		return tipo;
	}

	public void setTipo(CaixaUtil.Tipo tipo) {
		this.tipo = tipo;
	}

	public Optional<PlanoConta> getPlanoConta() {
		// Lazily stores Optional.empty() in place of null, so callers can call isPresent() or
		// map() without a null check, even after setPlanoConta(null).
		if (this.planoConta == null) {
			this.planoConta = Optional.empty();
		}
		return planoConta;
	}

	public void setPlanoConta(Optional<PlanoConta> planoConta) {
		this.planoConta = planoConta;
	}

	public Long getIdPlanoConta() {
		// The id getters use 0L, not null, for "no linked record"; for example, a fresh Caixa
		// returns 0L here and the field then holds 0L.
		if (this.idPlanoConta == null) {
			this.idPlanoConta = 0L;
		}
		return idPlanoConta;
	}

	public void setIdPlanoConta(Long idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}

	public Long getIdCentroCusto() {
		if (this.idCentroCusto == null) {
			this.idCentroCusto = 0L;
		}
		return idCentroCusto;
	}

	public void setIdCentroCusto(Long idCentroCusto) {
		this.idCentroCusto = idCentroCusto;
	}

	public Optional<CentroCusto> getCentroCusto() {
		if (this.centroCusto == null) {
			this.centroCusto = Optional.empty();
		}
		return centroCusto;
	}

	public void setCentroCusto(Optional<CentroCusto> centroCusto) {
		this.centroCusto = centroCusto;
	}

	public Optional<Banco> getBanco() {
		if (this.banco == null) {
			this.banco = Optional.empty();
		}
		return banco;
	}

	public void setBanco(Optional<Banco> banco) {
		this.banco = banco;
	}

	public Long getIdBanco() {
		if (this.idBanco == null) {
			this.idBanco = 0L;
		}
		return idBanco;
	}

	public void setIdBanco(Long idBanco) {
		this.idBanco = idBanco;
	}

	public Optional<FormaPagamento> getFormaPagamento() {
		if (this.formaPagamento == null) {
			this.formaPagamento = Optional.empty();
		}
		return formaPagamento;
	}

	public void setFormaPagamento(Optional<FormaPagamento> formaPagamento) {
		this.formaPagamento = formaPagamento;
	}

	public Long getIdFormaPag() {
		if (this.idFormaPag == null) {
			this.idFormaPag = 0L;
		}
		return idFormaPag;
	}

	public void setIdFormaPag(Long idFormaPag) {
		this.idFormaPag = idFormaPag;
	}

	public BigDecimal getVlrEntrada() {
		// The amount getters have no default, so each can return null until set, unlike the id and
		// Optional getters above.
		return vlrEntrada;
	}

	public void setVlrEntrada(BigDecimal vlrEntrada) {
		this.vlrEntrada = vlrEntrada;
	}

	public BigDecimal getVlrSaida() {
		return vlrSaida;
	}

	public void setVlrSaida(BigDecimal vlrSaida) {
		this.vlrSaida = vlrSaida;
	}

	public BigDecimal getVlrSaldo() {
		return vlrSaldo;
	}

	public void setVlrSaldo(BigDecimal vlrSaldo) {
		this.vlrSaldo = vlrSaldo;
	}

	public BigDecimal getVlrTotal() {
		return vlrTotal;
	}

	public void setVlrTotal(BigDecimal vlrTotal) {
		this.vlrTotal = vlrTotal;
	}

	public LocalDate getDtCadastro() {
		return dtCadastro;
	}

	public void setDtCadastro(LocalDate dtCadastro) {
		this.dtCadastro = dtCadastro;
	}

	public LocalDate getDtAtualizacao() {
		return dtAtualizacao;
	}

	public void setDtAtualizacao(LocalDate dtAtualizacao) {
		this.dtAtualizacao = dtAtualizacao;
	}

	public LocalDateTime getDeletedAt() {
		return deletedAt;
	}

	public void setDeletedAt(LocalDateTime deletedAt) {
		this.deletedAt = deletedAt;
	}

	@Override
	public String toString() {
		// Reads the fields directly, not through the getters, so an unread Optional or id shows as
		// null rather than Optional.empty or 0; parcela, idPgt, vlrTotal, bank, payment method and
		// the linked-record ids are left out.
		return "Caixa{" + "id=" + id + ", idEmpresa=" + idEmpresa + ", tipoDoc=" + tipoDoc + ", numero=" + numero
				+ ", serie=" + serie + ", idCaixa=" + idCaixa + ", usuario=" + usuario + ", dataLanc=" + dataLanc
				+ ", horaLanc=" + horaLanc + ", descricao=" + descricao + ", tipo=" + tipo + ", planoConta="
				+ planoConta + ", centroCusto=" + centroCusto + ", vlrEntrada=" + vlrEntrada + ", vlrSaida=" + vlrSaida
				+ ", vlrSaldo=" + vlrSaldo + ", dtCadastro=" + dtCadastro + ", dtAtualizacao=" + dtAtualizacao
				+ ", deletedAt=" + deletedAt + '}';
	}
}
