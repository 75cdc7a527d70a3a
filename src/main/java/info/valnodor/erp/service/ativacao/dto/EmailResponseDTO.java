/*
 * Plain data holder; Lombok generates accessors, a builder and both constructors.
 */
package info.valnodor.erp.service.ativacao.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
public class EmailResponseDTO {

	/**
	 * Primitive boolean: it defaults to false, and its getter is isSucesso.
	 */
	private boolean sucesso;
	private String mensagem;
	private String destinatario;
	
}
