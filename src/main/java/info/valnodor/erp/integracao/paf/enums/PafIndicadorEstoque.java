/*
 * Marks a stock movement as entry ('+') or exit ('-') by its one-character code.
 */
package info.valnodor.erp.integracao.paf.enums;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum PafIndicadorEstoque {
    ENTRADA('+'),
    SAIDA('-');

    private final char codigo;
}
