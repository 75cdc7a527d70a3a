package info.valnodor.erp.entity.email;

import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

/**
 * HTML body of the e-mail that sends the company's XML files of a period to the accountant. The
 * files themselves travel behind the "Baixar Arquivos" button added by the caller.
 */
@Setter
public class ExportaXML {

	private String dataInicial;
	private String dataFinal;
	private String tipoDoc;
	private String empresaNome;
	private String empresaFantasia;
	private String empresaFone;
	private String empresaCnpj;
	private String empresaEndereco;

	public String getHTML() {
		StringBuilder html = new StringBuilder();
		html.append("<p>Olá,</p>");
		html.append("<p>Seguem os arquivos XML de ").append(esc(tipoDoc))
				.append(" do período de ").append(esc(dataInicial)).append(" a ").append(esc(dataFinal))
				.append(". Utilize o botão abaixo para baixá-los.</p>");
		html.append("<p>");
		html.append("<b>Empresa:</b> ").append(esc(empresaNome)).append("<br/>");
		if (StringUtils.isNotBlank(empresaFantasia)) {
			html.append("<b>Fantasia:</b> ").append(esc(empresaFantasia)).append("<br/>");
		}
		html.append("<b>CPF/CNPJ:</b> ").append(esc(empresaCnpj)).append("<br/>");
		html.append("<b>Endereço:</b> ").append(esc(empresaEndereco)).append("<br/>");
		if (StringUtils.isNotBlank(empresaFone)) {
			html.append("<b>Telefone:</b> ").append(esc(empresaFone)).append("<br/>");
		}
		html.append("</p>");
		return html.toString();
	}

	private static String esc(String valor) {
		return StringEscapeUtils.escapeHtml4(StringUtils.trimToEmpty(valor));
	}
}
