/*
 * Holds one tax-situation record as a mutable bean: company, description, several BigDecimal
 * rates, the csosn, cst and origem codes, and the user and dates of registration and update.
 * Getters and setters only store and return fields. The extra behaviour is in empty(), which
 * builds a placeholder entry, and in toString(), which picks between a long and a short display
 * form.
 */
package info.valnodor.erp.entity;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class SitTrib {
	
	/**
	 * Returns a new instance on each call with id 0 and the description "<selecione>". Every other
	 * field stays at its default: null references and permiteCredICMSSN false. Because csosn and
	 * cst are null, toString() on this placeholder yields just "<selecione>".
	 */
	public static SitTrib empty() {
        final SitTrib sitTrib = new SitTrib();
        sitTrib.setId(0l);
        sitTrib.setDescricao("<selecione>");
        return sitTrib;
    }
    
    @Override
	public String toString() {
    	// The long form is used only when csosn and cst are both non-blank, meaning not null, not
    	// empty and not whitespace only. For example, id 5, csosn "102", cst "00" and descricao
    	// "Normal" give "5 - (102/00) Normal". If either code is blank, only descricao is
    	// returned, and that may be null.
    	if(StringUtils.isNotBlank(csosn) && StringUtils.isNotBlank(cst)) {
    		return id+" - (" + csosn + "/" + cst + ") " + descricao;
    	}
		return this.descricao;
	}

	private Long id;
    private Empresa empresa;
    private String descricao;
    private BigDecimal aliqICMS;
    private BigDecimal aliqReducao;
    private BigDecimal aliqReducaoSt;
    private BigDecimal aliqMVA;
    private BigDecimal aliqST;
    private BigDecimal aliqICMSSN;
    private BigDecimal aliqDiferimento;
    /**
     * Primitive flag, so it reads false until it is set, unlike the nullable rate fields above.
     */
    private boolean permiteCredICMSSN;
    private String csosn;
    private String cst;
    private String origem;
    private String observacao;
    private Usuario usuario;
    private Date dtCadastro;
    private Date dtAtualizacao;
	public Long getId() {
		return id;
	}
	public Empresa getEmpresa() {
		return empresa;
	}
	public String getDescricao() {
		return descricao;
	}
	public BigDecimal getAliqICMS() {
		return aliqICMS;
	}
	public BigDecimal getAliqReducao() {
		return aliqReducao;
	}
	public BigDecimal getAliqReducaoSt() {
		return aliqReducaoSt;
	}
	
	public BigDecimal getAliqMVA() {
		return aliqMVA;
	}
	
	public BigDecimal getAliqST() {
		return aliqST;
	}
	public BigDecimal getAliqICMSSN() {
		return aliqICMSSN;
	}
	
	public BigDecimal getAliqDiferimento() {
		return aliqDiferimento;
	}
	public boolean isPermiteCredICMSSN() {
		return permiteCredICMSSN;
	}
	public String getCsosn() {
		return csosn;
	}
	public String getCst() {
		return cst;
	}
	public String getOrigem() {
		return origem;
	}
	public String getObservacao() {
		return observacao;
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
	public void setId(final Long id) {
		this.id = id;
	}
	public void setEmpresa(final Empresa empresa) {
		this.empresa = empresa;
	}
	public void setDescricao(final String descricao) {
		this.descricao = descricao;
	}
	public void setAliqICMS(final BigDecimal aliqICMS) {
		this.aliqICMS = aliqICMS;
	}
	public void setAliqReducao(final BigDecimal aliqReducao) {
		this.aliqReducao = aliqReducao;
	}
	public void setAliqReducaoSt(final BigDecimal aliqReducaoSt) {
		this.aliqReducaoSt = aliqReducaoSt;
	}
	public void setAliqMVA(final BigDecimal aliqMVA) {
		this.aliqMVA = aliqMVA;
	}
	public void setAliqST(final BigDecimal aliqST) {
		this.aliqST = aliqST;
	}
	public void setAliqICMSSN(final BigDecimal aliqICMSSN) {
		this.aliqICMSSN = aliqICMSSN;
	}
	public void setAliqDiferimento(final BigDecimal aliqDiferimento) {
		this.aliqDiferimento = aliqDiferimento;
	}
	public void setPermiteCredICMSSN(final boolean permiteCredICMSSN) {
		this.permiteCredICMSSN = permiteCredICMSSN;
	}
	public void setCsosn(final String csosn) {
		this.csosn = csosn;
	}
	public void setCst(final String cst) {
		this.cst = cst;
	}
	public void setOrigem(final String origem) {
		this.origem = origem;
	}
	public void setObservacao(final String observacao) {
		this.observacao = observacao;
	}
	public void setUsuario(final Usuario usuario) {
		this.usuario = usuario;
	}
	public void setDtCadastro(final Date dtCadastro) {
		this.dtCadastro = dtCadastro;
	}
	public void setDtAtualizacao(final Date dtAtualizacao) {
		this.dtAtualizacao = dtAtualizacao;
	}
    
   
    
}
