/*
 * Mutable JSON body with seven fields mapped to capitalised wire names, plus a nested Extras
 * object holding CPF and Nome. Lombok supplies getters, setters and toString.
 */
package info.valnodor.erp.dto.poscontrole;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@JsonIgnoreProperties
public class PaymentRequest {
    @JsonProperty("NumSerialPOS")
    private String NumSerialPOS;
    @JsonProperty("IDCobranca")
    private int IDCobranca;
    @JsonProperty("IDPagamento")
    private String IDPagamento;
    @JsonProperty("QTParcelas")
    private String QTParcelas;
    @JsonProperty("Extras")
    private Extras Extras;
    @JsonProperty("action")
    private String action;
    /**
     * As primitives, Amount and IDCobranca stay zero, not null, when absent from input.
     */
    @JsonProperty("Amount")
    private double Amount;

    /**
     * Null CPF or Nome are left out of serialised JSON.
     */
    @Getter
    @Setter
    @ToString
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Extras {
        @JsonProperty("CPF")
        private String CPF;
        @JsonProperty("Nome")
        private String Nome;
    }
}
