package info.valnodor.erp.exception;

/**
 * Unchecked, so services, lambdas and Swing code can throw it without declaring it.
 */
public class MainException extends RuntimeException {

    public MainException(String message) {
        super(message);
    }

    public MainException(String message, Throwable cause) {
        super(message, cause);
    }

}
