package info.valnodor.erp.service.ativacao.exception;

/**
 * CRM API reply HTTP 404 (Not Found), raised by CrmErrorDecoder with the message of the reply body.
 */
public class NotFoundException extends RuntimeException {

	public NotFoundException(String message) {
		super(message);
	}
}
