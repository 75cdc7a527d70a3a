/*
 * Print options for TEF receipts, each with an integer code and a label; from maps a stored code
 * back to its constant.
 */
package info.valnodor.erp.util.enums;

import lombok.Getter;

import java.util.Arrays;

public enum ImprimirComprovanteTefEnum {
    IMPRIMIR_SOMENTE_1VIA(0, "Imprimir somente 1° via junto ao cupom"),
    IMPRIMIR_1E2VIA_COM_CUPOM(1,"Imprimir 1° e 2° via junto ao cupom"),
    PERGUNTAR_IMPRIMIR_1VIA_APOS_IMPRIMIR_CUPOM(2,"Perguntar se deseja imprimir a 1° via após impressão do cupom");

    @Getter
    private final int codigo;

    @Getter
    private final String descricao;

    /**
     * Any code outside 0 to 2 resolves to IMPRIMIR_SOMENTE_1VIA, the same result as code 0, so the
     * lookup never throws.
     */
    public static ImprimirComprovanteTefEnum from(final int codigo) {
        return Arrays.stream(ImprimirComprovanteTefEnum.values())
                .filter(enums -> enums.getCodigo() == codigo)
                .findFirst()
                .orElse(IMPRIMIR_SOMENTE_1VIA);
    }

    ImprimirComprovanteTefEnum(final int codigo, final String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }
}
