package info.valnodor.erp.entity;

import com.towel.el.annotation.Resolvable;

import lombok.Getter;
import lombok.Setter;

/**
 * Row of the CEST table (código especificador da substituição tributária) with the NCM it applies
 * to; read by CestController from table cest.
 */
@Getter
@Setter
public class Cest {

	private Long id;
	@Resolvable(colName = "Item")
	private int item;
	@Resolvable(colName = "CEST")
	private String cest;
	@Resolvable(colName = "NCM")
	private String ncm;
	@Resolvable(colName = "Descrição")
	private String descricao;
}
