/*
 * Lists the MDF-e transport modes with their code and label; getValue joins them as "code -
 * label", for example "1 - Rodoviário".
 */
package info.valnodor.erp.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Transport mode of the MDF-e (ide/modal).
 */
@Getter
@AllArgsConstructor
public enum MdfeTipoModalEnum implements GenericEnum {

    RODOVIARIO("1", "Rodoviário"),
    AEREO("2", "Aéreo"),
    AQUAVIARIO("3", "Aquaviário"),
    FERROVIARIO("4", "Ferroviário");

    private final String codigo;
    private final String descricao;

    @Override
    public String getValue() {
        return codigo + " - " + descricao;
    }
}
