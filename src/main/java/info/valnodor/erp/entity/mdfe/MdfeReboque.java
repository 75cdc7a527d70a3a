/*
 * Persistent trailer record in table mdfe_reboque, with a database-generated id and second-level
 * caching under the non-strict read-write strategy. Every descriptive field, tara and both
 * capacity fields included, is a String, and this class does no numeric parsing or validation of
 * them. Equality and hashing depend only on id, and equals is final so subclasses keep that rule.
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
@Table(name = "mdfe_reboque")
@Cache(usage = CacheConcurrencyStrategy.NONSTRICT_READ_WRITE)
@Cacheable
@Getter
@Setter
@ToString
public class MdfeReboque implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "placa")
    private String placa;

    @Column(name = "renavan")
    private String renavan;

    @Column(name = "tara")
    private String tara;

    @Column(name = "cap_kg")
    private String cap_kg;

    @Column(name = "cap_m3")
    private String cap_m3;

    @Column(name = "tipo_car")
    private String tipo_car;

    @Column(name = "uf")
    private String uf;

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // Using instanceof rather than getClass lets Hibernate proxy subclasses match real
        // instances that share the same id.
        if (!(o instanceof MdfeReboque)) return false;
        MdfeReboque that = (MdfeReboque) o;
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
