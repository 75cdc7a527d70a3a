package info.valnodor.erp.service.ativacao.cnpja;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * Legal nature of the company (natureza jurídica) as the code/text pair of the CNPJ lookup.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class NaturezaJuridicaDTO {

    @JsonProperty("id")
    private Integer codigo;

    @JsonProperty("text")
    private String descricao;
}
