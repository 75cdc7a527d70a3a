/*
 * Holds a product sale row with the customer or supplier, quantity, price, surcharge, discount,
 * cost and tax data. Lombok generates every getter and setter, and unset fields stay null.
 */
package info.valnodor.erp.dto.relatorio;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ListaVendaProduto {
    
    private Long idCliForn;
    private String nomeCliForn;
    private Long idProduto;
    private String referencia;
    private String nomeProduto;
    private BigDecimal quantidade;
    private BigDecimal vlrUnitario;
    private BigDecimal vlrAcr;
    private BigDecimal vlrDesc;
    private BigDecimal vlrTotal;
    private BigDecimal vlrCusto;
    private String sitTribDescricao;
    private String sitTribCodigo;
    private String ncm;
      

    
}
