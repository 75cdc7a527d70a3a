package info.valnodor.erp.service.ativacao.cnpja;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * Kind of state registration (normal, substituto...) as the code/text pair of the CNPJ lookup.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class TipoInscricaoDTO {

    @JsonProperty("id")
    private Integer codigo;

    @JsonProperty("text")
    private String descricao;
}
