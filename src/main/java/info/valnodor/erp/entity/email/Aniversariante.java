package info.valnodor.erp.entity.email;

import lombok.Getter;

/**
 * Body of the birthday e-mail sent from RelatorioAvisoAniversariantes. The message is the text the
 * user typed, with line breaks already turned into &lt;br/&gt;; it is sent as HTML.
 */
@Getter
public class Aniversariante {

	private final String html;

	private Aniversariante(String html) {
		this.html = html;
	}

	/**
	 * Wraps the message in a paragraph; a null message gives an empty paragraph.
	 */
	public static Aniversariante get(String mensagem) {
		return new Aniversariante("<p>" + (mensagem == null ? "" : mensagem) + "</p>");
	}
}
