/*
 * Maps one state registration from JSON: number, state, enabled flag, status date and nested
 * status and type objects.
 */
package info.valnodor.erp.service.ativacao.cnpja;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class InscricaoEstadualDTO {

    @JsonProperty("number")
    private String numero;
    @JsonProperty("state")
    private String estado;
    /**
     * Primitive boolean, so a missing "enabled" key reads as false.
     */
    @JsonProperty("enabled")
    private boolean ativa;
    /**
     * Kept as raw text; no date parsing happens here.
     */
    @JsonProperty("statusDate")
    private String statusDate;
    @JsonProperty("status")
    private SituacaoCadastralInscricaoDTO situacaoCadastral;
    @JsonProperty("type")
    private TipoInscricaoDTO tipo;

}
