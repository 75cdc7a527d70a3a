/*
 * Maps the logout answer: a status text, an error flag and a nested Response carrying the message.
 * Unknown keys are ignored on both classes.
 */
package info.valnodor.erp.integracao.evolution.api.dto.instance;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * LOGOUT INSTANCE DTO: answer of DELETE /instance/logout/{instance}, e.g.
 * {"status":"SUCCESS","error":false,"response":{"message":"Instance logged out"}}.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class LogouInstanceDTO {

    private String status;
    /**
     * Primitive boolean, so an answer without "error" reads as false.
     */
    private boolean error;
    /**
     * Null when the answer has no "response" object.
     */
    private Response response;

    @JsonIgnoreProperties(ignoreUnknown = true)
    @NoArgsConstructor
    @AllArgsConstructor
    @Getter
    @Setter
    public static class Response {
        private String message;
    }
}
