/*
 * Embeddable holding the result of an MDF-e closure event, stored in columns prefixed
 * "mdfe_evento_encerramento_". It records the sequence number, protocol, status, reason and
 * registration time, along with the closing municipality code and name. The two popular overloads
 * take either a bare event return or a processed event that wraps it, and both copy the same five
 * fields from infEvento. The compiler picks the overload from the argument's static type.
 */
package info.valnodor.erp.entity.mdfe;

import br.com.swconsultoria.mdfe.schema_300.evEncMDFe.TProcEvento;
import br.com.swconsultoria.mdfe.schema_300.evEncMDFe.TRetEvento;

import java.util.Optional;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.Getter;
import lombok.Setter;

@Embeddable
@Getter
@Setter
public class MdfeEventoEncerramento {

    /**
     * Neither popular overload sets the closing municipality code or its name below, so callers
     * must fill both through setters.
     */
    @Column(name = "mdfe_evento_encerramento_codigo_municipio")
    private String codigoCidadeEncerramento;

    @Column(name = "mdfe_evento_encerramento_municipio")
    private String municipioEncerramento;

    @Column(name = "mdfe_evento_encerramento_numero")
    private String numero;

    @Column(name = "mdfe_evento_encerramento_protocolo")
    private String protocolo;

    @Column(name = "mdfe_evento_encerramento_status")
    private String status;

    @Column(name = "mdfe_evento_encerramento_motivo")
    private String motivo;

    @Column(name = "mdfe_evento_encerramento_data_hora_recebimento")
    private String dataHoraRecebimento;


    public void popular(TRetEvento retorno) {
        this.numero = retorno.getInfEvento().getNSeqEvento();
        this.status = retorno.getInfEvento().getCStat();
        this.motivo = retorno.getInfEvento().getXMotivo();

        // A missing nProt leaves the previous protocol in place, while status and reason are
        // always overwritten. A rejected retry therefore keeps the earlier protocol next to the
        // new status.
        if (Optional.ofNullable(retorno.getInfEvento().getNProt()).isPresent()) {
            this.protocolo = retorno.getInfEvento().getNProt();
        }

        this.dataHoraRecebimento = retorno.getInfEvento().getDhRegEvento();

    }

    /**
     * The processed-event form reads through getRetEventoMDFe(), so a null wrapped return throws
     * NullPointerException before any field is updated.
     */
    public void popular(TProcEvento retorno) {

        this.numero = retorno.getRetEventoMDFe().getInfEvento().getNSeqEvento();
        this.status = retorno.getRetEventoMDFe().getInfEvento().getCStat();
        this.motivo = retorno.getRetEventoMDFe().getInfEvento().getXMotivo();

        if (Optional.ofNullable(retorno.getRetEventoMDFe().getInfEvento().getNProt()).isPresent()) {
            this.protocolo = retorno.getRetEventoMDFe().getInfEvento().getNProt();
        }

        this.dataHoraRecebimento = retorno.getRetEventoMDFe().getInfEvento().getDhRegEvento();

    }

}
