/*
 * Embeddable holding the result of an MDF-e cancellation event: sequence number, protocol, status
 * code, reason and registration time. All of these are stored as strings in columns prefixed
 * "mdfe_evento_cancelamento_". One fill method reads a bare event return (TRetEvento). The other
 * reads a processed event (TProcEvento), which wraps that return in retEventoMDFe. Both copy the
 * same five fields from infEvento.
 */
package info.valnodor.erp.entity.mdfe;

import br.com.swconsultoria.mdfe.schema_300.evCancMDFe.TProcEvento;
import br.com.swconsultoria.mdfe.schema_300.evCancMDFe.TRetEvento;

import java.util.Optional;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.Getter;
import lombok.Setter;

@Embeddable
@Getter
@Setter
public class MdfeEventoCancelamento {

  @Column(name = "mdfe_evento_cancelamento_numero")
  private String numero;

  @Column(name = "mdfe_evento_cancelamento_protocolo")
  private String protocolo;

  @Column(name = "mdfe_evento_cancelamento_status")
  private String status;

  @Column(name = "mdfe_evento_cancelamento_motivo")
  private String motivo;

  @Column(name = "mdfe_evento_cancelamento_data_hora_recebimento")
  private String dataHoraRecebimento;

  public void fromTRetEvento(TRetEvento retorno) {
    this.numero = retorno.getInfEvento().getNSeqEvento();
    this.status = retorno.getInfEvento().getCStat();
    this.motivo = retorno.getInfEvento().getXMotivo();

    // The protocol is overwritten only when the return carries one, so a rejection without nProt
    // keeps any earlier protocol. The other fields are replaced even when null.
    if (Optional.ofNullable(retorno.getInfEvento().getNProt()).isPresent()) {
      this.protocolo = retorno.getInfEvento().getNProt();
    }

    this.dataHoraRecebimento = retorno.getInfEvento().getDhRegEvento();
  }

  /**
   * This method reaches the same infEvento through getRetEventoMDFe(). A processed event without
   * that element throws before any field is changed.
   */
  public void fromTProcEvento(TProcEvento retorno) {

    this.numero = retorno.getRetEventoMDFe().getInfEvento().getNSeqEvento();
    this.status = retorno.getRetEventoMDFe().getInfEvento().getCStat();
    this.motivo = retorno.getRetEventoMDFe().getInfEvento().getXMotivo();

    if (Optional.ofNullable(retorno.getRetEventoMDFe().getInfEvento().getNProt()).isPresent()) {
      this.protocolo = retorno.getRetEventoMDFe().getInfEvento().getNProt();
    }

    this.dataHoraRecebimento = retorno.getRetEventoMDFe().getInfEvento().getDhRegEvento();
  }

}
