/*
 * Unchecked error whose message GlobalExceptionHandler returns to the client in a 400 response.
 */
package info.valnodor.erp.exception;

public class IntegracaoException extends RuntimeException {

    public IntegracaoException(String message, Throwable cause) {
        super(message, cause);
    }

    public IntegracaoException(String message) {
        super(message);
    }

}
