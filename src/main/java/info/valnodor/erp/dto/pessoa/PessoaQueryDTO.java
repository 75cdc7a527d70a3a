/*
 * Serializable query result for a person, carrying ids, names, a CPF/CNPJ string, a type and a
 * status. Lombok generates accessors, a builder, both constructors and equals/hashCode. Null
 * fields are omitted from JSON.
 */
package info.valnodor.erp.dto.pessoa;

import com.fasterxml.jackson.annotation.JsonInclude;

import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.util.enums.PessoaUtil;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Equality compares all seven fields, so two results match only when every value matches.
 */
@Getter
@Setter
@EqualsAndHashCode
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(name = "Pessoa Query")
public class PessoaQueryDTO implements Serializable {
	
	private Long id;

	private Long idEmpresa;

	private String nome;

	private String nomeOuFantasia;

	private String cpfCnpj;

	private Pessoa.TipoPessoa tipoPessoa;

	private PessoaUtil.Situacao situacao;
}
