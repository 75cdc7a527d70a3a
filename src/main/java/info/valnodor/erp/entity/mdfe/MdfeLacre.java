/*
 * Persistent seal entity in table mdfe_lacre, whose id the database generates on insert and which
 * is kept in the second-level cache under the non-strict read-write strategy. Equality and hashing
 * use only id, so two instances with the same id are equal whatever their lacre text.
 */
package info.valnodor.erp.entity.mdfe;

import java.io.Serializable;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@Table(name = "mdfe_lacre")
@Cache(usage = CacheConcurrencyStrategy.NONSTRICT_READ_WRITE)
@Cacheable
@Getter
@Setter
@ToString
public class MdfeLacre implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "lacre")
    private String lacre;

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // An instanceof test, not a class comparison, lets Hibernate proxy subclasses equal loaded
        // instances with the same id.
        if (!(o instanceof MdfeLacre)) return false;
        MdfeLacre mdfeLacre = (MdfeLacre) o;
        return id.equals(mdfeLacre.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
