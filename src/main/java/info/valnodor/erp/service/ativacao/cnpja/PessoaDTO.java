package info.valnodor.erp.service.ativacao.cnpja;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * Partner of the company in the CNPJ lookup (person or legal entity).
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class PessoaDTO {

    @JsonProperty("type")
    private String tipo;

    @JsonProperty("name")
    private String nome;

    /**
     * CPF (masked by the source) or CNPJ of the partner.
     */
    @JsonProperty("taxId")
    private String cpfCnpj;

    /**
     * Age bracket as text, e.g. "41-50".
     */
    @JsonProperty("age")
    private String faixaEtaria;
}
