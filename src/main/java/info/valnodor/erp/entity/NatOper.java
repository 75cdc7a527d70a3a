/*
 * Holds one natOper record: a company, a description, two cfop values, behaviour flags, cst codes
 * with their aliq values for IPI, PIS and COFINS, a funrural aliq, an optional sitTrib and audit
 * data. Two getters fill in missing values, getAliqFunrural by storing zero and getSitTrib by
 * returning empty without storing. empty() makes a placeholder with id 0, and toString shows the
 * id, both cfop values and the description when the id is set and non-zero, but only the
 * description otherwise.
 */
package info.valnodor.erp.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Optional;

public class NatOper {
    
    private Long id;
    private Empresa empresa;
    private String descricao;
    private String cfopDentro;
    private String cfopFora;
    private boolean devolucao;
    private boolean retorno;
    private boolean consignado;
    private boolean estorno;
    private boolean naoSomarTotal;
    private String cstIPI;
    private BigDecimal aliqIPI;
    private String cstPIS;
    private BigDecimal aliqPIS;
    private String cstCOFINS;
    private BigDecimal aliqCOFINS;
    private BigDecimal aliqFunrural;
    private String codEnq;
    /**
     * Held as an int, unlike the String cst fields, so a value written with leading zeros loses
     * them, and an unset value reads as 0.
     */
    private int cstICMS;
    private boolean ignoraNaturezaProduto;
    private boolean naoMovimentaEstoque;
    private boolean naoCalculaIPI;
    private Usuario usuario;
    /**
     * May be null; getSitTrib hides that from callers.
     */
    private Optional<SitTrib> sitTrib;
    private Date dtCadastro, dtAtualizacao;
    
    /**
     * Sets only id to 0 and descricao to the fixed label; because id is 0, toString returns just
     * that label.
     */
    public static NatOper empty() {
        
        NatOper natOper = new NatOper();
        natOper.setId(0L);
        natOper.setDescricao("<selecione>");
        return natOper;
        
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getCfopDentro() {
        return cfopDentro;
    }

    public void setCfopDentro(String cfopDentro) {
        this.cfopDentro = cfopDentro;
    }

    public String getCfopFora() {
        return cfopFora;
    }

    public void setCfopFora(String cfopFora) {
        this.cfopFora = cfopFora;
    }

    public boolean isDevolucao() {
        return devolucao;
    }

    public void setDevolucao(boolean devolucao) {
        this.devolucao = devolucao;
    }

    public boolean isRetorno() {
        return retorno;
    }

    public void setRetorno(boolean retorno) {
        this.retorno = retorno;
    }

    public boolean isConsignado() {
        return consignado;
    }

    public void setConsignado(boolean consignado) {
        this.consignado = consignado;
    }

    public boolean isEstorno() {
        return estorno;
    }

    public void setEstorno(boolean estorno) {
        this.estorno = estorno;
    }


    public String getCstIPI() {
        return cstIPI;
    }

    public void setCstIPI(String cstIPI) {
        this.cstIPI = cstIPI;
    }

    public BigDecimal getAliqIPI() {
        return aliqIPI;
    }

    public void setAliqIPI(BigDecimal aliqIPI) {
        this.aliqIPI = aliqIPI;
    }

    public String getCstPIS() {
        return cstPIS;
    }

    public void setCstPIS(String cstPIS) {
        this.cstPIS = cstPIS;
    }

    public BigDecimal getAliqPIS() {
        return aliqPIS;
    }

    public void setAliqPIS(BigDecimal aliqPIS) {
        this.aliqPIS = aliqPIS;
    }

    public String getCstCOFINS() {
        return cstCOFINS;
    }

    public void setCstCOFINS(String cstCOFINS) {
        this.cstCOFINS = cstCOFINS;
    }

    public BigDecimal getAliqCOFINS() {
        return aliqCOFINS;
    }

    public void setAliqCOFINS(BigDecimal aliqCOFINS) {
        this.aliqCOFINS = aliqCOFINS;
    }

    /**
     * Replaces a null value with BigDecimal.ZERO and stores it, so this getter never returns null
     * and the first call on an unset instance changes its state; the aliqIPI, aliqPIS and
     * aliqCOFINS getters have no such fallback and may return null.
     */
    public BigDecimal getAliqFunrural() {

        if (aliqFunrural == null) {
            aliqFunrural = BigDecimal.ZERO;
        }

        return aliqFunrural;
    }

    public void setAliqFunrural(BigDecimal aliqFunrural) {
        this.aliqFunrural = aliqFunrural;
    }

    public String getCodEnq() {
        return codEnq;
    }

    public void setCodEnq(String codEnq) {
        this.codEnq = codEnq;
    }

    public int getCstICMS() {
        return cstICMS;
    }

    public void setCstICMS(int cstICMS) {
        this.cstICMS = cstICMS;
    }

    public boolean isIgnoraNaturezaProduto() {
        return ignoraNaturezaProduto;
    }

    public void setIgnoraNaturezaProduto(boolean ignoraNaturezaProduto) {
        this.ignoraNaturezaProduto = ignoraNaturezaProduto;
    }

    public boolean isNaoMovimentaEstoque() {
        return naoMovimentaEstoque;
    }

    public void setNaoMovimentaEstoque(boolean naoMovimentaEstoque) {
        this.naoMovimentaEstoque = naoMovimentaEstoque;
    }

    public boolean isNaoCalculaIPI() {
        return naoCalculaIPI;
    }

    public void setNaoCalculaIPI(boolean naoCalculaIPI) {
        this.naoCalculaIPI = naoCalculaIPI;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    /**
     * Returns Optional.empty() for a null field without storing it, so the field stays null while
     * callers never get null back.
     */
    public Optional<SitTrib> getSitTrib() {

        if (sitTrib == null) {
            return Optional.empty();
        }

        return sitTrib;
    }

    public void setSitTrib(Optional<SitTrib> sitTrib) {
        this.sitTrib = sitTrib;
    }

    public Date getDtCadastro() {
        return dtCadastro;
    }

    public void setDtCadastro(Date dtCadastro) {
        this.dtCadastro = dtCadastro;
    }

    public Date getDtAtualizacao() {
        return dtAtualizacao;
    }

    public void setDtAtualizacao(Date dtAtualizacao) {
        this.dtAtualizacao = dtAtualizacao;
    }

    public boolean isNaoSomarTotal() {
        return naoSomarTotal;
    }

    public void setNaoSomarTotal(boolean naoSomarTotal) {
        this.naoSomarTotal = naoSomarTotal;
    }

    @Override
    public String toString() {

        // The null check runs first so that comparing id with 0L, which unboxes the Long, cannot
        // throw; a null or zero id falls to the description-only branch.
        if (id != null && id != 0L) {
            // Example: id 7, cfopDentro "1234", cfopFora "5678" and descricao "ABC" give "7 -
            // (1234/5678) ABC"; a null cfop prints as the text null.
            return id.toString() + " - (" + cfopDentro + "/" + cfopFora + ")" + " " + descricao;
        } else {
            // Returns descricao as is, which is null when it was never set.
            return descricao;
        }
        
    }
    
}
