/*
 * Person roles keyed by the int codes 1 to 6. from resolves a code, and getValue renders text such
 * as "4 - Funcionário".
 */
package info.valnodor.erp.enums;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TipoPessoaEnum implements GenericEnum {

    CLIENTE(1, "Cliente"),
    VENDEDOR(2, "Vendedor"),
    FORNECEDOR(3, "Fornecedor"),
    FUNCIONARIO(4, "Funcionário"),
    EQUIPAMENTO(5, "Equipamento"),
    TRANSPORTADORA(6, "Transportadora");

    private final int codigo;
    private final String descricao;
    
    /**
     * Unknown codes are rejected rather than defaulted: 7 throws IllegalArgumentException with the
     * message "Código inválido: 7".
     */
    public static TipoPessoaEnum from(final int codigo) {
        return Arrays.stream(TipoPessoaEnum.values())
                .filter(t -> t.getCodigo() == codigo)
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Código inválido: " + codigo));
    }
    
    public String getValue() {
    	return codigo + " - " + descricao;
    }
}
