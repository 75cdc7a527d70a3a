package info.valnodor.erp.entity.formatter;

import com.towel.bean.Formatter;

import info.valnodor.erp.util.enums.DocUtil;

public class TipoDocFormatter implements Formatter {

	@Override
	public Object format(Object obj) {
		DocUtil.TipoDoc tipoDoc = (DocUtil.TipoDoc) obj;
		return tipoDoc;
	}

	@Override
	public Object parse(Object obj) {
		DocUtil.TipoDoc tipoDoc = (DocUtil.TipoDoc) obj;
		return tipoDoc;
	}

	public String getName() {
		return "tipoDoc";
	}
}
