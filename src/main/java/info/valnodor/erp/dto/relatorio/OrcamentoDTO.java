package info.valnodor.erp.dto.relatorio;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Holds one budget as it appears on a report. Setters store the value as given and getters return
 * it unchanged. Nothing is validated, trimmed or copied. Until set, reference fields are null and
 * int fields are 0, so a report must treat both as "not filled".
 */
public class OrcamentoDTO {

    /**
     * numero, tipoDoc and situacao are primitives. An unset value reads as 0 and cannot be told
     * apart from a real 0.
     */
    private int numero;
    private String serie;
    private int tipoDoc;
    private int situacao;
    private String tipo;

    private String empresaNome;
    private String empresaCpfCnpj;
    private String empresaIe;
    private String empresaEndereco;
    private String empresaEmail;
    private String empresaTelefone;
    
    /**
     * The ids are Long, not long. Null means no client, employee or seller was set, which is
     * different from an id of 0.
     */
    private Long clienteId;
    private String clienteNome;
    private String clienteCpfCnpj;
    private String clienteIe;
    private String clienteEndereco;
    private String clienteEmail;
    private String clienteTelefone;
    
    private Long idFuncionario;
    private String nomeFuncionario;
    
    private Long idVendedor;
    private String nomeVendedor;
    
    /**
     * Both dates are mutable java.util.Date objects held by reference. Changing one after setting
     * it also changes what this object returns.
     */
    private Date dataEmissao;
    private Date dataSaida;
    private String observacao1;
    
    /**
     * Vehicle data is kept as text, including km, years and displacement. No number parsing or
     * range check happens here, and values print exactly as stored.
     */
    private String veiculoKm;
    private String veiculoCombustivel;
    private String veiculoCor;
    private String veiculoAnoMod;
    private String veiculoAnoFab;
    private String veiculoAno;
    private String veiculoModelo;
    private String veiculoMarca;
    private String veiculoPlaca;
    private String veiculoCilindrada;
    
    /**
     * Products and services use the same item type but are kept in separate lists. Either list may
     * be null or empty, and nothing here replaces null with an empty list.
     */
    private List<OrcamentoItemDTO> produtos;
    private List<OrcamentoItemDTO> servicos;

	/**
	 * The money getters here return null when unset, not zero, so arithmetic on them needs a null
	 * check first.
	 */
	private BigDecimal vlrDesc;
	private BigDecimal vlrAcr;
	private BigDecimal vlrFrete;

	/**
	 * vlrProdutos, vlrServicos and vlrTotal are stored, not derived. Nothing here keeps the
	 * subtotals equal to the item lists, or vlrTotal equal to the parts plus vlrAcr and vlrFrete
	 * minus vlrDesc. Whoever fills the object must set each of them.
	 */
	private BigDecimal vlrProdutos;
	private BigDecimal vlrServicos;

	private BigDecimal vlrTotal;
	
	/**
	 * Construtor.
	 */
	public OrcamentoDTO() {
		// Vazio
	}
	
	/**
	 * @return the numero
	 */
	public int getNumero() {
		return numero;
	}

	/**
	 * @return the serie
	 */
	public String getSerie() {
		return serie;
	}

	/**
	 * @return the tipoDoc
	 */
	public int getTipoDoc() {
		return tipoDoc;
	}

	/**
	 * @return the situacao
	 */
	public int getSituacao() {
		return situacao;
	}

	/**
	 * @return the tipo
	 */
	public String getTipo() {
		return tipo;
	}

	/**
	 * @return the empresaNome
	 */
	public String getEmpresaNome() {
		return empresaNome;
	}

	/**
	 * @return the empresaCpfCnpj
	 */
	public String getEmpresaCpfCnpj() {
		return empresaCpfCnpj;
	}

	/**
	 * @return the empresaIe
	 */
	public String getEmpresaIe() {
		return empresaIe;
	}

	/**
	 * @return the empresaEndereco
	 */
	public String getEmpresaEndereco() {
		return empresaEndereco;
	}

	/**
	 * @return the empresaEmail
	 */
	public String getEmpresaEmail() {
		return empresaEmail;
	}

	/**
	 * @return the empresaTelefone
	 */
	public String getEmpresaTelefone() {
		return empresaTelefone;
	}

	/**
	 * @return the clienteId
	 */
	public Long getClienteId() {
		return clienteId;
	}

	/**
	 * @return the clienteNome
	 */
	public String getClienteNome() {
		return clienteNome;
	}

	/**
	 * @return the clienteCpfCnpj
	 */
	public String getClienteCpfCnpj() {
		return clienteCpfCnpj;
	}

	/**
	 * @return the clienteIe
	 */
	public String getClienteIe() {
		return clienteIe;
	}

	/**
	 * @return the clienteEndereco
	 */
	public String getClienteEndereco() {
		return clienteEndereco;
	}

	/**
	 * @return the clienteEmail
	 */
	public String getClienteEmail() {
		return clienteEmail;
	}

	/**
	 * @return the clienteTelefone
	 */
	public String getClienteTelefone() {
		return clienteTelefone;
	}

	/**
	 * @return the idFuncionario
	 */
	public Long getIdFuncionario() {
		return idFuncionario;
	}

	/**
	 * @return the nomeFuncionario
	 */
	public String getNomeFuncionario() {
		return nomeFuncionario;
	}

	/**
	 * @return the idVendedor
	 */
	public Long getIdVendedor() {
		return idVendedor;
	}

	/**
	 * @return the nomeVendedor
	 */
	public String getNomeVendedor() {
		return nomeVendedor;
	}

	/**
	 * @return the dataEmissao
	 */
	public Date getDataEmissao() {
		return dataEmissao;
	}

	/**
	 * @return the dataSaida
	 */
	public Date getDataSaida() {
		return dataSaida;
	}

	/**
	 * @return the observacao1
	 */
	public String getObservacao1() {
		return observacao1;
	}

	/**
	 * @return the veiculoKm
	 */
	public String getVeiculoKm() {
		return veiculoKm;
	}

	/**
	 * @return the veiculoCombustivel
	 */
	public String getVeiculoCombustivel() {
		return veiculoCombustivel;
	}

	/**
	 * @return the veiculoCor
	 */
	public String getVeiculoCor() {
		return veiculoCor;
	}

	/**
	 * @return the veiculoAnoMod
	 */
	public String getVeiculoAnoMod() {
		return veiculoAnoMod;
	}

	/**
	 * @return the veiculoAnoFab
	 */
	public String getVeiculoAnoFab() {
		return veiculoAnoFab;
	}

	/**
	 * @return the veiculoAno
	 */
	public String getVeiculoAno() {
		return veiculoAno;
	}

	/**
	 * @return the veiculoModelo
	 */
	public String getVeiculoModelo() {
		return veiculoModelo;
	}

	/**
	 * @return the veiculoMarca
	 */
	public String getVeiculoMarca() {
		return veiculoMarca;
	}

	/**
	 * @return the veiculoPlaca
	 */
	public String getVeiculoPlaca() {
		return veiculoPlaca;
	}

	/**
	 * @return the veiculoCilindrada
	 */
	public String getVeiculoCilindrada() {
		return veiculoCilindrada;
	}

	/**
	 * @return the produtos
	 */
	public List<OrcamentoItemDTO> getProdutos() {
		// Returns the list held, not a copy, so adding or removing items through it changes this
		// object.
		return produtos;
	}

	/**
	 * @return the servicos
	 */
	public List<OrcamentoItemDTO> getServicos() {
		return servicos;
	}

	/**
	 * @return the vlrDesc
	 */
	public BigDecimal getVlrDesc() {
		return vlrDesc;
	}

	/**
	 * @return the vlrAcr
	 */
	public BigDecimal getVlrAcr() {
		return vlrAcr;
	}

	/**
	 * @return the vlrFrete
	 */
	public BigDecimal getVlrFrete() {
		return vlrFrete;
	}

	/**
	 * @return the vlrProdutos
	 */
	public BigDecimal getVlrProdutos() {
		return vlrProdutos;
	}

	/**
	 * @return the vlrServicos
	 */
	public BigDecimal getVlrServicos() {
		return vlrServicos;
	}

	/**
	 * @return the vlrTotal
	 */
	public BigDecimal getVlrTotal() {
		return vlrTotal;
	}

	/**
	 * @param numero the numero to set
	 */
	public void setNumero(final int numero) {
		this.numero = numero;
	}

	/**
	 * @param serie the serie to set
	 */
	public void setSerie(final String serie) {
		this.serie = serie;
	}

	/**
	 * @param tipoDoc the tipoDoc to set
	 */
	public void setTipoDoc(final int tipoDoc) {
		this.tipoDoc = tipoDoc;
	}

	/**
	 * @param situacao the situacao to set
	 */
	public void setSituacao(final int situacao) {
		this.situacao = situacao;
	}

	/**
	 * @param tipo the tipo to set
	 */
	public void setTipo(final String tipo) {
		this.tipo = tipo;
	}

	/**
	 * @param empresaNome the empresaNome to set
	 */
	public void setEmpresaNome(final String empresaNome) {
		this.empresaNome = empresaNome;
	}

	/**
	 * @param empresaCpfCnpj the empresaCpfCnpj to set
	 */
	public void setEmpresaCpfCnpj(final String empresaCpfCnpj) {
		this.empresaCpfCnpj = empresaCpfCnpj;
	}

	/**
	 * @param empresaIe the empresaIe to set
	 */
	public void setEmpresaIe(final String empresaIe) {
		this.empresaIe = empresaIe;
	}

	/**
	 * @param empresaEndereco the empresaEndereco to set
	 */
	public void setEmpresaEndereco(final String empresaEndereco) {
		this.empresaEndereco = empresaEndereco;
	}

	/**
	 * @param empresaEmail the empresaEmail to set
	 */
	public void setEmpresaEmail(final String empresaEmail) {
		this.empresaEmail = empresaEmail;
	}

	/**
	 * @param empresaTelefone the empresaTelefone to set
	 */
	public void setEmpresaTelefone(final String empresaTelefone) {
		this.empresaTelefone = empresaTelefone;
	}

	/**
	 * @param clienteId the clienteId to set
	 */
	public void setClienteId(final Long clienteId) {
		this.clienteId = clienteId;
	}

	/**
	 * @param clienteNome the clienteNome to set
	 */
	public void setClienteNome(final String clienteNome) {
		this.clienteNome = clienteNome;
	}

	/**
	 * @param clienteCpfCnpj the clienteCpfCnpj to set
	 */
	public void setClienteCpfCnpj(final String clienteCpfCnpj) {
		this.clienteCpfCnpj = clienteCpfCnpj;
	}

	/**
	 * @param clienteIe the clienteIe to set
	 */
	public void setClienteIe(final String clienteIe) {
		this.clienteIe = clienteIe;
	}

	/**
	 * @param clienteEndereco the clienteEndereco to set
	 */
	public void setClienteEndereco(final String clienteEndereco) {
		this.clienteEndereco = clienteEndereco;
	}

	/**
	 * @param clienteEmail the clienteEmail to set
	 */
	public void setClienteEmail(final String clienteEmail) {
		this.clienteEmail = clienteEmail;
	}

	/**
	 * @param clienteTelefone the clienteTelefone to set
	 */
	public void setClienteTelefone(final String clienteTelefone) {
		this.clienteTelefone = clienteTelefone;
	}

	/**
	 * @param idFuncionario the idFuncionario to set
	 */
	public void setIdFuncionario(final Long idFuncionario) {
		this.idFuncionario = idFuncionario;
	}

	/**
	 * @param nomeFuncionario the nomeFuncionario to set
	 */
	public void setNomeFuncionario(final String nomeFuncionario) {
		this.nomeFuncionario = nomeFuncionario;
	}

	/**
	 * @param idVendedor the idVendedor to set
	 */
	public void setIdVendedor(final Long idVendedor) {
		this.idVendedor = idVendedor;
	}

	/**
	 * @param nomeVendedor the nomeVendedor to set
	 */
	public void setNomeVendedor(final String nomeVendedor) {
		this.nomeVendedor = nomeVendedor;
	}

	/**
	 * @param dataEmissao the dataEmissao to set
	 */
	public void setDataEmissao(final Date dataEmissao) {
		// Stores the caller's Date instance itself rather than a copy.
		this.dataEmissao = dataEmissao;
	}

	/**
	 * @param dataSaida the dataSaida to set
	 */
	public void setDataSaida(final Date dataSaida) {
		this.dataSaida = dataSaida;
	}

	/**
	 * @param observacao1 the observacao1 to set
	 */
	public void setObservacao1(final String observacao1) {
		this.observacao1 = observacao1;
	}

	/**
	 * @param veiculoKm the veiculoKm to set
	 */
	public void setVeiculoKm(final String veiculoKm) {
		this.veiculoKm = veiculoKm;
	}

	/**
	 * @param veiculoCombustivel the veiculoCombustivel to set
	 */
	public void setVeiculoCombustivel(final String veiculoCombustivel) {
		this.veiculoCombustivel = veiculoCombustivel;
	}

	/**
	 * @param veiculoCor the veiculoCor to set
	 */
	public void setVeiculoCor(final String veiculoCor) {
		this.veiculoCor = veiculoCor;
	}

	/**
	 * @param veiculoAnoMod the veiculoAnoMod to set
	 */
	public void setVeiculoAnoMod(final String veiculoAnoMod) {
		this.veiculoAnoMod = veiculoAnoMod;
	}

	/**
	 * @param veiculoAnoFab the veiculoAnoFab to set
	 */
	public void setVeiculoAnoFab(final String veiculoAnoFab) {
		this.veiculoAnoFab = veiculoAnoFab;
	}

	/**
	 * @param veiculoAno the veiculoAno to set
	 */
	public void setVeiculoAno(final String veiculoAno) {
		this.veiculoAno = veiculoAno;
	}

	/**
	 * @param veiculoModelo the veiculoModelo to set
	 */
	public void setVeiculoModelo(final String veiculoModelo) {
		this.veiculoModelo = veiculoModelo;
	}

	/**
	 * @param veiculoMarca the veiculoMarca to set
	 */
	public void setVeiculoMarca(final String veiculoMarca) {
		this.veiculoMarca = veiculoMarca;
	}

	/**
	 * @param veiculoPlaca the veiculoPlaca to set
	 */
	public void setVeiculoPlaca(final String veiculoPlaca) {
		this.veiculoPlaca = veiculoPlaca;
	}

	/**
	 * @param veiculoCilindrada the veiculoCilindrada to set
	 */
	public void setVeiculoCilindrada(final String veiculoCilindrada) {
		this.veiculoCilindrada = veiculoCilindrada;
	}

	/**
	 * @param produtos the produtos to set
	 */
	public void setProdutos(final List<OrcamentoItemDTO> produtos) {
		// Keeps the caller's list itself, so later changes to that list show up here.
		this.produtos = produtos;
	}

	/**
	 * @param servicos the servicos to set
	 */
	public void setServicos(final List<OrcamentoItemDTO> servicos) {
		this.servicos = servicos;
	}

	/**
	 * @param vlrDesc the vlrDesc to set
	 */
	public void setVlrDesc(final BigDecimal vlrDesc) {
		this.vlrDesc = vlrDesc;
	}

	/**
	 * @param vlrAcr the vlrAcr to set
	 */
	public void setVlrAcr(final BigDecimal vlrAcr) {
		this.vlrAcr = vlrAcr;
	}

	/**
	 * @param vlrFrete the vlrFrete to set
	 */
	public void setVlrFrete(final BigDecimal vlrFrete) {
		this.vlrFrete = vlrFrete;
	}

	/**
	 * @param vlrProdutos the vlrProdutos to set
	 */
	public void setVlrProdutos(final BigDecimal vlrProdutos) {
		this.vlrProdutos = vlrProdutos;
	}

	/**
	 * @param vlrServicos the vlrServicos to set
	 */
	public void setVlrServicos(final BigDecimal vlrServicos) {
		this.vlrServicos = vlrServicos;
	}

	/**
	 * @param vlrTotal the vlrTotal to set
	 */
	public void setVlrTotal(final BigDecimal vlrTotal) {
		this.vlrTotal = vlrTotal;
	}

}
