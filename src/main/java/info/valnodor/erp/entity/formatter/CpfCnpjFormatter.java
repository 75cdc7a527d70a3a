package info.valnodor.erp.entity.formatter;

import com.towel.bean.Formatter;

import info.valnodor.erp.util.FormatterUtil;

public class CpfCnpjFormatter implements Formatter {

	/**
	 * Masks a CPF (11 digits) or CNPJ (14 digits) string; null gives "".
	 */
	@Override
	public String format(Object obj) {
		return FormatterUtil.formatarCPFCNPJ((String) obj);
	}

	/**
	 * Back to the bare digits; null stays null.
	 */
	@Override
	public Object parse(Object obj) {
		String cpfCnpj = (String) obj;
		return cpfCnpj == null ? null : cpfCnpj.replaceAll("\\D", "");
	}

	public String getName() {
		return "cpfCnpj";
	}
}
