/*
 * Wraps an activation reply as a status string, a message and a nested AtivacaoResponseData
 * payload, built by either constructor and read through Lombok getters.
 */
package info.valnodor.erp.service.ativacao.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AtivacaoResponse {
    private String status;    
    
    private String message;
    
    private AtivacaoResponseData data;
    

    public AtivacaoResponse(String status, String message, AtivacaoResponseData data) {
        this.status = status;
        this.message = message;
        this.data = data;
    }

    /**
     * All three fields stay null until the setters fill them.
     */
    public AtivacaoResponse() {

    }    
}
