/*
 * Formats a BigDecimal as a currency string with FormatterUtil.DFD and parses text back through
 * FormatterUtil.currency(String).
 */
package info.valnodor.erp.entity.formatter;

import com.towel.bean.Formatter;

import info.valnodor.erp.util.FormatterUtil;

import java.math.BigDecimal;

public class MoedaFormatter implements Formatter {

	@Override
	public String format(Object obj) {
		BigDecimal valor = (BigDecimal) obj;
		return FormatterUtil.currency(valor, FormatterUtil.DFD);
	}

	@Override
	public Object parse(Object obj) {
		String valor = (String) obj;
		// Parsing uses the one-argument overload, the same call that the DF2 and DF3 formatters
		// use.
		return FormatterUtil.currency(valor);
	}

	public String getName() {
		return "moedas";
	}
}
