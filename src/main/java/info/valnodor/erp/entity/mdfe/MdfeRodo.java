/*
 * Road-transport part of a manifest, embedded in its owner's table with both nested values
 * flattened into columns.
 */
package info.valnodor.erp.entity.mdfe;

import javax.persistence.Embeddable;
import javax.persistence.Embedded;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
@Embeddable
public class MdfeRodo {
    @Embedded
    private MdfeInfoAntt infoAntt;

    @Embedded
    private MdfeVeicTracao veicTracao;

    /**
     * Creates an empty value on first read, so callers can set nested fields without null checks.
     * Lombok does not generate a getter that already exists.
     */
    public MdfeInfoAntt getInfoAntt() {
        if (this.infoAntt == null) {
            this.infoAntt = new MdfeInfoAntt();
        }
        return infoAntt;
    }

    public MdfeVeicTracao getVeicTracao() {
        if (this.veicTracao == null) {
            this.veicTracao = new MdfeVeicTracao();
        }
        return veicTracao;
    }
}
