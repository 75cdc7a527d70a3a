/*
 * Renders JTable cells for many tables by recognizing columns through their identifiers. It sets
 * alignment, alternating row colors, a row number or marker for "#" and "Item", check icons for
 * flag columns, overdue highlighting of due dates, display formatting of numbers, dates and times,
 * and colors or icons for status text. The steps run in a fixed order within one call, and each
 * may overwrite the value, icon and colors left by an earlier one. Selection colors come last, so
 * they win. The final value, icon, tooltip and colors are all set on the single shared component
 * before it is returned.
 */
package info.valnodor.erp.components.renderer;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.components.toast.util.UIUtils;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ErpColors;
import info.valnodor.erp.util.FormatterUtil;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalTime;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class StripedCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The superclass call has already placed the raw value. Later steps may replace value with
		// formatted text or an empty string, so the setValue near the end is what puts the final
		// text on the component.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		Color foreground = null;
		Color background = null;
		Icon icon = null;

		// Alignment must be set on every call because the same component paints every cell.
		// Columns missing from this table resolve to -2 and never match. Matched columns are
		// centered or right-aligned, and every other column is left-aligned.
		if(column == this.getColumn(table, "#") || column == this.getColumn(table, "Sit. Trib. Origem") || column == this.getColumn(table, "Sit. Trib. Destino") || column == this.getColumn(table, "CFOP Origem (xml)") || column == this.getColumn(table, "CFOP Destino") || column == this.getColumn(table, "Aniversário") || column == this.getColumn(table, "Status Atendimento") || column == this.getColumn(table, "Item") || column == this.getColumn(table, "Cupom") || column == this.getColumn(table, "Série") || column == this.getColumn(table, "Doc.") || column == this.getColumn(table, "UF") || column == this.getColumn(table, "IBGE") || column == this.getColumn(table, "Código") || column == this.getColumn(table, "Tipo") || column == this.getColumn(table, "Aberto em") || column == this.getColumn(table, "Fechado em") || column == this.getColumn(table, "Status") || column == this.getColumn(table, "Situação") || column == this.getColumn(table, "Usuário") || column == this.getColumn(table, "Cliente") || column == this.getColumn(table, "Forn.") || column == this.getColumn(table, "Data") || column == this.getColumn(table, "Hora") || column == this.getColumn(table, "Cpf/Cnpj") || column == this.getColumn(table, "Título") || column == this.getColumn(table, "Data") || column == this.getColumn(table, "Data Emissão") ||  column == this.getColumn(table, "Data Saida")  || column == this.getColumn(table, "Data Saida/Entrega") || column == this.getColumn(table, "Vencimento") || column == this.getColumn(table, "Pagamento") || column == this.getColumn(table, "Emissão") || column == this.getColumn(table, "Baixar") || column == this.getColumn(table, "Parcela") || column == this.getColumn(table, "Forma de Pagamento") || column == this.getColumn(table, "UF Origem") || column == this.getColumn(table, "UF Destino") || column == this.getColumn(table, "Aliquota (%)") || column == this.getColumn(table, "Data Ocorrência") || column == this.getColumn(table, "Número Documento") || column == this.getColumn(table, "Nosso Número") || column == this.getColumn(table, "Juros") || column == this.getColumn(table, "Multa") || column == this.getColumn(table, "Qtd.") || column == this.getColumn(table, "Valor Pago") || column == this.getColumn(table, "Valor Boleto") || column == this.getColumn(table, "POS Controle") ||column == this.getColumn(table, "TEF") || column == this.getColumn(table, "Ordem") || column == this.getColumn(table, "Destino Lançamento") || column == this.getColumn(table, "UN")) {
			setHorizontalAlignment(SwingConstants.CENTER);
		}else if(column == this.getColumn(table, "Valor Unitário") || column == this.getColumn(table, "Vlr. Venda") || column == this.getColumn(table, "Valor Unit") || column == this.getColumn(table, "Valor") || column == this.getColumn(table, "Quantidade") || column == this.getColumn(table, "Saldo Final") || column == this.getColumn(table, "Saldo Inicial") || column == this.getColumn(table, "Valor Saldo") || column == this.getColumn(table, "Valor Entrada") || column == this.getColumn(table, "Valor Saida") || column == this.getColumn(table, "Est Anterior") || column == this.getColumn(table, "Valor Subtotal") || column == this.getColumn(table, "Valor Total") || column == this.getColumn(table, "Total") || column == this.getColumn(table, "Valor Título") || column == this.getColumn(table, "Est Atual")) {
			setHorizontalAlignment(SwingConstants.RIGHT);
		}else {
			setHorizontalAlignment(SwingConstants.LEFT);
		}

		// Even view rows use the Table.rowPair.background key and odd rows use
		// Table.rowOdd.background, with white as the fallback. These stripe colors are the base
		// that the later steps may replace.
		if (row % 2 == 0) {
			foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
			background = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);
		} else {
			foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
			background = FlatUIUtils.getUIColor("Table.rowOdd.background", Color.WHITE);
		}

		// The "#" and "Item" columns use their own striped background keys. The row reported by
		// table.getSelectedRow, which is the first selected row, shows only a play icon. Other
		// rows show their 1-based view position whatever the model holds: row 0 displays "1" and
		// row 4 displays "5".
		if (column == this.getColumn(table, "#") || column == this.getColumn(table, "Item")) {
			if (row % 2 == 0) {
				foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
				background = FlatUIUtils.getUIColor("Table.firstRowPair.background", Color.WHITE);
			} else {
				foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
				background = FlatUIUtils.getUIColor("Table.firstRowOdd.background", Color.WHITE);
			}
			if(table.getSelectedRow() == row){
				// The icon is loaded through the thread context class loader on each call. Its
				// path is relative to the classpath root and has no leading slash.
				ClassLoader loader = Thread.currentThread().getContextClassLoader(); 	    
				URL url = loader.getResource("icons/icons8_play_15px.png"); 
				icon = new ImageIcon(url);
				value  = null;
			}else {
				icon = null;
				value = String.valueOf(row + 1);
			}
		}

		// In flag columns, the value's text counts as true only when it reads "true" in any letter
		// case. A Boolean true or the string "TRUE" shows the check icon; false, null (whose text
		// is "null") or any other text shows the empty circle. The text is blanked so that only
		// the icon shows.
		if(column == this.getColumn(table, "Status Atendimento") || column == this.getColumn(table, "Gerente") || column == this.getColumn(table, "Inativo") || column == this.getColumn(table, "POS Controle") || column == this.getColumn(table, "ValnoDor Pay") || column == this.getColumn(table, "TEF") || column == this.getColumn(table, "NF-e") || column == this.getColumn(table, "NFC-e")) {
			boolean status = Boolean.valueOf(String.valueOf(value));
			Color success = FlatUIUtils.getUIColor("Success", Color.GREEN);
			Color secondary = FlatUIUtils.getUIColor("Secondary", Color.GRAY);
			// On a selected cell, both icons switch to the Table.foreground color, with white as
			// the fallback.
			if(isSelected) {
				success = FlatUIUtils.getUIColor("Table.foreground", Color.WHITE);
				secondary = FlatUIUtils.getUIColor("Table.foreground", Color.WHITE);
			}
			if(status) {
				value = "";
				icon = UIUtils.createIcon("icons/svg/task_alt.svg", success, 0.75f);
			}else {
				value = "";
				icon = UIUtils.createIcon("icons/svg/circle.svg", secondary, 0.75f);
			}

		}

		// Due-date highlighting needs a Situação column. It must run before the formatting step
		// below, which turns the LocalDate into text and would make this check fail.
		if(column == this.getColumn(table, "Vencimento") &&  isColumnExiste(table,"Situação") && value instanceof LocalDate) {
			LocalDate hoje = LocalDate.now();
			// The date is read again from the table at the same view position. The Situação value
			// is turned into text, so a null becomes "null" and simply does not match.
			LocalDate vencimento = (LocalDate) table.getValueAt(row, this.getColumn(table, "Vencimento"));
			String situacao = String.valueOf(table.getValueAt(row, this.getColumn(table, "Situação")));
			if(vencimento != null) {
				// With situação "A", a date before today gets the danger colors from UIManager,
				// and a date equal to today gets only an orange foreground. For a due date of the
				// 10th: on the 9th the cell looks normal, on the 10th it is orange, and on the
				// 11th it shows the danger colors.
				if(hoje.isAfter(vencimento) && situacao.equals("A") ) {
					foreground = UIManager.getColor("ValnoDor.Table.danger.foreground");
					background = UIManager.getColor("ValnoDor.Table.danger.background");
				}
				if(hoje.isEqual(vencimento) && situacao.equals("A")) {
					foreground = ErpColors.ORANGE;
				}
			}
		}

		// Numbers, dates and times are replaced here by their formatted text. Every check after
		// this point therefore sees a String for those values.
		if (value instanceof BigDecimal) {
			value = FormatterUtil.currency((BigDecimal) value);
		} else if (value instanceof LocalDate) {
			value = DataUtil.asLocalDate(((LocalDate) value));
		} else if (value instanceof LocalTime) {
			value = DataUtil.asLocalTime(((LocalTime) value));
		}

		// Any Status text other than exactly "Aberto" gets the red foreground and the lock icon.
		// These icons are loaded with Class.getResource and a leading slash, which resolves from
		// the classpath root.
		if (column == this.getColumn(table, "Status") && value instanceof String) {
			String status = String.valueOf(value);

			if ("Aberto".equals(status)) {
				foreground = new Color(58, 201, 108);
				icon = new ImageIcon(this.getClass().getResource("/icons/icons8_unlock_private_15px.png"));

			} else {
				foreground = new Color(204, 63, 89);
				icon = new ImageIcon(this.getClass().getResource("/icons/icons8_secure_15px_1.png"));
			}

		}
		// Only Boolean values are turned into radio-button icons. The text is blanked so that only
		// the icon shows.
		if (column == this.getColumn(table, "Baixar") && value instanceof Boolean) {
			Boolean marcado = Boolean.valueOf(value.toString());
			if (marcado) {
				value = "";
				icon = new ImageIcon(this.getClass().getResource("/icons/icons8_checked_radio_button_20px.png"));
			} else {
				value = "";
				icon = new ImageIcon(this.getClass().getResource("/icons/icons8_unchecked_radio_button_20px.png"));
			}
		}
		// Situação text sets only the foreground. The background keeps the stripe or danger color
		// set earlier.
		if (column == this.getColumn(table, "Situação") && value instanceof String) {
			String tipo = String.valueOf(value);
			switch (tipo) {
			case "Em Estoque":
				foreground = new Color(0, 102, 0);
				break;
			case "Consignado":
				foreground = new Color(0, 51, 255);
				break;
			default:
				foreground = new Color(102, 102, 102);
				break;
			}
		}

		// Selection colors are applied after all the content-based colors, so a selected cell
		// shows the selection scheme whatever its status. The column check runs second, so its
		// colors win when both hold.
		if (table.isRowSelected(row)) {
			if (isSelected) {
				foreground = FlatUIUtils.getUIColor("TableSelectedForeground", Color.WHITE);
				background = FlatUIUtils.getUIColor("TableSelectedBackground", new Color(47, 134,222));
			}
		}

		if (table.isColumnSelected(column)) {
			if (isSelected) {
				foreground = FlatUIUtils.getUIColor("TableColumnSelectedForeground", Color.WHITE);
				background = FlatUIUtils.getUIColor("TableColumnSelectedBackground", new Color(47, 134,222));
			}
		}

		// A non-text value, such as an icon cell whose value was set to null, clears the tooltip
		// so an earlier cell's tooltip does not remain on the shared component.
		if(value instanceof String) {
			this.setToolTipText((String) value);
		} else {
			this.setToolTipText(null);
		}
		this.setValue(value);
		this.setIcon(icon);
		this.setForeground(foreground);
		this.setBackground(background);

		return this;
	}

	/**
	 * Returns the view index of the column whose identifier equals name. The column model throws
	 * when nothing matches; the exception is swallowed and -2 is returned, which no real column
	 * index equals.
	 */
	private int getColumn(JTable table, String name) {
		int index = -2;
		try {
			index = table.getColumnModel().getColumnIndex(name);
		} catch (Exception e) {
		}

		return index;
	}

	/**
	 * Reports whether the table has a column with this identifier. It returns true only when the
	 * lookup returns without throwing and the index is not -1.
	 */
	private  boolean isColumnExiste(JTable table, String name) {
		boolean existe  = false;
		int index = -2;
		try {
			index = table.getColumnModel().getColumnIndex(name);
			existe  = index != -1;
		} catch (Exception ex) {
			existe = false;
		}
		return existe ;
	}
}
