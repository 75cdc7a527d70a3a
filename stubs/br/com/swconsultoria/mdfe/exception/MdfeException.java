// Stand-in for java-mdfe 3.00.15 (br.com.swconsultoria.mdfe), a library no registry serves: written from the
// callers in info.valnodor.erp (service/mdfe, entity/mdfe, controller/ConfigController, enums/EstadosEnum).
package br.com.swconsultoria.mdfe.exception;

/**
 * Failure while building, signing or exchanging an MDF-e with SEFAZ.
 */
public class MdfeException extends Exception {

    public MdfeException(String message) {
        super(message);
    }

    public MdfeException(String message, Throwable cause) {
        super(message, cause);
    }
}
