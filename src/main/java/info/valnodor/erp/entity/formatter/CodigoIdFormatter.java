/*
 * Shows a Long id zero-padded to at least six digits and parses the text back with Long.parseLong.
 */
package info.valnodor.erp.entity.formatter;

import com.towel.bean.Formatter;

public class CodigoIdFormatter implements Formatter {

	@Override
	public String format(Object obj) {
		Long id = (Long) obj;
		// For example, 1234 becomes "001234".
		return String.format("%06d", id);
	}

	@Override
	public Object parse(Object obj) {
		String id = (String) obj;
		return Long.parseLong(id);
	}

	public String getName() {
		return "id";
	}
}
