/*
 * Maps the cidades table to a city with its name, postal code, IBGE municipality code and state.
 * The @Resolvable column names label nome and uf with "Descrição" and "UF" in table models. The
 * two converter methods copy code, name and state into a new MDF-e loading or unloading city; they
 * copy only, so later changes to the Cidade do not reach objects built earlier.
 */
package info.valnodor.erp.entity;

import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.entity.mdfe.MdfeCidadeCarregamento;
import info.valnodor.erp.entity.mdfe.MdfeCidadeDescarregamento;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "cidades")
public class Cidade implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id", nullable = false)
    private Long id;

    @Resolvable(colName = "Descrição")
    private String nome;
    private String cep;
    private String codIbge;

    @Resolvable(colName = "UF")
    private String uf;

    @Column(name = "dtCadastro")
    private Date dtCadastro;

    @Column(name = "dtAtualizacao")
    private Date dtAtualizacao;

    @Override
    public String toString() {
        // Shows the city as name, a hyphen and state, for example "Name - UF"; a null name or
        // state prints as "null".
        return this.nome + " - " + this.uf;
    }

    public MdfeCidadeCarregamento toCidadeCarregamento() {
        // Each call builds a new loading object, so no MDF-e object is shared between callers.
        MdfeCidadeCarregamento cidadeCarregamento = new MdfeCidadeCarregamento();
        cidadeCarregamento.setMunicipioCarregamentoCodigo(this.codIbge);
        cidadeCarregamento.setMunicipioCarregamentoDescricao(this.nome);
        cidadeCarregamento.setMunicipioCarregamentoUf(this.uf);
        return cidadeCarregamento;
    }

    public MdfeCidadeDescarregamento toCidadeDescarregamento() {
        // Same mapping as toCidadeCarregamento, but into the unloading city's fields.
        MdfeCidadeDescarregamento cidadeDescarregamento = new MdfeCidadeDescarregamento();
        cidadeDescarregamento.setMunicipioDescarregamentoCodigo(codIbge);
        cidadeDescarregamento.setMunicipioDescarregamentoDescricao(nome);
        cidadeDescarregamento.setMunicipioDescarregamentoUf(uf);
        return cidadeDescarregamento;
    }

    public Long getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getCep() {
        return cep;
    }

    public String getCodIbge() {
        return codIbge;
    }

    public String getUf() {
        return uf;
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

    public void setNome(final String nome) {
        this.nome = nome;
    }

    public void setCep(final String cep) {
        this.cep = cep;
    }

    public void setCodIbge(final String codIbge) {
        this.codIbge = codIbge;
    }

    public void setUf(final String uf) {
        this.uf = uf;
    }

    public void setDtCadastro(final Date dtCadastro) {
        this.dtCadastro = dtCadastro;
    }

    public void setDtAtualizacao(final Date dtAtualizacao) {
        this.dtAtualizacao = dtAtualizacao;
    }
}
