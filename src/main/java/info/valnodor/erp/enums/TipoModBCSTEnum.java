/*
 * Lists seven base-calculation modes keyed by the codes "0" to "6". toString gives text such as "5
 * - Pauta (valor)", and getByCodigo maps a code back to its constant.
 */
package info.valnodor.erp.enums;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TipoModBCSTEnum {

    PRECO_TABELADO("0", "Preço tabelado ou máximo sugerido"),
    LISTA_NEGATIVA("1", "Lista Negativa (valor)"),
    LISTA_POSITIVA("2", "Lista Positiva (valor)"),
    LISTA_NEUTRA("3", "Lista Neutra (valor)"),
    MARGEM_VALOR_AGREGADO("4", "Margem Valor Agregado (%)"),
    PAUTA("5", "Pauta (valor)"),
    VALOR_OPERACAO("6", "Valor da Operação (NT 2019.001)");

    private final String codigo;
    private final String descricao;
    
    @Override
    public String toString() {
    	return codigo + " - " + descricao;
    }

    /**
     * The fallback here sits in the middle of the list: an unknown code such as "7", or null,
     * returns MARGEM_VALOR_AGREGADO, whose code is "4".
     */
    public static TipoModBCSTEnum getByCodigo(String codigo) {
        return Arrays.stream(TipoModBCSTEnum.values())
                .filter(t -> t.getCodigo().equals(codigo))
                .findFirst()
                .orElse(MARGEM_VALOR_AGREGADO);
    }

}
