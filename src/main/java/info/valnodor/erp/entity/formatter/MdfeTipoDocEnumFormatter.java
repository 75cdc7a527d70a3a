/*
 * Shows a MdfeTipoDocEnum by its description and looks one up from text through
 * MdfeTipoDocEnum.getBy.
 */
package info.valnodor.erp.entity.formatter;

import com.towel.bean.Formatter;

import info.valnodor.erp.enums.MdfeTipoDocEnum;

public class MdfeTipoDocEnumFormatter implements Formatter {

	@Override
	public String format(Object obj) {
		MdfeTipoDocEnum mdfeTipoDocEnum = (MdfeTipoDocEnum) obj;
		return mdfeTipoDocEnum.getDescricao();
	}

	@Override
	public Object parse(Object obj) {
		// Null is returned before toString() would be called, and any other object is looked up by
		// its string form.
		if( obj == null){
			return null;
		}
		return MdfeTipoDocEnum.getBy(obj.toString());
	}

	public String getName() {
		return "MdfeTipoDocEnum";
	}
}
