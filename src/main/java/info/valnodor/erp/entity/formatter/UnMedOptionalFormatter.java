/*
 * Binds an Optional<UnidadeMedida> property by showing the unit's getUnMed() text.
 */
package info.valnodor.erp.entity.formatter;

import com.towel.bean.Formatter;

import info.valnodor.erp.entity.UnidadeMedida;

import java.util.Optional;

public class UnMedOptionalFormatter implements Formatter {

	@Override
	public String format(Object obj) {
		@SuppressWarnings("unchecked")
		Optional<UnidadeMedida> unMed = (Optional<UnidadeMedida>) obj;
		// An empty Optional or a null Optional shows as null.
		return unMed != null && unMed.isPresent() ? unMed.get().getUnMed() : null;
	}

	@Override
	public Object parse(Object obj) {
		UnidadeMedida unMed = (UnidadeMedida) obj;
		// Parse expects a UnidadeMedida object rather than the shown text, since a String would
		// fail the cast, and it wraps null as Optional.empty().
		return Optional.ofNullable(unMed);
	}

	public String getName() {
		return "unMed";
	}
}
