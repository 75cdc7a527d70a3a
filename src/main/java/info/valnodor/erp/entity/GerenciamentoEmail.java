package info.valnodor.erp.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * Log of one e-mail sending attempt (table gerenciamento_emails): recipients, number of
 * attachments, SMTP host used and whether it was sent, with the error text when not. Filled by
 * EmailUtil.
 */
@Getter
@Setter
public class GerenciamentoEmail {

	private String destinatario;
	private String destinatarioCc;
	private int anexos;
	private boolean enviado;
	private String descricaoErro;
	private String hostName;
	private int hostPort;
	private String hostUser;
}
