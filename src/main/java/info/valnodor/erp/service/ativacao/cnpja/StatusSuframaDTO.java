package info.valnodor.erp.service.ativacao.cnpja;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * SUFRAMA registration status as the code/text pair of the CNPJ lookup.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatusSuframaDTO {

    @JsonProperty("id")
    private Integer codigo;

    @JsonProperty("text")
    private String descricao;
}
