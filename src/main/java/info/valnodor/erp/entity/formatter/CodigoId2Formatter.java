/*
 * Shows an Integer id zero-padded to at least two digits and reads the text back as an Integer.
 */
package info.valnodor.erp.entity.formatter;

import com.towel.bean.Formatter;

public class CodigoId2Formatter implements Formatter {

	@Override
	public String format(Object obj) {
		Integer id = (Integer) obj;
		// For example, 7 becomes "07", while 123 stays "123" because the width is only a minimum.
		return String.format("%02d", id);
	}

	@Override
	public Object parse(Object obj) {
		String id = (String) obj;
		return Integer.parseInt(id);
	}

	public String getName() {
		return "id";
	}
}
