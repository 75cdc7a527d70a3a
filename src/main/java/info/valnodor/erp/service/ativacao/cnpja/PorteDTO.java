package info.valnodor.erp.service.ativacao.cnpja;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * Company size (porte) of the CNPJ lookup: code, acronym (ME, EPP...) and text.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PorteDTO {

    @JsonProperty("id")
    private Integer codigo;

    @JsonProperty("acronym")
    private String sigla;

    @JsonProperty("text")
    private String descricao;
}
