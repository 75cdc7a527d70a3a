/*
 * Unchecked exception that carries only a message and takes no cause.
 */
package info.valnodor.erp.exception;

public class MdfeNaoEncerradoException extends RuntimeException {

    public MdfeNaoEncerradoException(String message) {
        super(message);
    }

}
