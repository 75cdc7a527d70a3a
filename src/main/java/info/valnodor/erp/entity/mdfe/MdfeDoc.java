/*
 * Describes one document listed in an MDF-e as a cached JPA entity in table mdfe_documentos: its
 * tipo, chave, número and série, the destinatário and that recipient's municipality, gross weight
 * and value. Fields marked with @Resolvable supply column labels for table display, with the tipo
 * rendered through MdfeTipoDocEnumFormatter; serie carries no such mark and so has no label. Two
 * derived getters regroup the municipality fields into a MdfeCidadeDescarregamento or into a
 * code-description pair for callers that work per unloading city.
 */
package info.valnodor.erp.entity.mdfe;

import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.entity.formatter.MdfeTipoDocEnumFormatter;
import info.valnodor.erp.enums.MdfeTipoDocEnum;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.AbstractMap;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@Table(name = "mdfe_documentos")
@Cache(usage = CacheConcurrencyStrategy.NONSTRICT_READ_WRITE)
@Cacheable
public class MdfeDoc implements Serializable {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Resolvable(colName = "Tipo", formatter = MdfeTipoDocEnumFormatter.class)
	@Enumerated(EnumType.STRING)
	@Column(name = "tipo")
	private MdfeTipoDocEnum tipo;

	@Resolvable(colName = "Chave")
	@Column(name = "chave")
	private String chave;

	/**
	 * Primitive int, so a document whose number was never set reads 0 rather than null.
	 */
	@Resolvable(colName = "Número")
	@Column(name = "numero")
	private int numero;

	@Column(name = "serie")
	private String serie;

	@Resolvable(colName = "Destinatário")
	@Column(name = "destinatario")
	private String destinatario;

	@Resolvable(colName = "Município Codigo")
	@Column(name = "destinatario_municipio_codigo")
	private String destinatarioMunicipioCodigo;

	@Resolvable(colName = "Município Descrição")
	@Column(name = "destinatario_municipio_descricao")
	private String destinatarioMunicipioDescricao;

	/**
	 * The two-character limit comes from the column only; the setter does not check it.
	 */
	@Resolvable(colName = "Município UF")
	@Column(name = "destinatario_municipio_uf", length = 2)
	private String destinatarioMunicipioUf;

	@Resolvable(colName = "Peso Bruto")
	@Column(name = "peso_bruto")
	private BigDecimal pesoBruto;

	@Resolvable(colName = "Valor")
	@Column(name = "valor")
	private BigDecimal valor;

	/**
	 * Builds a new MdfeCidadeDescarregamento on every call from the three destinatario
	 * municipality fields, passing them unchanged; later changes to this entity do not reach an
	 * object already returned.
	 */
	public MdfeCidadeDescarregamento getCidadeDescarregamento() {
		return MdfeCidadeDescarregamento.builder()
				.municipioDescarregamentoCodigo(destinatarioMunicipioCodigo)
				.municipioDescarregamentoDescricao(destinatarioMunicipioDescricao)
				.municipioDescarregamentoUf(destinatarioMunicipioUf)
				.build();
	}

	/**
	 * Pairs the municipality code as key with its description as value; SimpleEntry equality and
	 * hash use both parts, so entries from documents sharing the same code and description
	 * collapse into one in a set or map key.
	 */
	public AbstractMap.SimpleEntry<String, String> getMunicipio() {
		return new AbstractMap.SimpleEntry<>(destinatarioMunicipioCodigo, destinatarioMunicipioDescricao);
	}

	public Long getId() {
		return id;
	}

	public MdfeTipoDocEnum getTipo() {
		return tipo;
	}

	public String getChave() {
		return chave;
	}

	public int getNumero() {
		return numero;
	}

	public String getSerie() {
		return serie;
	}

	public String getDestinatario() {
		return destinatario;
	}

	public String getDestinatarioMunicipioCodigo() {
		return destinatarioMunicipioCodigo;
	}

	public String getDestinatarioMunicipioDescricao() {
		return destinatarioMunicipioDescricao;
	}

	public String getDestinatarioMunicipioUf() {
		return destinatarioMunicipioUf;
	}

	public BigDecimal getPesoBruto() {
		return pesoBruto;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public void setTipo(final MdfeTipoDocEnum tipo) {
		this.tipo = tipo;
	}

	public void setChave(final String chave) {
		this.chave = chave;
	}

	public void setNumero(final int numero) {
		this.numero = numero;
	}

	public void setSerie(final String serie) {
		this.serie = serie;
	}

	public void setDestinatario(final String destinatario) {
		this.destinatario = destinatario;
	}

	public void setDestinatarioMunicipioCodigo(final String destinatarioMunicipioCodigo) {
		this.destinatarioMunicipioCodigo = destinatarioMunicipioCodigo;
	}

	public void setDestinatarioMunicipioDescricao(final String destinatarioMunicipioDescricao) {
		this.destinatarioMunicipioDescricao = destinatarioMunicipioDescricao;
	}

	public void setDestinatarioMunicipioUf(final String destinatarioMunicipioUf) {
		this.destinatarioMunicipioUf = destinatarioMunicipioUf;
	}

	public void setPesoBruto(final BigDecimal pesoBruto) {
		this.pesoBruto = pesoBruto;
	}

	public void setValor(final BigDecimal valor) {
		this.valor = valor;
	}

	/**
	 * Lists every field through its getter, so the output follows any override of those getters;
	 * equals and hashCode are not overridden, so instances still compare by reference.
	 */
	@Override
	public String toString() {
		return "MdfeDoc(id=" + this.getId() + ", tipo=" + this.getTipo() + ", chave=" + this.getChave() + ", numero=" + this.getNumero() + ", serie=" + this.getSerie() + ", destinatario=" + this.getDestinatario() + ", destinatarioMunicipioCodigo=" + this.getDestinatarioMunicipioCodigo() + ", destinatarioMunicipioDescricao=" + this.getDestinatarioMunicipioDescricao() + ", destinatarioMunicipioUf=" + this.getDestinatarioMunicipioUf() + ", pesoBruto=" + this.getPesoBruto() + ", valor=" + this.getValor() + ")";
	}
}
