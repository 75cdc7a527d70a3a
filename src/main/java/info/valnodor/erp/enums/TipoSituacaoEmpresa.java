/*
 * Active or inactive status, stored by label, with getValue returning that label.
 */
package info.valnodor.erp.enums;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TipoSituacaoEmpresa implements GenericEnum {

    ATIVO("Ativo"),
    INATIVO("Inativo");

    private final String descricao;
    
    public String getValue() {
    	return descricao;
    }

    /**
     * Matches the label without regard to case, so "ativo" gives ATIVO. Any other text, or null,
     * gives INATIVO.
     */
    public static TipoSituacaoEmpresa fromString(String value) {
    	return Arrays.stream(values())
    			.filter(situacao -> situacao.getDescricao().equalsIgnoreCase(value))
    			.findFirst()
    			.orElse(INATIVO);
    }
}
