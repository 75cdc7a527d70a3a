/*
 * Carries one row of a collection report: a person's identity and contact data with their credit
 * figures, plus one receivable title with its installment, payment method, status, bank, dates,
 * amounts and remittance data. It is a plain bean with a no-argument constructor, one getter and
 * one setter per field, and a toString that prints every field. No getter supplies defaults or
 * computes anything. Reference fields stay null until set, and the int fields read 0.
 */
package info.valnodor.erp.dto.relatorio;

import java.math.BigDecimal;

public class FinanceiroCobranca {

    /**
     * Person block: the identifying and contact data of the person on this row.
     */
    private Long pessoaId;
    private String pessoaNome;
    private String pessoaCpfCnpj;
    private String pessoaTelefone1;
    private String pessoaTelefone2;
    private String pessoaEmail;
    /**
     * The credit limit, used and available amounts are three separate values. None is derived from
     * the others here, so they agree only if the caller fills them that way.
     */
    private BigDecimal pessoaVlrCredito;
    private BigDecimal pessoaVlrCreditoUtilizado;
    private BigDecimal pessoaVlrCreditoDisponivel;

    /**
     * Title block begins here. numero, parcela and remessaNumero are primitives, so an unset one
     * reads 0 rather than null and cannot be told apart from a real 0.
     */
    private int numero;
    private String serie;
    private int parcela;
    private Long idFormaPag;
    private String nomeFormaPag;
    private String situacao;
    private String bancoDescricao;
    /**
     * Dates are kept as strings, so this class does no parsing or date comparison; their format is
     * whatever the caller sets.
     */
    private String dataEmissao;
    private String dataVencimento;
    private String dataPagamento;
    /**
     * The title, total, paid and balance amounts are stored independently; vlrSaldo is not
     * computed from vlrTotal and vlrPago here.
     */
    private BigDecimal vlrTitulo;
    private BigDecimal vlrTotal;
    private BigDecimal vlrPago;
    private BigDecimal vlrSaldo;
    /**
     * remessaGerada is a String, not a boolean, so its possible values are whatever text the
     * caller writes.
     */
    private String remessaGerada;
    private int remessaNumero;

    /**
     * Creates an empty row; every reference field is null and every int is 0 until the setters
     * fill them.
     */
    public FinanceiroCobranca() {
    }

    /**
     * Getters return fields as stored, with no null defaults, unlike EstoqueMinimo and Inventario,
     * which replace null amounts with zero.
     */
    public Long getPessoaId() {
        return pessoaId;
    }

    public String getPessoaNome() {
        return pessoaNome;
    }

    public String getPessoaCpfCnpj() {
        return pessoaCpfCnpj;
    }

    public String getPessoaTelefone1() {
        return pessoaTelefone1;
    }

    public String getPessoaTelefone2() {
        return pessoaTelefone2;
    }

    public String getPessoaEmail() {
        return pessoaEmail;
    }

    public BigDecimal getPessoaVlrCredito() {
        return pessoaVlrCredito;
    }

    public BigDecimal getPessoaVlrCreditoUtilizado() {
        return pessoaVlrCreditoUtilizado;
    }

    public BigDecimal getPessoaVlrCreditoDisponivel() {
        return pessoaVlrCreditoDisponivel;
    }

    public int getNumero() {
        return numero;
    }

    public String getSerie() {
        return serie;
    }

    public int getParcela() {
        return parcela;
    }

    public Long getIdFormaPag() {
        return idFormaPag;
    }

    public String getNomeFormaPag() {
        return nomeFormaPag;
    }

    public String getSituacao() {
        return situacao;
    }

    public String getBancoDescricao() {
        return bancoDescricao;
    }

    public String getDataEmissao() {
        return dataEmissao;
    }

    public String getDataVencimento() {
        return dataVencimento;
    }

    public String getDataPagamento() {
        return dataPagamento;
    }

    public BigDecimal getVlrTitulo() {
        return vlrTitulo;
    }

    public BigDecimal getVlrTotal() {
        return vlrTotal;
    }

    public BigDecimal getVlrPago() {
        return vlrPago;
    }

    public BigDecimal getVlrSaldo() {
        return vlrSaldo;
    }

    public String getRemessaGerada() {
        return remessaGerada;
    }

    public int getRemessaNumero() {
        return remessaNumero;
    }

    /**
     * Setters store the value as given, without checks, so a null BigDecimal or String stays null.
     */
    public void setPessoaId(Long pessoaId) {
        this.pessoaId = pessoaId;
    }

    public void setPessoaNome(String pessoaNome) {
        this.pessoaNome = pessoaNome;
    }

    public void setPessoaCpfCnpj(String pessoaCpfCnpj) {
        this.pessoaCpfCnpj = pessoaCpfCnpj;
    }

    public void setPessoaTelefone1(String pessoaTelefone1) {
        this.pessoaTelefone1 = pessoaTelefone1;
    }

    public void setPessoaTelefone2(String pessoaTelefone2) {
        this.pessoaTelefone2 = pessoaTelefone2;
    }

    public void setPessoaEmail(String pessoaEmail) {
        this.pessoaEmail = pessoaEmail;
    }

    public void setPessoaVlrCredito(BigDecimal pessoaVlrCredito) {
        this.pessoaVlrCredito = pessoaVlrCredito;
    }

    public void setPessoaVlrCreditoUtilizado(BigDecimal pessoaVlrCreditoUtilizado) {
        this.pessoaVlrCreditoUtilizado = pessoaVlrCreditoUtilizado;
    }

    public void setPessoaVlrCreditoDisponivel(BigDecimal pessoaVlrCreditoDisponivel) {
        this.pessoaVlrCreditoDisponivel = pessoaVlrCreditoDisponivel;
    }

    public void setNumero(int numero) {
        this.numero = numero;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public void setParcela(int parcela) {
        this.parcela = parcela;
    }

    public void setIdFormaPag(Long idFormaPag) {
        this.idFormaPag = idFormaPag;
    }

    public void setNomeFormaPag(String nomeFormaPag) {
        this.nomeFormaPag = nomeFormaPag;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public void setBancoDescricao(String bancoDescricao) {
        this.bancoDescricao = bancoDescricao;
    }

    public void setDataEmissao(String dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    public void setDataVencimento(String dataVencimento) {
        this.dataVencimento = dataVencimento;
    }

    public void setDataPagamento(String dataPagamento) {
        this.dataPagamento = dataPagamento;
    }

    public void setVlrTitulo(BigDecimal vlrTitulo) {
        this.vlrTitulo = vlrTitulo;
    }

    public void setVlrTotal(BigDecimal vlrTotal) {
        this.vlrTotal = vlrTotal;
    }

    public void setVlrPago(BigDecimal vlrPago) {
        this.vlrPago = vlrPago;
    }

    public void setVlrSaldo(BigDecimal vlrSaldo) {
        this.vlrSaldo = vlrSaldo;
    }

    public void setRemessaGerada(String remessaGerada) {
        this.remessaGerada = remessaGerada;
    }

    public void setRemessaNumero(int remessaNumero) {
        this.remessaNumero = remessaNumero;
    }

    /**
     * Prints every field in declared order through the getters. A null reference appears as the
     * text null and an unset int as 0, so the output always lists all twenty-five fields.
     */
    @Override
    public String toString() {
        return "FinanceiroCobranca(pessoaId=" + this.getPessoaId() + ", pessoaNome=" + this.getPessoaNome() + ", pessoaCpfCnpj=" + this.getPessoaCpfCnpj() + ", pessoaTelefone1=" + this.getPessoaTelefone1() + ", pessoaTelefone2=" + this.getPessoaTelefone2() + ", pessoaEmail=" + this.getPessoaEmail() + ", pessoaVlrCredito=" + this.getPessoaVlrCredito() + ", pessoaVlrCreditoUtilizado=" + this.getPessoaVlrCreditoUtilizado() + ", pessoaVlrCreditoDisponivel=" + this.getPessoaVlrCreditoDisponivel() + ", numero=" + this.getNumero() + ", serie=" + this.getSerie() + ", parcela=" + this.getParcela() + ", idFormaPag=" + this.getIdFormaPag() + ", nomeFormaPag=" + this.getNomeFormaPag() + ", situacao=" + this.getSituacao() + ", bancoDescricao=" + this.getBancoDescricao() + ", dataEmissao=" + this.getDataEmissao() + ", dataVencimento=" + this.getDataVencimento() + ", dataPagamento=" + this.getDataPagamento() + ", vlrTitulo=" + this.getVlrTitulo() + ", vlrTotal=" + this.getVlrTotal() + ", vlrPago=" + this.getVlrPago() + ", vlrSaldo=" + this.getVlrSaldo() + ", remessaGerada=" + this.getRemessaGerada() + ", remessaNumero=" + this.getRemessaNumero() + ")";
    }

}
