/*
 * Two update modes whose getValue returns only the label, with no code in front.
 */
package info.valnodor.erp.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TipoAtualizacaoEmpresa implements GenericEnum {

    AUTOMATICO("Automático"),
    MANUAL("Manual");

    private final String descricao;
    
    public String getValue() {
    	return descricao;
    }
}
