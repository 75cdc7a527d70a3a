/*
 * Listing row for categories: @Resolvable fields define table columns and their formatters,
 * empty() builds a placeholder, toCategoria copies the row into an entity, and toString gives the
 * display text.
 */
package info.valnodor.erp.dto.categoria;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.entity.Categoria;
import info.valnodor.erp.entity.formatter.LocalDateTimeFormatter;
import info.valnodor.erp.view.FrmPrincipal;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(name = "Categoria Listagem")
public class CategoriaListagemDTO {

    @Resolvable(colName = "Código")
    private Long id;

    private Long idEmpresa;

    @Resolvable(colName = "Nome")
    private String nome;

    @Resolvable(colName = "Data Cadastro",
            formatter = LocalDateTimeFormatter.class)
    private LocalDateTime dtCadastro;

    @Resolvable(colName = "Data Atualização",
            formatter = LocalDateTimeFormatter.class)
    private LocalDateTime dtAtualizacao;

    /**
     * Builds a "<selecione>" placeholder with id 0. It calls getId on
     * FrmPrincipal.getEmpresaAtual() directly, so a current company must already be set.
     */
    public static CategoriaListagemDTO empty() {
        CategoriaListagemDTO categoria = new CategoriaListagemDTO();
        categoria.setId(0L);
        categoria.setIdEmpresa(FrmPrincipal.getEmpresaAtual().getId());
        categoria.setNome("<selecione>");
        return categoria;
    }

    /**
     * Copies all five fields one to one into a new entity.
     */
    public Categoria toCategoria() {
        Categoria categoria = new Categoria();
        categoria.setId(this.id);
        categoria.setIdEmpresa(this.idEmpresa);
        categoria.setNome(this.nome);
        categoria.setDtCadastro(this.dtCadastro);
        categoria.setDtAtualizacao(this.dtAtualizacao);
        return categoria;
    }

    @Override
    public String toString() {
        // Whatever renders this object through toString shows the category name, or "<selecione>"
        // for the placeholder.
        return this.nome;
    }

}
