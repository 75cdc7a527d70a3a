/*
 * Shows a BandeiraCartao by its description and resolves text back to one with
 * BandeiraCartao.from.
 */
package info.valnodor.erp.entity.formatter;

import com.towel.bean.Formatter;

import info.valnodor.erp.util.enums.BandeiraCartao;

import org.apache.commons.lang3.StringUtils;

public class PagamentoBandeiraFormatter implements Formatter {

	@Override
	public String format(Object obj) {
		BandeiraCartao bandeira = (BandeiraCartao) obj;
		// A null bandeira shows as an empty string.
		return bandeira != null ? bandeira.getDescricao() : "";
	}

	@Override
	public Object parse(Object obj) {
		String bandeira = (String) obj;
		// Parse maps null, empty or whitespace-only text back to null, so "no selection" keeps its
		// meaning through a round trip.
		return StringUtils.isBlank(bandeira) ? null : BandeiraCartao.from(bandeira);
	}

	public String getName() {
		return "bandeira";
	}	
}
