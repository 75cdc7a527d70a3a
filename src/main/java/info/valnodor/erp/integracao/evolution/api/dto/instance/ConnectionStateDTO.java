/*
 * Maps the connection-state answer: one nested Instance holding the instance name and its state
 * text. Unknown JSON keys are skipped at both levels, and null fields are left out when the object
 * is written.
 */
package info.valnodor.erp.integracao.evolution.api.dto.instance;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * CONNECTION STATE DTO: answer of GET /instance/connectionState/{instance}, e.g.
 * {"instance":{"instanceName":"loja","state":"open"}}. state is "open", "connecting" or "close".
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class ConnectionStateDTO {

    /**
     * Null when the answer has no "instance" object.
     */
    private Instance instance;

    @JsonIgnoreProperties(ignoreUnknown = true)
    @NoArgsConstructor
    @AllArgsConstructor
    @Getter
    @Setter
    public static class Instance {
        private String instanceName;
        /**
         * Plain text, so any state value the API sends reads without error.
         */
        private String state;
    }
}
