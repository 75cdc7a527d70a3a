package info.valnodor.erp.entity;

import org.apache.commons.lang3.StringUtils;

import lombok.Getter;
import lombok.Setter;

/**
 * Unit of measure (table unidademedida: id, nome, unMed, usuario), read and written by
 * UnMedController through JDBC. unMed is the abbreviation (UN, KG...) that products and items store.
 */
@Getter
@Setter
public class UnidadeMedida {

	private Long id;
	private String nome;
	private String unMed;
	/**
	 * User that registered the unit (column usuario); only id and nome are filled.
	 */
	private Usuario usuario;

	/**
	 * Placeholder entry with id 0 and the label "<selecione>", put at index 0 of the combo boxes.
	 */
	public static UnidadeMedida empty() {
		UnidadeMedida un = new UnidadeMedida();
		un.setId(0L);
		un.setNome("<selecione>");
		return un;
	}

	/**
	 * Unit known only by its abbreviation (no row in unidademedida), id 0.
	 */
	public static UnidadeMedida empty(String unMed) {
		UnidadeMedida un = new UnidadeMedida();
		un.setId(0L);
		un.setUnMed(unMed);
		return un;
	}

	/**
	 * "unMed - nome"; only the part that is filled when the other is blank.
	 */
	@Override
	public String toString() {
		if (StringUtils.isBlank(unMed)) {
			return nome;
		}
		if (StringUtils.isBlank(nome)) {
			return unMed;
		}
		return unMed + " - " + nome;
	}
}
