/*
 * Holds one tax incentive read from JSON as four plain text fields.
 */
package info.valnodor.erp.service.ativacao.cnpja;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * Unlike its sibling types, no ignoreUnknown setting here; extra keys depend on the mapper's
 * configuration.
 */
@Data
public class IncentiveDTO {

    @JsonProperty("basis")
    private String basis;
    @JsonProperty("benefit")
    private String benefit;
    @JsonProperty("purpose")
    private String purpose;
    @JsonProperty("tribute")
    private String tribute;

}
