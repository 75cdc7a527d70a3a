package info.valnodor.erp.dto.relatorio;

import java.math.BigDecimal;

/**
 * Classe modelo para o relatório de rentabilidade por produto.
 */
public class Rentabilidade {

    private int numero;
    private int tipoDoc;
    private int situacao;
    /**
     * idCliForn is an int, so an unset value reads 0. Unlike idProduto and idCategoria, it can
     * never be null.
     */
    private int idCliForn;
    private String nomeCliForn;
    private Long idCategoria;
    private String serie;
    private String unMed;
    private Long idProduto;
    private String nomeProduto;
    private String tipo;
    private String nomeCategoria;
    private BigDecimal quantidade;
    private BigDecimal vlrUnitario;
    private BigDecimal vlrCustoAtual;
    private BigDecimal vlrCusto;
    private BigDecimal vlrCustoAdc;
    private BigDecimal vlrDesc;
    private BigDecimal vlrAcr;
    private BigDecimal vlrFrete;
    private BigDecimal vlrVendaTotal;
    private BigDecimal vlrCustoTotal;
    private BigDecimal vlrRentabilidade;
    private BigDecimal perRentabilidade;
    /**
     * The movement date is kept as text; no date parsing or ordering happens here.
     */
    private String dataMov;

	/**
	 * @return the numero
	 */
	public int getNumero() {
		return numero;
	}

	/**
	 * @param numero the numero to set
	 */
	public void setNumero(final int numero) {
		this.numero = numero;
	}

	/**
	 * @return the tipoDoc
	 */
	public int getTipoDoc() {
		return tipoDoc;
	}

	/**
	 * @param tipoDoc the tipoDoc to set
	 */
	public void setTipoDoc(final int tipoDoc) {
		this.tipoDoc = tipoDoc;
	}

	/**
	 * @return the situacao
	 */
	public int getSituacao() {
		return situacao;
	}

	/**
	 * @param situacao the situacao to set
	 */
	public void setSituacao(final int situacao) {
		this.situacao = situacao;
	}


	/**
	 * @return the idCliForn
	 */
	public int getIdCliForn() {
		return idCliForn;
	}

	/**
	 * @param idCliForn the idCliForn to set
	 */
	public void setIdCliForn(final int idCliForn) {
		this.idCliForn = idCliForn;
	}

	/**
	 * @return the nomeCliForn
	 */
	public String getNomeCliForn() {
		return nomeCliForn;
	}

	/**
	 * @param nomeCliForn the nomeCliForn to set
	 */
	public void setNomeCliForn(final String nomeCliForn) {
		this.nomeCliForn = nomeCliForn;
	}

	/**
	 * @return the idCategoria
	 */
	public Long getIdCategoria() {
		return idCategoria;
	}

	/**
	 * @param idCategoria the idCategoria to set
	 */
	public void setIdCategoria(final Long idCategoria) {
		this.idCategoria = idCategoria;
	}

	/**
	 * @return the serie
	 */
	public String getSerie() {
		return serie;
	}

	/**
	 * @param serie the serie to set
	 */
	public void setSerie(final String serie) {
		this.serie = serie;
	}

	/**
	 * @return the unMed
	 */
	public String getUnMed() {
		return unMed;
	}

	/**
	 * @param unMed the unMed to set
	 */
	public void setUnMed(final String unMed) {
		this.unMed = unMed;
	}

	/**
	 * @return the idProduto
	 */
	public Long getIdProduto() {
		return idProduto;
	}

	/**
	 * @param idProduto the idProduto to set
	 */
	public void setIdProduto(final Long idProduto) {
		this.idProduto = idProduto;
	}

	/**
	 * @return the nomeProduto
	 */
	public String getNomeProduto() {
		return nomeProduto;
	}

	/**
	 * @param nomeProduto the nomeProduto to set
	 */
	public void setNomeProduto(final String nomeProduto) {
		this.nomeProduto = nomeProduto;
	}
	/**
	 * @return the tipo
	 */
	public String getTipo() {
		return tipo;
	}

	/**
	 * @param tipo the tipo to set
	 */
	public void setTipo(final String tipo) {
		this.tipo = tipo;
	}

	/**
	 * @return the nomeCategoria
	 */
	public String getNomeCategoria() {
		return nomeCategoria;
	}

	/**
	 * @param nomeCategoria the nomeCategoria to set
	 */
	public void setNomeCategoria(final String nomeCategoria) {
		this.nomeCategoria = nomeCategoria;
	}

	/**
	 * @return the quantidade
	 */
	public BigDecimal getQuantidade() {
		// No zero default here, unlike the money getters below, so a null quantity reaches callers
		// as null.
		return quantidade;
	}
	
	/**
	 * @param quantidade the quantidade to set
	 */
	public void setQuantidade(final BigDecimal quantidade) {
		this.quantidade = quantidade;
	}

	/**
	 * @return the vlrUnitario
	 */
	public BigDecimal getVlrUnitario() {
		// Replaces null with zero and writes it back, so calling the getter changes the object.
		// After the first call the field holds ZERO and toString shows 0 instead of null. The
		// cost, discount, addition and freight getters follow the same pattern.
		if (vlrUnitario == null) vlrUnitario = BigDecimal.ZERO;
		return vlrUnitario;
	}

	/**
	 * @param vlrUnitario the vlrUnitario to set
	 */
	public void setVlrUnitario(final BigDecimal vlrUnitario) {
		this.vlrUnitario = vlrUnitario;
	}

	/**
	 * @return the vlrCustoAtual
	 */
	public BigDecimal getVlrCustoAtual() {
		if (vlrCustoAtual == null) vlrCustoAtual = BigDecimal.ZERO;
		return vlrCustoAtual;
	}

	/**
	 * @param vlrCustoAtual the vlrCustoAtual to set
	 */
	public void setVlrCustoAtual(final BigDecimal vlrCustoAtual) {
		this.vlrCustoAtual = vlrCustoAtual;
	}

	/**
	 * @return the vlrCusto
	 */
	public BigDecimal getVlrCusto() {
		if (vlrCusto == null) vlrCusto = BigDecimal.ZERO;
		return vlrCusto;
	}
	
	/**
	 * @param vlrCusto the vlrCusto to set
	 */
	public void setVlrCusto(final BigDecimal vlrCusto) {
		this.vlrCusto = vlrCusto;
	}

	/**
	 * @return the vlrCustoAdc
	 */
	public BigDecimal getVlrCustoAdc() {
		if (vlrCustoAdc == null) vlrCustoAdc = BigDecimal.ZERO;
                return vlrCustoAdc;
	}

	/**
	 * @param vlrCustoAdc the vlrCustoAdc to set
	 */
	public void setVlrCustoAdc(final BigDecimal vlrCustoAdc) {
		this.vlrCustoAdc = vlrCustoAdc;
	}

	/**
	 * @return the vlrDesc
	 */
	public BigDecimal getVlrDesc() {
		if (vlrDesc == null) vlrDesc = BigDecimal.ZERO;
		return vlrDesc;
	}

	/**
	 * @param vlrDesc the vlrDesc to set
	 */
	public void setVlrDesc(final BigDecimal vlrDesc) {
		this.vlrDesc = vlrDesc;
	}

	/**
	 * @return the vlrAcr
	 */
	public BigDecimal getVlrAcr() {
		if (vlrAcr == null) vlrAcr = BigDecimal.ZERO;
		return vlrAcr;
	}

	/**
	 * @param vlrAcr the vlrAcr to set
	 */
	public void setVlrAcr(final BigDecimal vlrAcr) {
		this.vlrAcr = vlrAcr;
	}

	/**
	 * @return the vlrFrete
	 */
	public BigDecimal getVlrFrete() {
		if (vlrFrete == null) vlrFrete = BigDecimal.ZERO;
		return vlrFrete;
	}

	/**
	 * @param vlrFrete the vlrFrete to set
	 */
	public void setVlrFrete(final BigDecimal vlrFrete) {
		this.vlrFrete = vlrFrete;
	}

	/**
	 * @return the vlrVendaTotal
	 */
	public BigDecimal getVlrVendaTotal() {
		return vlrVendaTotal;
	}

	/**
	 * @param vlrVendaTotal the vlrVendaTotal to set
	 */
	public void setVlrVendaTotal(final BigDecimal vlrVendaTotal) {
		this.vlrVendaTotal = vlrVendaTotal;
	}

	/**
	 * @return the vlrCustoTotal
	 */
	public BigDecimal getVlrCustoTotal() {
		return vlrCustoTotal;
	}

	/**
	 * @param vlrCustoTotal the vlrCustoTotal to set
	 */
	public void setVlrCustoTotal(final BigDecimal vlrCustoTotal) {
		this.vlrCustoTotal = vlrCustoTotal;
	}

	/**
	 * @return the vlrRentabilidade
	 */
	public BigDecimal getVlrRentabilidade() {
		return vlrRentabilidade;
	}

	/**
	 * @param vlrRentabilidade the vlrRentabilidade to set
	 */
	public void setVlrRentabilidade(final BigDecimal vlrRentabilidade) {
		this.vlrRentabilidade = vlrRentabilidade;
	}

	/**
	 * @return the perRentabilidade
	 */
	public BigDecimal getPerRentabilidade() {
		return perRentabilidade;
	}

	/**
	 * @param perRentabilidade the perRentabilidade to set
	 */
	public void setPerRentabilidade(final BigDecimal perRentabilidade) {
		this.perRentabilidade = perRentabilidade;
	}

	/**
	 * @return the dataMov
	 */
	public String getDataMov() {
		return dataMov;
	}

	/**
	 * @param dataMov the dataMov to set
	 */
	public void setDataMov(final String dataMov) {
		this.dataMov = dataMov;
	}

	/**
	 * Acumula os valores de entrada em inicial e recalcula o valor total de venda.
	 */
	public static Rentabilidade aggregate(final Rentabilidade inicial, final Rentabilidade entrada) {
		// Changes and returns inicial itself. entrada keeps its values, except that its null money
		// fields become zero through the getters. Because quantidade has no zero default, a null
		// quantity on either side throws NullPointerException. Cost, total cost and profitability
		// fields keep inicial's values and are not summed.
		inicial.setQuantidade(inicial.getQuantidade().add(entrada.getQuantidade()));
		// A null discount, addition or freight on either side counts as zero because of the getter
		// defaults.
		inicial.setVlrAcr(inicial.getVlrAcr().add(entrada.getVlrAcr()));
		inicial.setVlrDesc(inicial.getVlrDesc().add(entrada.getVlrDesc()));
		inicial.setVlrFrete(inicial.getVlrFrete().add(entrada.getVlrFrete()));
		// Must run after the quantity sum so the total uses the new quantity. It uses only
		// inicial's unit price and ignores entrada's price and vlrVendaTotal. Discount, addition
		// and freight do not enter it. Example: quantities 2 and 3 at unit price 10.50 give 5 ×
		// 10.50 = 52.50. BigDecimal multiply adds the scales, so 5.000 × 10.50 gives 52.50000.
		inicial.setVlrVendaTotal(inicial.getQuantidade().multiply(inicial.getVlrUnitario()));
		return inicial;
	}

    @Override
    public String toString() {
        // Reads fields directly, not through getters, so money fields show null until a getter or
        // setter has filled them.
        return "ModelRentabilidade{" 
                + "numero=" + numero 
                + ", tipoDoc=" + tipoDoc 
                + ", situacao=" + situacao 
                + ", idCategoria=" + idCategoria 
                + ", serie=" + serie 
                + ", unMed=" + unMed 
                + ", idProduto=" + idProduto 
                + ", nomeProduto=" + nomeProduto 
                + ", tipo=" + tipo 
                + ", nomeCategoria=" + nomeCategoria 
                + ", quantidade=" + quantidade 
                + ", vlrUnitario=" + vlrUnitario 
                + ", vlrCustoAtual=" + vlrCustoAtual 
                + ", vlrCusto=" + vlrCusto 
                + ", vlrCustoAdc=" + vlrCustoAdc 
                + ", vlrDesc=" + vlrDesc 
                + ", vlrAcr=" + vlrAcr 
                + ", vlrFrete=" + vlrFrete 
                + ", vlrVendaTotal=" + vlrVendaTotal 
                + ", vlrCustoTotal=" + vlrCustoTotal 
                + ", vlrRentabilidade=" + vlrRentabilidade 
                + ", perRentabilidade=" + perRentabilidade 
                + ", dataMov=" + dataMov 
                + '}';
    }

	
}
