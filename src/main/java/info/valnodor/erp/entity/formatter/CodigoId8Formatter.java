/*
 * Shows an Integer id zero-padded to at least eight digits and parses the text back as an Integer.
 */
package info.valnodor.erp.entity.formatter;

import com.towel.bean.Formatter;

public class CodigoId8Formatter implements Formatter {

	@Override
	public String format(Object obj) {
		Integer id = (Integer) obj;
		return String.format("%08d", id);
	}

	@Override
	public Object parse(Object obj) {
		String id = (String) obj;
		// Leading zeros are accepted, so "00000042" parses to 42, and non-numeric text throws
		// NumberFormatException.
		return Integer.parseInt(id);
	}

	public String getName() {
		return "id";
	}
}
