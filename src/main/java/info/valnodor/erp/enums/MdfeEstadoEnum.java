/*
 * Lists status values with a display text that getValue returns and that fromValue matches back to
 * a constant.
 */
package info.valnodor.erp.enums;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum MdfeEstadoEnum implements GenericEnum {
    TODAS("Todas"),
    FINALIZADO("Finalizado"),
    AUTORIZADO("Autorizado"),
    PROCESSADO("Processado"),
    CANCELADO("Cancelado"),
    EDICAO("Edição"),
    DENEGADO("Denegado"),
    ENCERRADO("Encerrado"),
    PENDENTE("Pendente");

    private final String descricao;

    @Override
    public String getValue() {
        return descricao;
    }

    /**
     * Matches the display text or the constant name ignoring case, so "Edição" and "edicao" both
     * give EDICAO; unlike most lookups in this package, unknown or null input throws
     * IllegalArgumentException instead of falling back.
     */
    public static MdfeEstadoEnum fromValue(String value) {
        return Arrays.stream(MdfeEstadoEnum.values())
                .filter(e -> e.getDescricao().equalsIgnoreCase(value) || e.name().equalsIgnoreCase(value))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Valor inválido: " + value));
    }
}
