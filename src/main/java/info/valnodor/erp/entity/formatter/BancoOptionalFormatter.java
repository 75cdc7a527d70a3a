/*
 * Converts an Optional<Banco> bean property into a bare Banco for display and back for the Towel
 * Formatter contract.
 */
package info.valnodor.erp.entity.formatter;

import com.towel.bean.Formatter;

import info.valnodor.erp.entity.Banco;

import java.util.Optional;

public class BancoOptionalFormatter implements Formatter {

	@Override
	public Banco format(Object obj) {
		@SuppressWarnings("unchecked")
		Optional<Banco> banco = (Optional<Banco>) obj;
		// An empty Optional and a null Optional both show as null.
		return banco != null && banco.isPresent() ? banco.get() : null;
	}

	@Override
	public Object parse(Object obj) {
		Banco banco = (Banco) obj;
		// A null Banco becomes Optional.empty(), never a null Optional.
		return Optional.ofNullable(banco);
	}

	public String getName() {
		return "banco";
	}
}
