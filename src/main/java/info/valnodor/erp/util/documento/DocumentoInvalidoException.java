/*
 * Checked exception that only carries a message, so callers must catch or declare it.
 */
package info.valnodor.erp.util.documento;

public class DocumentoInvalidoException extends Exception {
    public DocumentoInvalidoException(String message) {
        super(message);
    }
}
