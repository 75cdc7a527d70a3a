/*
 * Jackson maps a phone entry's type, area and number keys onto these fields, all held as strings.
 */
package info.valnodor.erp.service.ativacao.cnpja;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class TelefoneDTO {
    @JsonProperty("type")
    private String tipo;
    @JsonProperty("area")
    private String ddd;
    @JsonProperty("number")
    private String numero;
}
