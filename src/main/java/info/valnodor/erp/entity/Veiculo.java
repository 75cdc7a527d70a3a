/*
 * Holds a vehicle as a bean and turns it into display text and into a Produto. Fields marked with
 * the Towel @Resolvable annotation declare a column title and, on some of them, a formatter class.
 * getVeiculo() and getObs() build the product name and notes text that toProduto() copies across,
 * together with the prices and the three optional tax settings. The Optional getters return
 * Optional.empty() when a field was never set.
 */
package info.valnodor.erp.entity;

import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.entity.formatter.CodigoIdFormatter;
import info.valnodor.erp.entity.formatter.MoedaFormatter;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class Veiculo {

	private Long idEmpresa;
	
	/**
	 * colName gives the column title, and the formatter class renders the Long id in that column.
	 */
	@Resolvable(colName = "Código", formatter = CodigoIdFormatter.class)
	private Long id;
	
	@Resolvable(colName = "Marca")
	private String marca;
	
	@Resolvable(colName = "Modelo")
	private String modelo;
	
	@Resolvable(colName = "Placa")
	private String placa;
	
	/**
	 * This field has a setter but is never read back: getAno() derives its text from anoFab and
	 * anoMod instead.
	 */
	@Resolvable(colName = "Ano")
	private String ano;
	private String anoFab;
	private String anoMod;
	
	@Resolvable(colName = "Cor")
	private String cor;
	
	@Resolvable(colName = "Chassi")
	private String chassi;
	
	@Resolvable(colName = "Renavan")
	private String renavan;
	
	@Resolvable(colName = "Km")
	private String km;
	
	/**
	 * The column titled "Combustivel" shows the opcionais field.
	 */
	@Resolvable(colName = "Combustivel")
	private String opcionais;
	
	@Resolvable(colName = "Situação")
	private String situacao;
	
	@Resolvable(colName = "Inativo")
	private boolean inativo;
	
	private BigDecimal vlrCusto;
	private BigDecimal vlrCotacao;
	private BigDecimal vlrMargem;
	
	@Resolvable(colName = "Vlr Venda", formatter = MoedaFormatter.class)
	private BigDecimal vlrVenda;
	
	private String observacao;
	
	@Resolvable(colName = "Cliente")
	private Pessoa cliente;
	
	private Usuario usuario;
	private LocalDate dataC;
	private LocalDate dataA;
	/**
	 * These fields may themselves be null until a setter runs. Their getters turn null into
	 * Optional.empty(), but toProduto() reads the fields directly.
	 */
	private Optional<NatOper> natOper;
	private Optional<SitTrib> sitTrib;
	private Optional<Classfiscal> classfiscal;
	
	@Resolvable(colName = "Cilindradas")
	private String cilindradas;
	
	
	/**
	 * Builds a new Produto with the same id, an empty barcode, getVeiculo() as its name and
	 * getObs() as its notes. It also copies marca, cost, margin and sale value. natOper, sitTrib
	 * and classfiscal are passed as raw fields, so an unset one reaches Produto as null rather
	 * than Optional.empty(). vlrCotacao, cliente, km and the other fields are not copied.
	 */
	public Produto toProduto() {
		final Produto produto = new Produto();
		produto.setId(id);
		produto.setCodBarras("");
		produto.setNome(getVeiculo());
		produto.setMarca(marca);
		produto.setObservacao(getObs());
		produto.setVlrCusto(vlrCusto);
		produto.setVlrMargem(vlrMargem);
		produto.setVlrVenda(vlrVenda);
		produto.setNatOper(natOper);
		produto.setSitTrib(sitTrib);
		produto.setClassfiscal(classfiscal);
		return produto;
	}
	
	/**
	 * Needs both years to be non-blank. For example, anoFab "2019" and anoMod "2020" give "2019 /
	 * 2020"; if either is blank the result is "". Note the spaces around the slash, unlike the
	 * "2019/2020" form in getVeiculo().
	 */
	public String getAno() {
		if(StringUtils.isNotBlank(anoFab) && StringUtils.isNotBlank(anoMod)) {
			return anoFab +" / "+ anoMod;
		}
		return "";
	}
	
	public Optional<NatOper> getNatOper() {
		if(natOper == null) {
			return Optional.empty();
		}
		return natOper;
	}

	public Optional<SitTrib> getSitTrib() {
		if(sitTrib == null) {
			return Optional.empty();
		}
		return sitTrib;
	}

	public Optional<Classfiscal> getClassfiscal() {
		if(classfiscal == null) {
			return Optional.empty();
		}
		return classfiscal;
	}

	
	/**
	 * Only placa is guarded against null, and all its hyphens are stripped. A null marca, modelo,
	 * anoFab or anoMod is appended as the text "null". For example, marca "M", modelo "Z1", placa
	 * "ABC-1234", anoFab "2010" and anoMod "2011" give "M Z1 PLACA ABC1234 ANO FAB/MOD 2010/2011".
	 */
	public String getVeiculo() {
		final StringBuilder text = new StringBuilder();
		text.append(marca).append(" ");
		text.append(modelo);
		text.append(" PLACA ").append(placa != null ? placa.replace("-", "") : "").append(" ANO FAB/MOD ");
		text.append(anoFab).append("/").append(anoMod);
		return text.toString();
	}
	
	/**
	 * Produces two lines split by "\n": plate, brand, model, opcionais, years and colour on the
	 * first, then renavan and chassi on the second. As in getVeiculo(), only placa is null-guarded
	 * with hyphens removed, and every other null field prints as "null".
	 */
	public String getObs() {
		final StringBuilder text = new StringBuilder();
		
		text.append("PLACA ").append(placa != null ? placa.replace("-", "") : "").append(" - ");
		text.append(marca).append(" ");
		text.append(modelo).append(" ");
		text.append(opcionais).append(" ");
		text.append(anoFab).append("/").append(anoMod).append(" ");
		text.append(cor).append("\nRENAVAN ");
		text.append(renavan).append(" CHASSI ");
		text.append(chassi);
		return text.toString();
	}

	
	public void setIdEmpresa(final Long idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public void setMarca(final String marca) {
		this.marca = marca;
	}

	public void setModelo(final String modelo) {
		this.modelo = modelo;
	}

	public void setPlaca(final String placa) {
		this.placa = placa;
	}

	public void setAno(final String ano) {
		this.ano = ano;
	}
	
	public void setAnoFab(final String anoFab) {
		this.anoFab = anoFab;
	}

	public void setAnoMod(final String anoMod) {
		this.anoMod = anoMod;
	}

	public void setCor(final String cor) {
		this.cor = cor;
	}

	public void setChassi(final String chassi) {
		this.chassi = chassi;
	}

	public void setRenavan(final String renavan) {
		this.renavan = renavan;
	}

	public void setKm(final String km) {
		this.km = km;
	}

	public void setOpcionais(final String opcionais) {
		this.opcionais = opcionais;
	}

	public void setSituacao(final String situacao) {
		this.situacao = situacao;
	}

	public void setInativo(final boolean inativo) {
		this.inativo = inativo;
	}

	public void setVlrCusto(final BigDecimal vlrCusto) {
		this.vlrCusto = vlrCusto;
	}

	public void setVlrCotacao(final BigDecimal vlrCotacao) {
		this.vlrCotacao = vlrCotacao;
	}

	public void setVlrMargem(final BigDecimal vlrMargem) {
		this.vlrMargem = vlrMargem;
	}

	public void setVlrVenda(final BigDecimal vlrVenda) {
		this.vlrVenda = vlrVenda;
	}

	public void setObservacao(final String observacao) {
		this.observacao = observacao;
	}

	public void setCliente(final Pessoa cliente) {
		this.cliente = cliente;
	}

	public void setUsuario(final Usuario usuario) {
		this.usuario = usuario;
	}

	public void setDataC(final LocalDate dataC) {
		this.dataC = dataC;
	}

	public void setDataA(final LocalDate dataA) {
		this.dataA = dataA;
	}

	public void setNatOper(final Optional<NatOper> natOper) {
		this.natOper = natOper;
	}

	public void setSitTrib(final Optional<SitTrib> sitTrib) {
		this.sitTrib = sitTrib;
	}

	public void setClassfiscal(final Optional<Classfiscal> classfiscal) {
		this.classfiscal = classfiscal;
	}

	public void setCilindradas(final String cilindradas) {
		this.cilindradas = cilindradas;
	}

	/**
	 * Reads through the getters, so ano shows the derived year text and an unset optional shows as
	 * Optional.empty. cliente and usuario use their own toString(); for a Usuario that is "id -
	 * nome".
	 */
	@Override
	public String toString() {
		return "Veiculo(idEmpresa=" + this.getIdEmpresa() + ", id=" + this.getId() + ", marca=" + this.getMarca()
				+ ", modelo=" + this.getModelo() + ", placa=" + this.getPlaca() + ", ano=" + this.getAno()
				+ ", anoFab=" + this.getAnoFab() + ", anoMod=" + this.getAnoMod() + ", cor=" + this.getCor()
				+ ", chassi=" + this.getChassi() + ", renavan=" + this.getRenavan() + ", km=" + this.getKm()
				+ ", opcionais=" + this.getOpcionais() + ", situacao=" + this.getSituacao() + ", inativo="
				+ this.isInativo() + ", vlrCusto=" + this.getVlrCusto() + ", vlrCotacao=" + this.getVlrCotacao()
				+ ", vlrMargem=" + this.getVlrMargem() + ", vlrVenda=" + this.getVlrVenda() + ", observacao="
				+ this.getObservacao() + ", cliente=" + this.getCliente() + ", usuario=" + this.getUsuario()
				+ ", dataC=" + this.getDataC() + ", dataA=" + this.getDataA() + ", natOper=" + this.getNatOper()
				+ ", sitTrib=" + this.getSitTrib() + ", classfiscal=" + this.getClassfiscal() + ", cilindradas="
				+ this.getCilindradas() + ")";
	}

	public Long getIdEmpresa() {
		return idEmpresa;
	}

	public Long getId() {
		return id;
	}

	public String getMarca() {
		return marca;
	}

	public String getModelo() {
		return modelo;
	}

	public String getPlaca() {
		return placa;
	}

	public String getAnoFab() {
		return anoFab;
	}

	public String getAnoMod() {
		return anoMod;
	}

	public String getCor() {
		return cor;
	}

	public String getChassi() {
		return chassi;
	}

	public String getRenavan() {
		return renavan;
	}

	public String getKm() {
		return km;
	}

	public String getOpcionais() {
		return opcionais;
	}

	public String getSituacao() {
		return situacao;
	}

	public boolean isInativo() {
		return inativo;
	}

	public BigDecimal getVlrCusto() {
		return vlrCusto;
	}

	public BigDecimal getVlrCotacao() {
		return vlrCotacao;
	}

	public BigDecimal getVlrMargem() {
		return vlrMargem;
	}

	public BigDecimal getVlrVenda() {
		return vlrVenda;
	}

	public String getObservacao() {
		return observacao;
	}

	public Pessoa getCliente() {
		return cliente;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public LocalDate getDataC() {
		return dataC;
	}

	public LocalDate getDataA() {
		return dataA;
	}

	public String getCilindradas() {
		return cilindradas;
	}
	
}
