/*
 * Embedded value holding the authority's reply for a manifest, stored as five string columns in
 * the owning entity's table. Two fill methods copy fields from a parsed reply into the same
 * instance. A later call overwrites what an earlier one wrote, except for fields it leaves
 * untouched.
 */
package info.valnodor.erp.entity.mdfe;

import br.com.swconsultoria.mdfe.schema_300.mdfe.TRetMDFe;
import br.com.swconsultoria.mdfe.schema_300.retConsReciMDFe.TRetConsReciMDFe;

import java.util.Optional;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Embeddable
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class MdfeRecibo {
    @Column(name = "mdfe_recibo_numero")
    private String numero;

    @Column(name = "mdfe_recibo_protocolo")
    private String protocolo;

    @Column(name = "mdfe_recibo_status")
    private String status;

    @Column(name = "mdfe_recibo_motivo")
    private String motivo;

    @Column(name = "mdfe_recibo_data_hora_recebimento")
    private String dataHoraRecebimento;

    /**
     * Copies all five fields from the reply's protMDFe.infProt, so numero gets the infProt id here
     * rather than a receipt number. The chained getters expect protMDFe and infProt to be present;
     * if either is missing, the call throws NullPointerException.
     */
    public void fromTRetMDFe(TRetMDFe retorno) {
        numero = retorno.getProtMDFe().getInfProt().getId();
        protocolo = retorno.getProtMDFe().getInfProt().getNProt();
        status = retorno.getProtMDFe().getInfProt().getCStat();
        motivo = retorno.getProtMDFe().getInfProt().getXMotivo();
        dataHoraRecebimento = retorno.getProtMDFe().getInfProt().getDhRecbto();
    }

    /**
     * Fills from a receipt query: numero becomes the receipt number, and protocolo takes the
     * protocol number when the reply carries one, otherwise it keeps its previous value.
     */
    public void fromTRetConsReciMDFe(TRetConsReciMDFe retorno) {
        numero = retorno.getNRec();
        status = retorno.getCStat();
        motivo = retorno.getXMotivo();
        // When protMDFe is absent, dataHoraRecebimento also keeps its previous value, just as
        // protocolo does.
        if (Optional.ofNullable(retorno.getProtMDFe()).isPresent()) {
            dataHoraRecebimento = retorno.getProtMDFe().getInfProt().getDhRecbto();
            protocolo = retorno.getProtMDFe().getInfProt().getNProt();
        }
    }
}
