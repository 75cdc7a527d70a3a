package info.valnodor.erp.service.ativacao.exception;

/**
 * CRM API reply HTTP 500 (Internal Server Error), raised by CrmErrorDecoder with the message of the reply body.
 */
public class InternalServerErrorException extends RuntimeException {

	public InternalServerErrorException(String message) {
		super(message);
	}
}
