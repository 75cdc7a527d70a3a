/*
 * Passes DocUtil.TipoDoc values through unchanged in both directions.
 */
package info.valnodor.erp.entity.formatter;

import com.towel.bean.Formatter;

import info.valnodor.erp.util.enums.DocUtil;

public class TipoDocFormatter implements Formatter {

	@Override
	public Object format(Object obj) {
		// The casts only check the type, throwing ClassCastException on any other class, while
		// null passes through.
		return (DocUtil.TipoDoc) obj;
	}

	@Override
	public Object parse(Object obj) {
		return (DocUtil.TipoDoc) obj;
	}

	public String getName() {
		return "tipoDoc";
	}
}
