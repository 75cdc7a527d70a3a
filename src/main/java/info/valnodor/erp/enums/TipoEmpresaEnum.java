/*
 * Two constants, F and J, each holding only a label.
 */
package info.valnodor.erp.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TipoEmpresaEnum {

    F("Fisica"),
    J("Juridica");

    private final String descricao;
}
