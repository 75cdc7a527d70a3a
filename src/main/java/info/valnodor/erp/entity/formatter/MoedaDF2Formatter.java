/*
 * Formats a BigDecimal as a currency string with FormatterUtil.DF2 and parses text back through
 * FormatterUtil.currency(String).
 */
package info.valnodor.erp.entity.formatter;

import com.towel.bean.Formatter;

import info.valnodor.erp.util.FormatterUtil;

import java.math.BigDecimal;

public class MoedaDF2Formatter implements Formatter {

	@Override
	public String format(Object obj) {
		BigDecimal valor = (BigDecimal) obj;
		return FormatterUtil.currency(valor, FormatterUtil.DF2);
	}

	@Override
	public Object parse(Object obj) {
		String valor = (String) obj;
		// Parsing uses the one-argument overload, which does not take DF2, the same call that
		// MoedaDF3Formatter and MoedaFormatter use.
		return FormatterUtil.currency(valor);
	}

	public String getName() {
		return "moedas";
	}	
}
