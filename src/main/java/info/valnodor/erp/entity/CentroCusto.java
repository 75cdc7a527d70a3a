package info.valnodor.erp.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * Cost centre of one company (table centrocusto, key id + idEmpresa), read and written by
 * CentroCustoController through JDBC.
 */
@Getter
@Setter
public class CentroCusto {

	private Long id;
	private String descricao;
	/**
	 * User that last saved the record (column usuario); only id and nome are filled.
	 */
	private Usuario usuario;

	/**
	 * Placeholder entry with id 0 and the label "<selecione>"; the screens read id 0 as "none".
	 */
	public static CentroCusto empty() {
		CentroCusto centroCusto = new CentroCusto();
		centroCusto.setId(0L);
		centroCusto.setDescricao("<selecione>");
		return centroCusto;
	}

	/**
	 * "id - descricao", or only descricao for the placeholder (id null or 0).
	 */
	@Override
	public String toString() {
		if (id != null && id != 0L) {
			return id + " - " + descricao;
		}
		return descricao;
	}
}
