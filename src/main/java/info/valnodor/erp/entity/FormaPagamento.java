/*
 * Carries the settings of one payment form in a mutable holder: display order, due-day and
 * interval numbers, an installment count, connection flags, an optional bank and audit data. The
 * id field is annotated for the Towel table library so it can be shown under a titled column with
 * a custom formatter. The bank reference is an Optional that its getter turns from null into empty
 * on first read. empty() builds a placeholder entry with id 0, and toString gives the upper-cased
 * name, so nome must be set before an instance is displayed.
 */
package info.valnodor.erp.entity;

import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.entity.formatter.CodigoIdFormatter;
import info.valnodor.erp.enums.TipoPagamentoValnodorPayEnum;

import java.util.Date;
import java.util.Optional;

public class FormaPagamento {
    
    @Resolvable(colName = "Código", formatter = CodigoIdFormatter.class)
    private Long id;
    private Empresa empresa;
    private String nome, tpLanc, tpPag;
    /**
     * These int settings default to 0 and are stored without any range check.
     */
    private int ordemExibicao;
    private int intervalo;
    private int diaVencimento;
    private int smartPosParcelas;
    private boolean forcaDiaUtil;
    private boolean dadosManualPos;
    private boolean utilizarConexaoTef;
    private boolean utilizarConexaoPosControle;
    private boolean utilizarConexaoValnodorPay;
    private boolean delivery;
    private String cnpjAdquirente;
    private TipoPagamentoValnodorPayEnum tipoPagamentoValnodorPay;
    /**
     * May hold null when set that way or passed so to the constructor, which getBanco converts to
     * an empty Optional; no code here keeps it in step with idBanco.
     */
    private Optional<Banco> banco;
    private Long idBanco;
    private Usuario usuario;
    private Date dtCadastro, dtAtualizacao;

    /**
     * Lazily replaces a null field with Optional.empty() and stores it, so this getter never
     * returns null, and the first call on a fresh instance changes its state.
     */
    public Optional<Banco> getBanco() {

        if (banco == null)
            banco = Optional.empty();

        return this.banco;

    }

    /**
     * Only id and nome are set: id becomes 0 and nome the fixed label, so toString returns that
     * label unchanged; all other fields keep Java defaults (0, false, null).
     */
    public static FormaPagamento empty() {

        final FormaPagamento fp = new FormaPagamento();
        fp.setId(0L);
        fp.setNome("- SELECIONE -");
        return fp;
    }

    @Override
    public String toString() {
        // Upper-cases with the default locale and throws NullPointerException when nome is null,
        // as on an instance made with the no-argument constructor before setNome is called.
        return nome.toUpperCase();
    }
    
    public FormaPagamento() {
        
    }
    
    /**
     * Copies each argument as given, in field declaration order; many neighbouring int and boolean
     * parameters share a type, so swapping two of them still compiles, and a null banco is
     * accepted and only turned into empty later by getBanco.
     */
    public FormaPagamento(Long id, Empresa empresa, String nome, String tpLanc, String tpPag, int ordemExibicao, int intervalo, int diaVencimento, int smartPosParcelas, boolean forcaDiaUtil, boolean dadosManualPos, boolean utilizarConexaoTef, boolean utilizarConexaoPosControle, boolean utilizarConexaoValnodorPay, boolean delivery, String cnpjAdquirente, TipoPagamentoValnodorPayEnum tipoPagamentoValnodorPay, Optional<Banco> banco, Long idBanco, Usuario usuario, Date dtCadastro, Date dtAtualizacao) {
        this.id = id;
        this.empresa = empresa;
        this.nome = nome;
        this.tpLanc = tpLanc;
        this.tpPag = tpPag;
        this.ordemExibicao = ordemExibicao;
        this.intervalo = intervalo;
        this.diaVencimento = diaVencimento;
        this.smartPosParcelas = smartPosParcelas;
        this.forcaDiaUtil = forcaDiaUtil;
        this.dadosManualPos = dadosManualPos;
        this.utilizarConexaoTef = utilizarConexaoTef;
        this.utilizarConexaoPosControle = utilizarConexaoPosControle;
        this.utilizarConexaoValnodorPay = utilizarConexaoValnodorPay;
        this.delivery = delivery;
        this.cnpjAdquirente = cnpjAdquirente;
        this.tipoPagamentoValnodorPay = tipoPagamentoValnodorPay;
        this.banco = banco;
        this.idBanco = idBanco;
        this.usuario = usuario;
        this.dtCadastro = dtCadastro;
        this.dtAtualizacao = dtAtualizacao;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setTpLanc(String tpLanc) {
        this.tpLanc = tpLanc;
    }

    public void setTpPag(String tpPag) {
        this.tpPag = tpPag;
    }

    public void setOrdemExibicao(int ordemExibicao) {
        this.ordemExibicao = ordemExibicao;
    }

    public void setIntervalo(int intervalo) {
        this.intervalo = intervalo;
    }

    public void setDiaVencimento(int diaVencimento) {
        this.diaVencimento = diaVencimento;
    }

    public void setSmartPosParcelas(int smartPosParcelas) {
        this.smartPosParcelas = smartPosParcelas;
    }

    public void setForcaDiaUtil(boolean forcaDiaUtil) {
        this.forcaDiaUtil = forcaDiaUtil;
    }

    public void setDadosManualPos(boolean dadosManualPos) {
        this.dadosManualPos = dadosManualPos;
    }

    public void setUtilizarConexaoTef(boolean utilizarConexaoTef) {
        this.utilizarConexaoTef = utilizarConexaoTef;
    }

    public void setUtilizarConexaoPosControle(boolean utilizarConexaoPosControle) {
        this.utilizarConexaoPosControle = utilizarConexaoPosControle;
    }

    public void setUtilizarConexaoValnodorPay(boolean utilizarConexaoValnodorPay) {
        this.utilizarConexaoValnodorPay = utilizarConexaoValnodorPay;
    }

    public void setDelivery(boolean delivery) {
        this.delivery = delivery;
    }

    public void setCnpjAdquirente(String cnpjAdquirente) {
        this.cnpjAdquirente = cnpjAdquirente;
    }

    public void setTipoPagamentoValnodorPay(TipoPagamentoValnodorPayEnum tipoPagamentoValnodorPay) {
        this.tipoPagamentoValnodorPay = tipoPagamentoValnodorPay;
    }

    /**
     * Accepts null; the next getBanco call replaces it with an empty Optional.
     */
    public void setBanco(Optional<Banco> banco) {
        this.banco = banco;
    }

    public void setIdBanco(Long idBanco) {
        this.idBanco = idBanco;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public void setDtCadastro(Date dtCadastro) {
        this.dtCadastro = dtCadastro;
    }

    public void setDtAtualizacao(Date dtAtualizacao) {
        this.dtAtualizacao = dtAtualizacao;
    }

    public Long getId() {
        return id;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public String getNome() {
        return nome;
    }

    public String getTpLanc() {
        return tpLanc;
    }

    public String getTpPag() {
        return tpPag;
    }

    public int getOrdemExibicao() {
        return ordemExibicao;
    }

    public int getIntervalo() {
        return intervalo;
    }

    public int getDiaVencimento() {
        return diaVencimento;
    }

    public int getSmartPosParcelas() {
        return smartPosParcelas;
    }

    public boolean isForcaDiaUtil() {
        return forcaDiaUtil;
    }

    public boolean isDadosManualPos() {
        return dadosManualPos;
    }

    public boolean isUtilizarConexaoTef() {
        return utilizarConexaoTef;
    }

    public boolean isUtilizarConexaoPosControle() {
        return utilizarConexaoPosControle;
    }

    public boolean isUtilizarConexaoValnodorPay() {
        return utilizarConexaoValnodorPay;
    }

    public boolean isDelivery() {
        return delivery;
    }

    public String getCnpjAdquirente() {
        return cnpjAdquirente;
    }

    public TipoPagamentoValnodorPayEnum getTipoPagamentoValnodorPay() {
        return tipoPagamentoValnodorPay;
    }


    public Long getIdBanco() {
        return idBanco;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public Date getDtCadastro() {
        return dtCadastro;
    }

    public Date getDtAtualizacao() {
        return dtAtualizacao;
    }
}
