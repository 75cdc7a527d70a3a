// Stand-in for java_clisitef (br.com.swconsultoria.clisitef.enums.Funcoes): written from the callers in this project.
package br.com.swconsultoria.clisitef.enums;

/**
 * Functions that can be started on SiTef, with the function code sent to CliSiTef (the codes the
 * jclisitef stand-in understands).
 */
public enum Funcoes {
    PAGAMENTO_GENERICO(0),
    DEBITTO(2),
    CREDITO(3),
    GERENCIAL(110),
    REIMPRESSAO_ULTIMO(114),
    VENDA_CARTEIRA_DIGITAL(122),
    CANCELAMENTO_CARTEIRA_DIGITAL(123),
    CANCELAMENTO(200),
    CARGA_TABELA_PIPAD(776);

    private final int codigo;

    Funcoes(int codigo) {
        this.codigo = codigo;
    }

    public int getCodigo() {
        return codigo;
    }
}
