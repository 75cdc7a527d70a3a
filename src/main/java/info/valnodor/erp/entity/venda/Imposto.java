/*
 * Holds a set of ICMS amounts as BigDecimal fields; Lombok generates getters, setters, a builder
 * and both constructors, and any field never set stays null rather than zero.
 */
package info.valnodor.erp.entity.venda;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class Imposto {
    private BigDecimal baseICMS;
    private BigDecimal valorICMS;
    private BigDecimal outrasICMS;
    private BigDecimal isentasICMS;
    private BigDecimal baseICMSST;
    private BigDecimal valorICMSST;
    private BigDecimal valorICMSOperacao;
    private BigDecimal valorICMSDiferimento;
}
