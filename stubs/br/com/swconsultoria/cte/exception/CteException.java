// Stand-in for java-cte (br.com.swconsultoria.cte.exception.CteException): written from the callers in this project.
package br.com.swconsultoria.cte.exception;

/**
 * Failure while preparing a CT-e configuration.
 */
public class CteException extends Exception {

    public CteException(String message) {
        super(message);
    }
}
