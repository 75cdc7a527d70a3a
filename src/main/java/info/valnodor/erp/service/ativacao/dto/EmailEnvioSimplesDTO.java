package info.valnodor.erp.service.ativacao.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Body of /email/enviar-desktop-simples: an e-mail without attachments, with the same fields the
 * multipart /email/enviar-desktop call sends (EmailApiService).
 */
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
public class EmailEnvioSimplesDTO {
	private String fromName;
	private String toAddress;
	private String subject;
	private String message;
}
