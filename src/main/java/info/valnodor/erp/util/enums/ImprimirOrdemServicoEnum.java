/*
 * Print behaviour for service orders on completion, coded 0 to 3, with the label returned by
 * toString.
 */
package info.valnodor.erp.util.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.Arrays;

@AllArgsConstructor
public enum ImprimirOrdemServicoEnum {
    PREVISUALIZAR_AO_FINALIZAR(0, "Pre-visualizar ao finalizar"),
    IMPRIMIR_AO_FINALIZAR(1, "Imprimir ao finalizar"),
    PERGUNTAR_IMPRIMIR_AO_FINALIZAR(2, "Perguntar ao finalizar"),
    DESABILITADO(3,"Desabilitado");

    @Getter
    private final int codigo;
    @Getter
    private final String descricao;

    /**
     * Unknown codes resolve to PREVISUALIZAR_AO_FINALIZAR, so a bad stored value previews rather
     * than disabling printing; for example 5 yields the preview option.
     */
    public static ImprimirOrdemServicoEnum from(final int codigo) {
        return Arrays.stream(ImprimirOrdemServicoEnum.values())
                .filter(enums -> enums.getCodigo() == codigo)
                .findFirst()
                .orElse(PREVISUALIZAR_AO_FINALIZAR);
    }

    @Override
    public String toString() {
        return descricao;
    }
}
