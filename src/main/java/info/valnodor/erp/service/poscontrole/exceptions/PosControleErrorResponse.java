package info.valnodor.erp.service.poscontrole.exceptions;

import com.owlike.genson.annotation.JsonProperty;

/**
 * Error body of the PosControle API, read with Genson by PosControleErrorDecoder. message is the
 * general text ("An error has occurred."), exceptionMessage the detail. The API may send the names
 * capitalised (ASP.NET style), so both spellings are accepted.
 */
public class PosControleErrorResponse {

    private String message;
    private String exceptionMessage;

    public String getMessage() {
        return message;
    }

    @JsonProperty(value = "message", aliases = {"Message"})
    public void setMessage(String message) {
        this.message = message;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    @JsonProperty(value = "exceptionMessage", aliases = {"ExceptionMessage"})
    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }
}
