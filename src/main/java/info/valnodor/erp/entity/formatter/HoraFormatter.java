/*
 * Converts a LocalTime to text and back through the DataUtil.asLocalTime overloads, where the
 * argument type picks the direction.
 */
package info.valnodor.erp.entity.formatter;

import com.towel.bean.Formatter;

import info.valnodor.erp.util.DataUtil;

import java.time.LocalTime;

public class HoraFormatter implements Formatter {

	@Override
	public String format(Object obj) {
		LocalTime date = (LocalTime) obj;
		return DataUtil.asLocalTime(date);
	}

	@Override
	public LocalTime parse(Object obj) {
		// A LocalTime is returned as is, a String goes through DataUtil, and any other type,
		// including null, yields null.
		if(obj instanceof LocalTime){
			return (LocalTime) obj;
		}
		if(obj instanceof String){
			String valor = (String) obj;
			return DataUtil.asLocalTime(valor);
		}
		return null;
	}

	public String getName() {
		return "horas";
	}
}
