/*
 * Stores a municipioCarregamento code, description and two-character UF in table
 * mdfe_cidade_carregamento, cached by Hibernate with non-strict read-write concurrency. Equality
 * and hashing use these three values and ignore the generated id, so two rows with the same values
 * collapse into one entry in a set.
 */
package info.valnodor.erp.entity.mdfe;

import com.towel.el.annotation.Resolvable;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Data
@Entity
@Table(name = "mdfe_cidade_carregamento")
@Cache(usage = CacheConcurrencyStrategy.NONSTRICT_READ_WRITE)
@Cacheable
public class MdfeCidadeCarregamento implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Each colName gives the heading under which the towel library's table models show the field.
     */
    @Column(name = "municipio_carregamento_codigo")
    @Resolvable(colName = "Código")
    private String municipioCarregamentoCodigo;

    @Column(name = "municipio_carregamento_descricao")
    @Resolvable(colName = "Descrição")
    private String municipioCarregamentoDescricao;

    @Column(name = "municipio_carregamento_uf", length = 2)
    @Resolvable(colName = "UF")
    private String municipioCarregamentoUf;


    @Override
    public final boolean equals(Object o) {
        // Two rows with equal code, description and UF match even if their ids differ, and a null
        // field matches only another null field.
        if (!(o instanceof MdfeCidadeCarregamento that)) return false;
        return Objects.equals(municipioCarregamentoCodigo, that.municipioCarregamentoCodigo)
                && Objects.equals(municipioCarregamentoDescricao, that.municipioCarregamentoDescricao)
                && Objects.equals(municipioCarregamentoUf, that.municipioCarregamentoUf);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, combined with multiplier 31, and a null field adds
        // 0. Changing a field while the object is inside a HashSet changes its hash, and lookups
        // then miss it.
        int result = Objects.hashCode(municipioCarregamentoCodigo);
        result = 31 * result + Objects.hashCode(municipioCarregamentoDescricao);
        result = 31 * result + Objects.hashCode(municipioCarregamentoUf);
        return result;
    }

}
