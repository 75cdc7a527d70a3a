package info.valnodor.erp.service.ativacao.cnpja;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * Role of a partner in the company (qualificação do sócio) as the code/text pair of the CNPJ lookup.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class QualificacaoDTO {

    @JsonProperty("id")
    private Integer codigo;

    @JsonProperty("text")
    private String descricao;
}
