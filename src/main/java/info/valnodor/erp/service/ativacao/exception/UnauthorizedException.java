package info.valnodor.erp.service.ativacao.exception;

/**
 * CRM API reply HTTP 401 (Unauthorized), raised by CrmErrorDecoder with the message of the reply body.
 */
public class UnauthorizedException extends RuntimeException {

	public UnauthorizedException(String message) {
		super(message);
	}
}
