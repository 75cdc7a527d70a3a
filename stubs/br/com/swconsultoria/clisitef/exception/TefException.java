// Stand-in for java_clisitef (br.com.swconsultoria.clisitef.exception.TefException): written from the callers in this project.
package br.com.swconsultoria.clisitef.exception;

/**
 * A CliSiTef call failed; the message says why.
 */
public class TefException extends Exception {

    public TefException(String message) {
        super(message);
    }
}
