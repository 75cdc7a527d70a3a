package info.valnodor.erp.entity.email;

import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.FormatterUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

/**
 * HTML body of the e-mail that sends a document (order, service order, NF-e, NFC-e, correction
 * letter) to the customer; the files go as attachments. One getter per kind of document.
 */
public class EnvioResumo {

	private final Doc doc;

	private EnvioResumo(Doc doc) {
		this.doc = doc;
	}

	public static EnvioResumo set(Doc doc) {
		return new EnvioResumo(doc);
	}

	public String getPDV() {
		return montar("Segue em anexo o pedido de venda.", false);
	}

	public String getOS() {
		return montar("Segue em anexo a ordem de serviço.", false);
	}

	public String getNfe() {
		return montar("Segue em anexo o XML e o DANFE da Nota Fiscal Eletrônica (NF-e).", true);
	}

	public String getNfce() {
		return montar("Segue em anexo o XML e o DANFCE da Nota Fiscal de Consumidor Eletrônica (NFC-e).", true);
	}

	public String getCCe() {
		return montar("Segue em anexo a Carta de Correção Eletrônica (CC-e) do documento abaixo.", true);
	}

	/**
	 * Greeting, the given sentence and a summary of the document: number/series, issue date,
	 * customer and total, plus the access key for the fiscal documents.
	 */
	private String montar(String texto, boolean fiscal) {
		StringBuilder html = new StringBuilder();
		String nome = doc.getCliForn().map(Pessoa::getNome).orElse(null);
		html.append("<p>Olá").append(StringUtils.isNotBlank(nome) ? " " + esc(nome) : "").append(",</p>");
		html.append("<p>").append(texto).append("</p>");
		html.append("<p>");
		html.append("<b>").append(esc(doc.getTipoDoc().getDescricao())).append(":</b> ")
				.append(String.format("%08d", doc.getNumero())).append("/").append(esc(doc.getSerie())).append("<br/>");
		if (doc.getDataEmissao() != null) {
			html.append("<b>Emissão:</b> ").append(DataUtil.asLocalDate(doc.getDataEmissao())).append("<br/>");
		}
		if (doc.getVlrTotal() != null) {
			html.append("<b>Valor total:</b> R$ ").append(FormatterUtil.currency(doc.getVlrTotal())).append("<br/>");
		}
		if (fiscal && StringUtils.isNotBlank(doc.getChave())) {
			html.append("<b>Chave de acesso:</b> ").append(esc(doc.getChave())).append("<br/>");
		}
		html.append("</p>");
		return html.toString();
	}

	private static String esc(String valor) {
		return StringEscapeUtils.escapeHtml4(StringUtils.trimToEmpty(valor));
	}
}
