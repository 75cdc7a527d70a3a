/*
 * Holds one e-mail address of the CNPJ lookup answer, read from the JSON key "address".
 */
package info.valnodor.erp.service.ativacao.cnpja;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmailDTO {

    @JsonProperty("address")
    private String endereco;
}
