/*
 * Email-sending option with an integer code and a label that also serves as the toString text.
 */
package info.valnodor.erp.util.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.Arrays;

@AllArgsConstructor
public enum EnviarViaEmailEnum {
    DESABILITADO(0, "Desabilitado"),
    ENVIAR_AO_FINALIZAR(1, "Enviar ao finalizar"),
    PERGUNTAR_AO_FINALIZAR(2, "Perguntar ao finalizar");

    @Getter
    private final int codigo;

    @Getter
    private final String descricao;

    @Override
    public String toString() {
        return descricao;
    }

    /**
     * Unknown codes fall back to ENVIAR_AO_FINALIZAR rather than DESABILITADO, so for example 7
     * yields sending on finalize.
     */
    public static EnviarViaEmailEnum from(final int codigo) {
        return Arrays.stream(EnviarViaEmailEnum.values())
                .filter(enums -> enums.getCodigo() == codigo)
                .findFirst()
                .orElse(ENVIAR_AO_FINALIZAR);
    }
}
