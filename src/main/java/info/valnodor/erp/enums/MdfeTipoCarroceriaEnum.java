/*
 * Lists vehicle body types with two-digit codes, and getValue renders them as "02 - Fechada/Baú".
 */
package info.valnodor.erp.enums;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum MdfeTipoCarroceriaEnum implements GenericEnum{

    NAO_APLICAVEL("00", "Não aplicável"),
    ABERTA("01", "Aberta"),
    FECHADA_BAU("02", "Fechada/Baú"),
    GRANELERA("03", "Granelera"),
    PORTA_CONTAINER("04", "Porta Container"),
    SIDER("05", "Sider");

    private final String codigo;
    private final String descricao;

    @Override
    public String getValue() {
        return codigo + " - " + descricao;
    }

    /**
     * Compares the code exactly, so the leading zero matters: "2" fails and, like null or any
     * unknown code, returns NAO_APLICAVEL.
     */
    public static MdfeTipoCarroceriaEnum getByCodigo(String codigo) {
        return Arrays.stream(MdfeTipoCarroceriaEnum.values())
                .filter(t -> t.getCodigo().equals(codigo))
                .findFirst()
                .orElse(MdfeTipoCarroceriaEnum.NAO_APLICAVEL);
    }
}
