// Stand-in for java_clisitef (br.com.swconsultoria.clisitef.tef.ConfiguracoesTef): written from the callers in this project.
package br.com.swconsultoria.clisitef.tef;

import br.com.softwareexpress.sitef.JCliSiTefI;
import br.com.swconsultoria.clisitef.exception.TefException;

/**
 * Holds the single CliSiTef client of the program and configures it.
 */
public class ConfiguracoesTef {

    private static final JCliSiTefI INSTANCIA = new JCliSiTefI();

    private ConfiguracoesTef() {
    }

    /**
     * Points CliSiTef at the SiTef server (enderecoSiTef) for the store and terminal;
     * parametros are CliSiTef's additional parameters ("[PortaPinPad=...];[ParmsClient=...]").
     */
    public static void configuraTef(String codigoLoja, String enderecoSiTef, String numeroTerminal, String parametros) throws TefException {
        int retorno = INSTANCIA.configuraIntSiTefInterativo(enderecoSiTef, codigoLoja, numeroTerminal, parametros);
        switch (retorno) {
            case JCliSiTefI.OK:
                return;
            case JCliSiTefI.CFG_ENDERECO_INVALIDO:
                throw new TefException("Endereço do SiTef inválido ou não resolvido: " + enderecoSiTef);
            case JCliSiTefI.CFG_LOJA_INVALIDA:
                throw new TefException("Código da loja inválido: " + codigoLoja);
            case JCliSiTefI.CFG_TERMINAL_INVALIDO:
                throw new TefException("Número do terminal inválido: " + numeroTerminal);
            default:
                throw new TefException("Erro ao configurar o CliSiTef, código " + retorno);
        }
    }

    public static JCliSiTefI getInstancia() {
        return INSTANCIA;
    }
}
