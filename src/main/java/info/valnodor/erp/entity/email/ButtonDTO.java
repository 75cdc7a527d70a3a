/*
 * Pairs a button's label text with its link; Lombok generates accessors, builder and constructors.
 */
package info.valnodor.erp.entity.email;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ButtonDTO {

    private String descricao;
    private String link;

}
