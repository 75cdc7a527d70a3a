/*
 * Flat, mutable holder of report data: company and customer contact strings, staff, product and
 * category ids, two dates, an image, BigDecimal amounts and vehicle text fields. Each field has
 * one getter and one setter, and they only read or assign that field. No method computes,
 * validates or links fields, so line values and totals stay exactly as the caller set them. An
 * instance is made with the empty constructor and filled by setters in any order. A getter called
 * before its setter returns 0 for the int fields and null for every other field.
 */
package info.valnodor.erp.dto.relatorio;

import java.math.BigDecimal;
import java.util.Date;

public class Orcamento {

    /**
     * Primitive int, so an unset value reads as 0 and cannot be told apart from a real 0.
     */
    private int numero;
    private String serie;
    /**
     * Coded int values whose meanings are not defined in this class; both default to 0.
     */
    private int tipoDoc;
    private int situacao;
    private String tipo;
    /**
     * Company strings are stored as given, with no formatting or digit check on the tax number.
     */
    private String empresaNome;
    private String empresaCpfCnpj;
    private String empresaIe;
    private String empresaEndereco;
    private String empresaEmail;
    private String empresaTelefone;
    /**
     * Boxed Long, unlike numero, so it stays null until set; unboxing it to long while null throws
     * NullPointerException.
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
     * java.util.Date is mutable and both dates are held by reference, so later changes to the
     * caller's object show up here.
     */
    private Date dataEmissao;
    private Date dataSaida;
    /**
     * Boxed Byte array: each element can itself be null, and the array reference is shared with
     * whoever set it.
     */
    private Byte[] imagemProduto;
    private Long idProduto;
    private String nomeProduto;
    private String codBarras;
    private String referencia;
    private String unMed;
    private String servico;
    private Long idCategoria;
    private String nomeCategoria;
    /**
     * Money and quantity fields start as null and nothing here derives one from another. For
     * example, quantidade 2 and vlrUnitario 10.00 still leave vlrProdTotal null until it is set.
     */
    private BigDecimal quantidade;
    private BigDecimal vlrUnitario;
    private BigDecimal vlrProdTotal;
    private BigDecimal vlrDesc;
    private BigDecimal vlrAcr;
    private BigDecimal vlrFrete;
    private BigDecimal vlrProdutos;
    private BigDecimal vlrServicos;
    private BigDecimal vlrTotal;
    private String observacao1;
    /**
     * Vehicle fields are all text, even mileage and years, so no parsing or range check happens on
     * them.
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
     * Sets nothing, so every field keeps its default: 0 for the three ints and null for all
     * references.
     */
    public Orcamento() {
        
    }

    /**
     * Returns 0 when setNumero was never called.
     */
    public int getNumero() {
        return numero;
    }

    public String getSerie() {
        return serie;
    }

    /**
     * Returns the raw code with no mapping; 0 if unset.
     */
    public int getTipoDoc() {
        return tipoDoc;
    }

    public int getSituacao() {
        return situacao;
    }

    public String getTipo() {
        return tipo;
    }

    public String getEmpresaNome() {
        return empresaNome;
    }

    public String getEmpresaCpfCnpj() {
        return empresaCpfCnpj;
    }

    public String getEmpresaIe() {
        return empresaIe;
    }

    public String getEmpresaEndereco() {
        return empresaEndereco;
    }

    public String getEmpresaEmail() {
        return empresaEmail;
    }

    public String getEmpresaTelefone() {
        return empresaTelefone;
    }

    /**
     * May return null; callers unboxing to long must check first.
     */
    public Long getClienteId() {
        return clienteId;
    }

    public String getClienteNome() {
        return clienteNome;
    }

    public String getClienteCpfCnpj() {
        return clienteCpfCnpj;
    }

    public String getClienteIe() {
        return clienteIe;
    }

    public String getClienteEndereco() {
        return clienteEndereco;
    }

    public String getClienteEmail() {
        return clienteEmail;
    }

    public String getClienteTelefone() {
        return clienteTelefone;
    }

    public Long getIdFuncionario() {
        return idFuncionario;
    }

    public String getNomeFuncionario() {
        return nomeFuncionario;
    }

    public Long getIdVendedor() {
        return idVendedor;
    }

    public String getNomeVendedor() {
        return nomeVendedor;
    }

    /**
     * Returns the stored Date itself, so a caller that mutates it changes this object's value too.
     */
    public Date getDataEmissao() {
        return dataEmissao;
    }

    public Date getDataSaida() {
        return dataSaida;
    }

    /**
     * Returns the stored array itself rather than a copy, so writes to its elements alter this
     * object's data.
     */
    public Byte[] getImagemProduto() {
        return imagemProduto;
    }

    public Long getIdProduto() {
        return idProduto;
    }

    public String getNomeProduto() {
        return nomeProduto;
    }

    public String getCodBarras() {
        return codBarras;
    }

    public String getReferencia() {
        return referencia;
    }

    public String getUnMed() {
        return unMed;
    }

    public String getServico() {
        return servico;
    }

    public Long getIdCategoria() {
        return idCategoria;
    }

    public String getNomeCategoria() {
        return nomeCategoria;
    }

    public BigDecimal getQuantidade() {
        return quantidade;
    }

    public BigDecimal getVlrUnitario() {
        return vlrUnitario;
    }

    /**
     * Returns whatever was set, not quantidade multiplied by vlrUnitario.
     */
    public BigDecimal getVlrProdTotal() {
        return vlrProdTotal;
    }

    public BigDecimal getVlrDesc() {
        return vlrDesc;
    }

    public BigDecimal getVlrAcr() {
        return vlrAcr;
    }

    public BigDecimal getVlrFrete() {
        return vlrFrete;
    }

    public BigDecimal getVlrProdutos() {
        return vlrProdutos;
    }

    public BigDecimal getVlrServicos() {
        return vlrServicos;
    }

    /**
     * Returns the stored amount; it is not the sum of products, services, freight and additions
     * minus discount.
     */
    public BigDecimal getVlrTotal() {
        return vlrTotal;
    }

    public String getObservacao1() {
        return observacao1;
    }

    /**
     * Text as supplied; any numeric meaning is up to the reader.
     */
    public String getVeiculoKm() {
        return veiculoKm;
    }

    public String getVeiculoCombustivel() {
        return veiculoCombustivel;
    }

    public String getVeiculoCor() {
        return veiculoCor;
    }

    public String getVeiculoAnoMod() {
        return veiculoAnoMod;
    }

    public String getVeiculoAnoFab() {
        return veiculoAnoFab;
    }

    public String getVeiculoAno() {
        return veiculoAno;
    }

    public String getVeiculoModelo() {
        return veiculoModelo;
    }

    public String getVeiculoMarca() {
        return veiculoMarca;
    }

    public String getVeiculoPlaca() {
        return veiculoPlaca;
    }

    public String getVeiculoCilindrada() {
        return veiculoCilindrada;
    }

    /**
     * Any int is accepted, including zero and negative numbers.
     */
    public void setNumero(final int numero) {
        this.numero = numero;
    }

    public void setSerie(final String serie) {
        this.serie = serie;
    }

    /**
     * No check that the code is one the report knows; any int is stored.
     */
    public void setTipoDoc(final int tipoDoc) {
        this.tipoDoc = tipoDoc;
    }

    public void setSituacao(final int situacao) {
        this.situacao = situacao;
    }

    public void setTipo(final String tipo) {
        this.tipo = tipo;
    }

    public void setEmpresaNome(final String empresaNome) {
        this.empresaNome = empresaNome;
    }

    public void setEmpresaCpfCnpj(final String empresaCpfCnpj) {
        this.empresaCpfCnpj = empresaCpfCnpj;
    }

    public void setEmpresaIe(final String empresaIe) {
        this.empresaIe = empresaIe;
    }

    public void setEmpresaEndereco(final String empresaEndereco) {
        this.empresaEndereco = empresaEndereco;
    }

    public void setEmpresaEmail(final String empresaEmail) {
        this.empresaEmail = empresaEmail;
    }

    public void setEmpresaTelefone(final String empresaTelefone) {
        this.empresaTelefone = empresaTelefone;
    }

    /**
     * Passing null clears the id, and getClienteId then returns null.
     */
    public void setClienteId(final Long clienteId) {
        this.clienteId = clienteId;
    }

    public void setClienteNome(final String clienteNome) {
        this.clienteNome = clienteNome;
    }

    public void setClienteCpfCnpj(final String clienteCpfCnpj) {
        this.clienteCpfCnpj = clienteCpfCnpj;
    }

    public void setClienteIe(final String clienteIe) {
        this.clienteIe = clienteIe;
    }

    public void setClienteEndereco(final String clienteEndereco) {
        this.clienteEndereco = clienteEndereco;
    }

    public void setClienteEmail(final String clienteEmail) {
        this.clienteEmail = clienteEmail;
    }

    public void setClienteTelefone(final String clienteTelefone) {
        this.clienteTelefone = clienteTelefone;
    }

    public void setIdFuncionario(final Long idFuncionario) {
        this.idFuncionario = idFuncionario;
    }

    public void setNomeFuncionario(final String nomeFuncionario) {
        this.nomeFuncionario = nomeFuncionario;
    }

    public void setIdVendedor(final Long idVendedor) {
        this.idVendedor = idVendedor;
    }

    public void setNomeVendedor(final String nomeVendedor) {
        this.nomeVendedor = nomeVendedor;
    }

    /**
     * Keeps the caller's Date reference. Nothing checks the order against dataSaida, so an exit
     * date earlier than the issue date is accepted.
     */
    public void setDataEmissao(final Date dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    public void setDataSaida(final Date dataSaida) {
        this.dataSaida = dataSaida;
    }

    /**
     * Stores the array reference directly; null is accepted and clears the image.
     */
    public void setImagemProduto(final Byte[] imagemProduto) {
        this.imagemProduto = imagemProduto;
    }

    public void setIdProduto(final Long idProduto) {
        this.idProduto = idProduto;
    }

    public void setNomeProduto(final String nomeProduto) {
        this.nomeProduto = nomeProduto;
    }

    public void setCodBarras(final String codBarras) {
        this.codBarras = codBarras;
    }

    public void setReferencia(final String referencia) {
        this.referencia = referencia;
    }

    public void setUnMed(final String unMed) {
        this.unMed = unMed;
    }

    public void setServico(final String servico) {
        this.servico = servico;
    }

    public void setIdCategoria(final Long idCategoria) {
        this.idCategoria = idCategoria;
    }

    public void setNomeCategoria(final String nomeCategoria) {
        this.nomeCategoria = nomeCategoria;
    }

    /**
     * No sign or scale check: zero or negative quantities are stored, and the scale is kept as
     * given, so 2 and 2.000 stay distinct.
     */
    public void setQuantidade(final BigDecimal quantidade) {
        this.quantidade = quantidade;
    }

    public void setVlrUnitario(final BigDecimal vlrUnitario) {
        this.vlrUnitario = vlrUnitario;
    }

    /**
     * Not checked against quantidade and vlrUnitario; quantidade 3 with vlrUnitario 5.00 may carry
     * any vlrProdTotal the caller sets.
     */
    public void setVlrProdTotal(final BigDecimal vlrProdTotal) {
        this.vlrProdTotal = vlrProdTotal;
    }

    /**
     * Discount, addition and freight are independent values; setting them does not change
     * vlrTotal.
     */
    public void setVlrDesc(final BigDecimal vlrDesc) {
        this.vlrDesc = vlrDesc;
    }

    public void setVlrAcr(final BigDecimal vlrAcr) {
        this.vlrAcr = vlrAcr;
    }

    public void setVlrFrete(final BigDecimal vlrFrete) {
        this.vlrFrete = vlrFrete;
    }

    public void setVlrProdutos(final BigDecimal vlrProdutos) {
        this.vlrProdutos = vlrProdutos;
    }

    public void setVlrServicos(final BigDecimal vlrServicos) {
        this.vlrServicos = vlrServicos;
    }

    /**
     * Stored as is. If vlrProdutos is 100.00 and vlrFrete is 10.00, vlrTotal still reads only what
     * was passed here, or null.
     */
    public void setVlrTotal(final BigDecimal vlrTotal) {
        this.vlrTotal = vlrTotal;
    }

    public void setObservacao1(final String observacao1) {
        this.observacao1 = observacao1;
    }

    /**
     * Any string, empty or null included, is stored without trimming.
     */
    public void setVeiculoKm(final String veiculoKm) {
        this.veiculoKm = veiculoKm;
    }

    public void setVeiculoCombustivel(final String veiculoCombustivel) {
        this.veiculoCombustivel = veiculoCombustivel;
    }

    public void setVeiculoCor(final String veiculoCor) {
        this.veiculoCor = veiculoCor;
    }

    public void setVeiculoAnoMod(final String veiculoAnoMod) {
        this.veiculoAnoMod = veiculoAnoMod;
    }

    public void setVeiculoAnoFab(final String veiculoAnoFab) {
        this.veiculoAnoFab = veiculoAnoFab;
    }

    public void setVeiculoAno(final String veiculoAno) {
        this.veiculoAno = veiculoAno;
    }

    public void setVeiculoModelo(final String veiculoModelo) {
        this.veiculoModelo = veiculoModelo;
    }

    public void setVeiculoMarca(final String veiculoMarca) {
        this.veiculoMarca = veiculoMarca;
    }

    public void setVeiculoPlaca(final String veiculoPlaca) {
        this.veiculoPlaca = veiculoPlaca;
    }

    /**
     * Like the other vehicle setters, it stores the text unchanged and checks nothing.
     */
    public void setVeiculoCilindrada(final String veiculoCilindrada) {
        this.veiculoCilindrada = veiculoCilindrada;
    }
}
