/*
 * Passes DocUtil.Situacao values through unchanged in both directions.
 */
package info.valnodor.erp.entity.formatter;

import com.towel.bean.Formatter;

import info.valnodor.erp.util.enums.DocUtil;

public class DocSituacaoFormatter implements Formatter {

	@Override
	public Object format(Object obj) {
		// The casts only check the type and throw ClassCastException on any other class, while
		// null passes through.
		return (DocUtil.Situacao) obj;
	}

	@Override
	public Object parse(Object obj) {
		return (DocUtil.Situacao) obj;
	}

	public String getName() {
		return "situacao";
	}
}
