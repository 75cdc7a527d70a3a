package info.valnodor.erp.service.ativacao.exception;

/**
 * CRM API reply HTTP 400 (Bad Request), raised by CrmErrorDecoder with the message of the reply body.
 */
public class BadRequestException extends RuntimeException {

	public BadRequestException(String message) {
		super(message);
	}
}
