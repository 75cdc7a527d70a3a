/*
 * Holds one company row for a listing, where each Resolvable field carries the column title it
 * appears under. Lombok supplies accessors, constructors, builder and value equality, and Jackson
 * drops null fields.
 */
package info.valnodor.erp.dto.empresa;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.dto.cidade.CidadeDTO;
import info.valnodor.erp.enums.TipoEmpresaEnum;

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
@Schema(name = "Empresa Listagem")
public class EmpresaListagemDTO {
	
	@Resolvable(colName = "Código")
	private Long id;
	
	@Resolvable(colName = "Razão Social/Nome")
	private String nome;
	
	@Resolvable(colName = "Fantasia")
	private String fantasia;
	
	@Resolvable(colName = "Tipo")
	private TipoEmpresaEnum tipo;
	
	@Resolvable(colName = "CPF/CNPJ")
	private String cpfCnpj;
	
	@Resolvable(colName = "I.E.")
	private String ie;
	
	@Resolvable(colName = "Telefone")
	private String telefone1;
	
	/**
	 * Has no Resolvable column name; it is written as a nested object, or omitted when null.
	 */
	private CidadeDTO cidade;

}
