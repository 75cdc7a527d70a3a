/*
 * Checked exception whose fixed message reports refused authentication and asks the user to check
 * configuration.
 */
package info.valnodor.erp.integracao.poscontrole.exceptions;

public class PosControleApiNaoAutorizadoExcecao extends Exception {
    public PosControleApiNaoAutorizadoExcecao() {
        super("Autenticação não autorizada, verifique a configuração!");
    }
}
