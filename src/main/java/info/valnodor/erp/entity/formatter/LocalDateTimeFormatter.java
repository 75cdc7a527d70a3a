/*
 * Converts a LocalDateTime to text through DataUtil.asLocalDateTime and parses text back using the
 * dd/MM/yyyy HH:mm:ss pattern.
 */
package info.valnodor.erp.entity.formatter;

import com.towel.bean.Formatter;

import info.valnodor.erp.util.DataUtil;

import java.time.LocalDateTime;

public class LocalDateTimeFormatter implements Formatter {

	@Override
	public String format(Object obj) {
		LocalDateTime date = (LocalDateTime) obj;
		return DataUtil.asLocalDateTime(date);
	}

	@Override
	public LocalDateTime parse(Object obj) {
		// A LocalDateTime is returned unchanged, a String goes through the pattern, and any other
		// type, including null, yields null.
		if(obj instanceof LocalDateTime){
			return (LocalDateTime) obj;
		}
		if(obj instanceof String){
			String valor = (String) obj;
			return DataUtil.asLocalDateTime(valor, "dd/MM/yyyy HH:mm:ss");
		}
		return null;
	}

	public String getName() {
		return "dataHora";
	}
}
