/*
 * Embeddable group of three text fields stored as rodo_info_antt_ columns of the owning entity,
 * with Lombok equality comparing all three values.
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
public class MdfeInfoAntt {

    @Column(name = "rodo_info_antt_rntrc")
    private String rntrc;

    @Column(name = "rodo_info_antt_inf_contratante_cnpj")
    private String contratanteCpfCnpj;

    @Column(name = "rodo_info_antt_inf_contratante_nome")
    private String contratanteNome;
}
