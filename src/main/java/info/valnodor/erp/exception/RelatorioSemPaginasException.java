/*
 * Unchecked exception that holds just a message; no cause can be attached.
 */
package info.valnodor.erp.exception;

public class RelatorioSemPaginasException extends RuntimeException {

	public RelatorioSemPaginasException(String message) {
		super(message);
	}

	
}
