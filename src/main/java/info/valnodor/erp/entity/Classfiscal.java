/*
 * Holds one fiscal classification record as a mutable bean: an id, a code and a description, nine
 * BigDecimal rates (four of them paired with a string code), and two dates. It can be created
 * empty, which keeps the zero defaults on four rates, or filled in one call through the
 * all-arguments constructor. Getters and setters read and replace fields directly with no checks,
 * conversion or copying, so any rule on ranges or non-null values rests with callers.
 */
package info.valnodor.erp.entity;

import com.towel.el.annotation.Resolvable;

import java.math.BigDecimal;
import java.util.Date;

public class Classfiscal {

	private Long id;

	/**
	 * Only this field and descricao carry a Resolvable column label ("NCM" here, "Descrição"
	 * below); no other field has one attached.
	 */
	@Resolvable(colName = "NCM")
	private String ncm;

	@Resolvable(colName = "Descrição")
	private String descricao;

	/**
	 * Starts at zero (new BigDecimal(0D) has value 0, scale 0), as do the next three rates, so an
	 * empty record has usable amounts here. aliqIPI and the PIS/COFINS rates have no initializer
	 * and stay null until set.
	 */
	private BigDecimal aliqNacional = new BigDecimal(0D);

	private BigDecimal aliqImportada = new BigDecimal(0D);

	private BigDecimal aliqEstadual = new BigDecimal(0D);

	private BigDecimal aliqMunicipal = new BigDecimal(0D);

	private BigDecimal aliqIPI;

	private String cstPIS;

	private BigDecimal aliqPIS;

	private String cstCOFINS;

	private BigDecimal aliqCOFINS;

	private String cstPISEntrada;

	private BigDecimal aliqPISEntrada;

	private String cstCOFINSEntrada;

	private BigDecimal aliqCOFINSEntrada;

	/**
	 * java.util.Date is mutable and the getters below return the stored instance itself, so a
	 * caller that changes a returned Date also changes this record.
	 */
	private Date dtCadastro;

	private Date dtAtualizacao;

	/**
	 * Assigns every field from its parameter, including the four rates that otherwise default to
	 * zero; passing null for one of those leaves it null rather than zero.
	 */
	public Classfiscal(final Long id, final String ncm, final String descricao, final BigDecimal aliqNacional,
			final BigDecimal aliqImportada, final BigDecimal aliqEstadual, final BigDecimal aliqMunicipal,
			final BigDecimal aliqIPI, final String cstPIS, final BigDecimal aliqPIS, final String cstCOFINS,
			final BigDecimal aliqCOFINS, final String cstPISEntrada, final BigDecimal aliqPISEntrada,
			final String cstCOFINSEntrada, final BigDecimal aliqCOFINSEntrada, final Date dtCadastro,
			final Date dtAtualizacao) {
		this.id = id;
		this.ncm = ncm;
		this.descricao = descricao;
		this.aliqNacional = aliqNacional;
		this.aliqImportada = aliqImportada;
		this.aliqEstadual = aliqEstadual;
		this.aliqMunicipal = aliqMunicipal;
		this.aliqIPI = aliqIPI;
		this.cstPIS = cstPIS;
		this.aliqPIS = aliqPIS;
		this.cstCOFINS = cstCOFINS;
		this.aliqCOFINS = aliqCOFINS;
		this.cstPISEntrada = cstPISEntrada;
		this.aliqPISEntrada = aliqPISEntrada;
		this.cstCOFINSEntrada = cstCOFINSEntrada;
		this.aliqCOFINSEntrada = aliqCOFINSEntrada;
		this.dtCadastro = dtCadastro;
		this.dtAtualizacao = dtAtualizacao;
	}

	/**
	 * Leaves fields at their initializers: zero for aliqNacional, aliqImportada, aliqEstadual and
	 * aliqMunicipal, null for every other reference field.
	 */
	public Classfiscal() {
		super();
	}

	public Long getId() {
		return id;
	}

	public String getNcm() {
		return ncm;
	}

	public String getDescricao() {
		return descricao;
	}

	public BigDecimal getAliqNacional() {
		return aliqNacional;
	}

	public BigDecimal getAliqImportada() {
		return aliqImportada;
	}

	public BigDecimal getAliqEstadual() {
		return aliqEstadual;
	}

	public BigDecimal getAliqMunicipal() {
		return aliqMunicipal;
	}

	public BigDecimal getAliqIPI() {
		return aliqIPI;
	}

	public String getCstPIS() {
		return cstPIS;
	}

	public BigDecimal getAliqPIS() {
		return aliqPIS;
	}

	public String getCstCOFINS() {
		return cstCOFINS;
	}

	public BigDecimal getAliqCOFINS() {
		return aliqCOFINS;
	}

	public String getCstPISEntrada() {
		return cstPISEntrada;
	}

	public BigDecimal getAliqPISEntrada() {
		return aliqPISEntrada;
	}

	public String getCstCOFINSEntrada() {
		return cstCOFINSEntrada;
	}

	public BigDecimal getAliqCOFINSEntrada() {
		return aliqCOFINSEntrada;
	}

	public Date getDtCadastro() {
		return dtCadastro;
	}

	public Date getDtAtualizacao() {
		return dtAtualizacao;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public void setNcm(final String ncm) {
		this.ncm = ncm;
	}

	public void setDescricao(final String descricao) {
		this.descricao = descricao;
	}

	public void setAliqNacional(final BigDecimal aliqNacional) {
		this.aliqNacional = aliqNacional;
	}

	public void setAliqImportada(final BigDecimal aliqImportada) {
		this.aliqImportada = aliqImportada;
	}

	public void setAliqEstadual(final BigDecimal aliqEstadual) {
		this.aliqEstadual = aliqEstadual;
	}

	public void setAliqMunicipal(final BigDecimal aliqMunicipal) {
		this.aliqMunicipal = aliqMunicipal;
	}

	public void setAliqIPI(final BigDecimal aliqIPI) {
		this.aliqIPI = aliqIPI;
	}

	public void setCstPIS(final String cstPIS) {
		this.cstPIS = cstPIS;
	}

	public void setAliqPIS(final BigDecimal aliqPIS) {
		this.aliqPIS = aliqPIS;
	}

	public void setCstCOFINS(final String cstCOFINS) {
		this.cstCOFINS = cstCOFINS;
	}

	public void setAliqCOFINS(final BigDecimal aliqCOFINS) {
		this.aliqCOFINS = aliqCOFINS;
	}

	public void setCstPISEntrada(final String cstPISEntrada) {
		this.cstPISEntrada = cstPISEntrada;
	}

	public void setAliqPISEntrada(final BigDecimal aliqPISEntrada) {
		this.aliqPISEntrada = aliqPISEntrada;
	}

	public void setCstCOFINSEntrada(final String cstCOFINSEntrada) {
		this.cstCOFINSEntrada = cstCOFINSEntrada;
	}

	public void setAliqCOFINSEntrada(final BigDecimal aliqCOFINSEntrada) {
		this.aliqCOFINSEntrada = aliqCOFINSEntrada;
	}

	public void setDtCadastro(final Date dtCadastro) {
		this.dtCadastro = dtCadastro;
	}

	public void setDtAtualizacao(final Date dtAtualizacao) {
		this.dtAtualizacao = dtAtualizacao;
	}
}
