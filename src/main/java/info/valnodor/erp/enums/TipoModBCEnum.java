/*
 * Lists four base-calculation modes keyed by the string codes "0" to "3". toString renders "code -
 * label", and getByCodigo resolves a code back to its constant.
 */
package info.valnodor.erp.enums;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TipoModBCEnum {

    MARGEM_VALOR_AGREGADO("0", "Margem Valor Agregado (%)"),
    PAUTA("1", "Pauta (Valor)"),
    PRECO_TABELADO_MAXIMO("2", "Preço Tabelado Máx. (valor)"),
    VALOR_OPERACAO("3", "Valor da operação");

    private final String codigo;
    private final String descricao;
    
    @Override
    public String toString() {
    	return codigo + " - " + descricao;
    }

    /**
     * An unknown code or null falls back to VALOR_OPERACAO, so "4" returns the constant whose code
     * is "3".
     */
    public static TipoModBCEnum getByCodigo(String codigo) {
        return Arrays.stream(TipoModBCEnum.values())
                .filter(t -> t.getCodigo().equals(codigo))
                .findFirst()
                .orElse(VALOR_OPERACAO);
    }

}
