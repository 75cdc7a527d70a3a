/*
 * Jackson fills this Lombok data class from a JSON object, skipping unknown keys and keeping the
 * "since" date as unparsed text.
 */
package info.valnodor.erp.service.ativacao.cnpja;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class SimplesDTO {
    /**
     * A missing key leaves this false.
     */
    private boolean optant;
    @JsonProperty("since")
    private String dataDeInclusao;
}
