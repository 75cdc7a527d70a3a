/*
 * Converts a LocalDate to text through DataUtil.asLocalDate and parses text back using the
 * dd/MM/yyyy pattern.
 */
package info.valnodor.erp.entity.formatter;

import com.towel.bean.Formatter;

import info.valnodor.erp.util.DataUtil;

import java.time.LocalDate;

public class LocalDateFormatter implements Formatter {

	@Override
	public String format(Object obj) {
		LocalDate date = (LocalDate) obj;
		return DataUtil.asLocalDate(date);
	}

	@Override
	public LocalDate parse(Object obj) {
		// An existing LocalDate is returned unchanged, and any input that is neither a LocalDate
		// nor a String, null included, yields null.
		if(obj instanceof LocalDate){
			return (LocalDate) obj;
		}
		if(obj instanceof String){
			String valor = (String) obj;
			return DataUtil.asLocalDate(valor, "dd/MM/yyyy");
		}
		return null;
	}

	public String getName() {
		return "datas";
	}
}
