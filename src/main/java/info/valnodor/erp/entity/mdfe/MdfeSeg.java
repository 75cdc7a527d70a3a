/*
 * Insurance record for a manifest, kept as a standalone cached table row whose fields carry
 * display labels through @Resolvable colName. Equality rests on the database-generated id alone.
 */
package info.valnodor.erp.entity.mdfe;

import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.enums.MdfeTipoRespSegEnum;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * NONSTRICT_READ_WRITE lets the second-level cache serve an entry that is briefly stale after a
 * concurrent update.
 */
@Getter
@Setter
@Entity
@Table(name = "mdfe_seguradora")
@Cache(usage = CacheConcurrencyStrategy.NONSTRICT_READ_WRITE)
@Cacheable
public class MdfeSeg {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Resolvable(colName = "Tipo Responsável")
    @Enumerated(EnumType.STRING)
    @Column(name = "seg_resp_seg")
    private MdfeTipoRespSegEnum respSeg;

    @Resolvable(colName = "Responsável")
    @Column(name = "seg_cpf_cnpj")
    private String cpfCnpj;

    @Resolvable(colName = "Seguradora")
    @Column(name = "seg_info_xseg")
    private String infxSeg;

    @Resolvable(colName = "CNPJ")
    @Column(name = "seg_info_cnpj")
    private String infCnpj;

    @Resolvable(colName = "Apólice")
    @Column(name = "seg_numero_apolice")
    private String apolice;

    @Resolvable(colName = "Averbação")
    @Column(name = "seg_numero_aver")
    private String aver;

    /**
     * Final, so subclasses cannot change the identity rule. Only id is compared, so two rows with
     * equal field values but different ids are unequal. An instance whose id is still null, before
     * insert, throws NullPointerException here and in hashCode.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MdfeSeg)) return false;

        MdfeSeg mdfeSeg = (MdfeSeg) o;
        return id.equals(mdfeSeg.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
