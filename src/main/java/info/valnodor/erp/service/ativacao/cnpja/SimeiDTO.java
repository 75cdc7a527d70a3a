/*
 * Maps the SIMEI status from JSON: whether the company opts in and the inclusion date.
 */
package info.valnodor.erp.service.ativacao.cnpja;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SimeiDTO {

    /**
     * Primitive, so a missing key reads as false.
     */
    private boolean optant;
    @JsonProperty("since")
    private String dataDeInclusao;
}
