/*
 * Lombok generates accessors, a builder, both constructors, and equals/hashCode over all four
 * fields, so this mutable row pairs a client/supplier id and name with a total and an index.
 */
package info.valnodor.erp.dto.movdocs;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class CliFornCurvaAbcDTO {

    private int index;
    private Long idCliForn;
    private String nomeCliForn;
    private BigDecimal total;

}
