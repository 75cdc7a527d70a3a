/*
 * Carries the account fields of an activation reply; Lombok builds accessors from the snake_case
 * names, so bean properties keep forms such as access_key.
 */
package info.valnodor.erp.service.ativacao.dto;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Data
public class AtivacaoResponseData {
    private Long id;
    private String name;
    private String fantasy;    
    private String cnpjcpf;
    private String state_registration;
    private String situation;
    private String access_key;
    /**
     * Primitive, so an unset value reads as 0, never null.
     */
    private int update_automatic;
}
