/*
 * Jackson maps the JSON keys since, person and role onto these fields, nesting a person object and
 * a role object.
 */
package info.valnodor.erp.service.ativacao.cnpja;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class SocioDTO {
    @JsonProperty("since")
    private String dataEntrada;
    @JsonProperty("person")
    private PessoaDTO pessoa;
    @JsonProperty("role")
    private QualificacaoDTO qualificacao;
}
