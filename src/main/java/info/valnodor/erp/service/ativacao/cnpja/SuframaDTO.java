/*
 * Jackson fills this Lombok data class from a JSON object, keeping dates as raw strings and
 * nesting a status object and a list of incentives.
 */
package info.valnodor.erp.service.ativacao.cnpja;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

@Data
public class SuframaDTO {
    @JsonProperty("number")
    private String number;
    @JsonProperty("since")
    private String since;
    /**
     * Being primitive, a missing approved key leaves false, which looks the same as an explicit
     * false.
     */
    @JsonProperty("approved")
    private boolean approved;
    @JsonProperty("approvalDate")
    private String approvalDate;
    @JsonProperty("status")
    private StatusSuframaDTO status;
    @JsonProperty("incentives")
    private List<IncentiveDTO> incentives;    
}
