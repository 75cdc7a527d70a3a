/*
 * Checked exception for refused authentication, with a fixed Portuguese message asking the user to
 * check the configuration.
 */
package info.valnodor.erp.service.poscontrole.exceptions;

public class PosControleApiNaoAutorizadoExcecao extends Exception {

    public PosControleApiNaoAutorizadoExcecao() {
        super("Autenticação não autorizada, verifique a configuração!");
    }
}
