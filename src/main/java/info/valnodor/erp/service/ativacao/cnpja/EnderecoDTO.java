/*
 * Maps an address from JSON, with Jackson using the no-argument constructor and setters, while the
 * builder and all-argument constructor serve code that builds addresses directly.
 */
package info.valnodor.erp.service.ativacao.cnpja;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@JsonIgnoreProperties(ignoreUnknown = true)
public class EnderecoDTO {

    /**
     * Numeric code read from "municipality", kept apart from the city name in "city".
     */
    @JsonProperty("municipality")
    private Long codigoIbge;
    @JsonProperty("street")
    private String logradouro;
    @JsonProperty("number")
    private String numero;
    @JsonProperty("district")
    private String bairro;
    @JsonProperty("city")
    private String municipio;
    @JsonProperty("state")
    private String estado;
    @JsonProperty("details")
    private String complemento;
    /**
     * Postal code is kept as text, so its formatting and any leading zeros stay as received.
     */
    @JsonProperty("zip")
    private String cep;
    /**
     * Boxed Double, so a missing coordinate stays null instead of becoming zero.
     */
    @JsonProperty("latitude")
    private Double latitude;
    @JsonProperty("longitude")
    private Double longitude;

}
