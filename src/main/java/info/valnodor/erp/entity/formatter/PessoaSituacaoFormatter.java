/*
 * Shows a PessoaUtil.Situacao by its constant name in lower case with the first letter
 * capitalised, and parses by upper-casing the text.
 */
package info.valnodor.erp.entity.formatter;

import com.towel.bean.Formatter;

import info.valnodor.erp.util.enums.PessoaUtil;

import org.apache.commons.lang.StringUtils;

public class PessoaSituacaoFormatter implements Formatter {

	@Override
	public String format(Object obj) {
		PessoaUtil.Situacao situacao = (PessoaUtil.Situacao) obj;
		// For example, a constant FOO_BAR would show as "Foo_bar".
		return StringUtils.capitalise(situacao.name().toLowerCase());
	}

	@Override
	public Object parse(Object obj) {
		String situacao = (String) obj;
		// Text that names no constant throws IllegalArgumentException, and null text throws
		// NullPointerException at toUpperCase().
		return PessoaUtil.Situacao.valueOf( situacao.toUpperCase() );
	}

	public String getName() {
		return "situacao";
	}	
}
