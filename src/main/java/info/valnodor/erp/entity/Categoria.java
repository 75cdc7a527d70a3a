/*
 * Maps the categorias table to a category that belongs to one company, keyed by the pair of its
 * own id and the company id. The company relation shares the idEmpresa column but is read-only, so
 * only the plain idEmpresa field is written. equals and hashCode use the same two keys, and
 * toString returns only the name, which is what a list or combo box shows for an instance.
 */
package info.valnodor.erp.entity;

import info.valnodor.erp.dto.categoria.CategoriaListagemDTO;
import info.valnodor.erp.util.MapperUtil;
import info.valnodor.erp.view.FrmPrincipal;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "categorias")
@IdClass(CategoriaId.class)
public class Categoria {

    @Id
    private Long id;

    @Id
    @Column(name = "idEmpresa")
    private Long idEmpresa;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idEmpresa", referencedColumnName = "id", insertable = false, updatable = false)
    private Empresa empresa;

    private String nome;

    private LocalDateTime dtCadastro;
    private LocalDateTime dtAtualizacao;

    public CategoriaListagemDTO toListagemDTO() {
        // Conversion to the listing DTO is done by MapperUtil.
        return MapperUtil.converte(this, CategoriaListagemDTO.class);
    }

    /**
     * Builds an unsaved placeholder entry with id 0 and the name "<selecione>" for the company
     * currently open in the main window; it reads FrmPrincipal, so a current company must be set
     * before the call.
     */
    public static Categoria empty() {
        Categoria categoria = new Categoria();
        categoria.setId(0L);
        categoria.setIdEmpresa(FrmPrincipal.getEmpresaAtual().getId());
        categoria.setNome("<selecione>");
        return categoria;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Categoria)) {
            return false;
        }
        final Categoria categoria = (Categoria) o;
        // Both key fields must be non-null before equals or hashCode is called, since each is
        // dereferenced directly.
        return id.equals(categoria.id) && idEmpresa.equals(categoria.idEmpresa);
    }

    @Override
    public int hashCode() {
        // Combines the two keys; for example, id 2 and idEmpresa 1 give 31 * 2 + 1 = 63.
        int result = id.hashCode();
        result = 31 * result + idEmpresa.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return nome;
    }

    public Long getId() {
        return id;
    }

    public Long getIdEmpresa() {
        return idEmpresa;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public String getNome() {
        return nome;
    }

    public LocalDateTime getDtCadastro() {
        return dtCadastro;
    }

    public LocalDateTime getDtAtualizacao() {
        return dtAtualizacao;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setIdEmpresa(final Long idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public void setEmpresa(final Empresa empresa) {
        this.empresa = empresa;
    }

    public void setNome(final String nome) {
        this.nome = nome;
    }

    public void setDtCadastro(final LocalDateTime dtCadastro) {
        this.dtCadastro = dtCadastro;
    }

    public void setDtAtualizacao(final LocalDateTime dtAtualizacao) {
        this.dtAtualizacao = dtAtualizacao;
    }

}
