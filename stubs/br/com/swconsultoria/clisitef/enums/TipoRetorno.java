// Stand-in for java_clisitef (br.com.swconsultoria.clisitef.enums.TipoRetorno): written from the callers in this project.
package br.com.swconsultoria.clisitef.enums;

/**
 * What SiTef asks the automation at one step of an interactive transaction, from CliSiTef's
 * command code (ProximoComando).
 */
public enum TipoRetorno {
    SALVAR_INFORMACAO(0),
    MSG(1, 3),
    MSG_RODAPE(2),
    TITULO_MENU(4),
    APAGAR_TEXTO(11, 12, 13),
    APAGAR_TITULO(14),
    MENU_SIM_NAO(20),
    MENU_OPCOES(21),
    MSG_OK(22),
    AGUARDAR(23),
    PEGAR_INFORMACAO(30),
    PEGAR_INFORMACAO_MONETARIA(34),
    EXIBIR_QRCODE(50),
    REMOVER_QRCODE(51);

    private final int[] comandos;

    TipoRetorno(int... comandos) {
        this.comandos = comandos;
    }

    /** The step type of a command code; null for a code this list does not know. */
    public static TipoRetorno getByComando(int comando) {
        for (TipoRetorno tipo : values()) {
            for (int c : tipo.comandos) {
                if (c == comando) {
                    return tipo;
                }
            }
        }
        return null;
    }
}
