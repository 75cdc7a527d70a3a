package info.valnodor.erp.entity.formatter;

import com.towel.bean.Formatter;

import info.valnodor.erp.util.enums.DocUtil;

public class DocSituacaoFormatter implements Formatter {

	@Override
	public Object format(Object obj) {
		DocUtil.Situacao situacao = (DocUtil.Situacao) obj;
		return situacao;
	}

	@Override
	public Object parse(Object obj) {
		DocUtil.Situacao situacao = (DocUtil.Situacao) obj;
		return situacao;
	}

	public String getName() {
		return "situacao";
	}
}
