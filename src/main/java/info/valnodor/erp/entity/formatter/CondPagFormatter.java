/*
 * Maps a DocUtil.CondPag to a label: code 0 shows as "A Vista" and any other code shows as "A
 * Prazo".
 */
package info.valnodor.erp.entity.formatter;

import com.towel.bean.Formatter;

import info.valnodor.erp.util.enums.DocUtil;

public class CondPagFormatter implements Formatter {

	@Override
	public String format(Object obj) {
		DocUtil.CondPag condPag = (DocUtil.CondPag) obj;
		return condPag.getCodigo() == 0 ? "A Vista" : "A Prazo";
	}

	@Override
	public Object parse(Object obj) {
		String condPag = (String) obj;
		// This is an exact, case-sensitive match on "A Vista", so any other text, including null,
		// yields A_PRAZO.
		return "A Vista".equals(condPag) ? DocUtil.CondPag.A_VISTA : DocUtil.CondPag.A_PRAZO;
	}

	public String getName() {
		return "condPag";
	}
}
