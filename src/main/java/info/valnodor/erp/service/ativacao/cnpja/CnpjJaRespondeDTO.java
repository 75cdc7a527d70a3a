package info.valnodor.erp.service.ativacao.cnpja;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * CNPJ lookup answer (CNPJá office layout) relayed by the CRM API at /cnpj/consultar/{cnpj}.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class CnpjJaRespondeDTO {

    /**
     * The CNPJ as digits only.
     */
    @JsonProperty("taxId")
    private String cnpjSemPontos;

    @JsonProperty("alias")
    private String nomeFantasia;

    @JsonProperty("company")
    private EmpresaDTO empresa;

    @JsonProperty("address")
    private EnderecoDTO endereco;

    @JsonProperty("registrations")
    private List<InscricaoEstadualDTO> inscricoesEstaduais = new ArrayList<>();

    /**
     * If "emails" is absent, the initializer leaves an empty list, so callers need no null check.
     */
    @JsonProperty("emails")
    private List<EmailDTO> emails = new ArrayList<>();
}
