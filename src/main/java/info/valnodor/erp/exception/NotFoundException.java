/*
 * Unchecked exception built from a message alone, without a cause.
 */
package info.valnodor.erp.exception;

public class NotFoundException extends RuntimeException {

	public NotFoundException(String message) {
		super(message);
	}

	
}
