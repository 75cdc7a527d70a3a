package info.valnodor.erp.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * Column widths of the equivalence grid (single row of table gridequivalencia), one int per column
 * of the product grid. Read and written by EquivalenciaController.
 */
@Getter
@Setter
public class GridEquivalencia {

	private int codigo;
	private int referencia;
	private int descricao;
	private int marca;
	private int un;
	private int estoque;
	private int vlrCusto;
	private int vlrVenda;
}
