package info.valnodor.erp.entity.venda;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

/**
 * Item of a conditional sale (goods taken on approval), read from movdocs by
 * DocController.findListarItensCondicional and sent back with the returned quantity to
 * DocController.saveCondicional. sequencia and idProduto identify the document line.
 */
@Getter
@Setter
public class Condicional {

	private int sequencia;
	private Long idProduto;
	private String codBarras;
	private String nomeProduto;
	private BigDecimal quantidade;
	/**
	 * Unit value of the line (movdocs.vlrUnitario).
	 */
	private BigDecimal valor;
}
