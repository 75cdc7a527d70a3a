/*
 * Pairs a key and document number with two enum statuses as plain data; Lombok generates accessors
 * and a builder.
 */
package info.valnodor.erp.service.ativacao.dto;

import info.valnodor.erp.enums.TipoAtualizacaoEmpresa;
import info.valnodor.erp.enums.TipoSituacaoEmpresa;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
public class EmpresaValidadaDTO {

	private String chave;
	private String cpfCnpj;
	/**
	 * Enum fields stay null until set.
	 */
	private TipoAtualizacaoEmpresa atualizacao;
	private TipoSituacaoEmpresa situacao;
}
