/*
 * Carries one int under the exact JSON key IDCobranca. Lombok adds a builder and both
 * constructors, while the accessors are hand-written.
 */
package info.valnodor.erp.dto.poscontrole;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetStatusPaymentRequest {
    @JsonProperty("IDCobranca")
    private int IDCobranca;

    /**
     * Returns 0 when the value was never set.
     */
    public int getIDCobranca() {
        return IDCobranca;
    }

    @JsonProperty("IDCobranca")
    public void setIDCobranca(int IDCobranca) {
        this.IDCobranca = IDCobranca;
    }

}
