/*
 * Holds a two-constant Tipo enum and a Situacao enum whose three one-letter constants each carry a
 * readable description.
 */
package info.valnodor.erp.util.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

public class FinanceiroUtil {
    public enum Tipo {
        R, P
    }

    @AllArgsConstructor
    public enum Situacao {
        A("Aberto"),
        F("Fechado"),
        C("Cancelado");

        @Getter
        private final String descricao;
    }
}
