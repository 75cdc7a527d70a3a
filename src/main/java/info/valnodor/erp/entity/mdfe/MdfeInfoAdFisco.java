/*
 * Embeddable holder for one free-text field, stored in the info_inf_ad_fisco column of the
 * embedding entity's table.
 */
package info.valnodor.erp.entity.mdfe;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class MdfeInfoAdFisco {

    @Column(name = "info_inf_ad_fisco")
    private String adFisco;
}
