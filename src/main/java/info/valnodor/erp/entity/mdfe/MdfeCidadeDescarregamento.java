/*
 * Stores a municipioDescarregamento code, description and two-character UF in table
 * mdfe_cidade_descarregamento, cached by Hibernate with non-strict read-write concurrency. Lombok
 * adds a builder next to the setters for building instances. Equality and hashing rest on the
 * three values and not on the generated id.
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

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * JPA needs the no-argument constructor. Once a constructor is declared, Lombok's Builder no
 * longer creates the all-arguments constructor it calls, so AllArgsConstructor supplies it.
 */
@Data
@Builder
@Entity
@NoArgsConstructor
@AllArgsConstructor
@Table(name = "mdfe_cidade_descarregamento")
@Cache(usage = CacheConcurrencyStrategy.NONSTRICT_READ_WRITE)
@Cacheable
public class MdfeCidadeDescarregamento implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "municipio_descarregamento_codigo")
    @Resolvable(colName = "Código")
    private String municipioDescarregamentoCodigo;

    @Column(name = "municipio_descarregamento_descricao")
    @Resolvable(colName = "Descrição")
    private String municipioDescarregamentoDescricao;

    @Column(name = "municipio_descarregamento_uf", length = 2)
    @Resolvable(colName = "UF")
    private String municipioDescarregamentoUf;


    @Override
    public final boolean equals(Object o) {
        // Because equals is final, subclasses cannot change this rule. Rows with equal code,
        // description and UF match whatever their ids.
        if (!(o instanceof MdfeCidadeDescarregamento that)) return false;
        return Objects.equals(municipioDescarregamentoCodigo, that.municipioDescarregamentoCodigo)
                && Objects.equals(municipioDescarregamentoDescricao, that.municipioDescarregamentoDescricao)
                && Objects.equals(municipioDescarregamentoUf, that.municipioDescarregamentoUf);

    }
    @Override
    public int hashCode() {
        // Worked example: code "1" with description and UF null gives 31 * 31 * "1".hashCode() =
        // 961 * 49 = 47089, because each null field adds 0.
        int result = Objects.hashCode(municipioDescarregamentoCodigo);
        result = 31 * result + Objects.hashCode(municipioDescarregamentoDescricao);
        result = 31 * result + Objects.hashCode(municipioDescarregamentoUf);
        return result;
    }

}
