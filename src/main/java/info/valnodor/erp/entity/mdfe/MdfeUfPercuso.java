/*
 * One state on a manifest's route, kept as its own cached row with a generated id. The builder and
 * both constructors let callers create instances with or without the id set.
 */
package info.valnodor.erp.entity.mdfe;

import info.valnodor.erp.enums.EstadosEnum;

import java.io.Serializable;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Getter
@Setter
@Entity
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Table(name = "mdfe_uf_percurso")
@Cache(usage = CacheConcurrencyStrategy.NONSTRICT_READ_WRITE)
@Cacheable
public class MdfeUfPercuso implements Serializable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Stored as the enum constant's name in a two-character column, so any constant persisted here
     * must have a name of at most two characters.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "uf_per", length = 2)
    private EstadosEnum ufPer;
}
