/*
 * Plain data holder for a city record (id, nome, cep, codIbge, uf) with Lombok-generated
 * accessors, constructors, builder and value equality; Jackson leaves out any null field when
 * serializing.
 */
package info.valnodor.erp.dto.cidade;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@Getter
@Setter
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(name = "Cidade")
public class CidadeDTO {

	private Long id;
	private String nome;
	private String cep;
	private String codIbge;
	private String uf;
	
}
