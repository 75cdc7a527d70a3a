/*
 * Renders JTable cells with the same alignment, striping, overdue-date highlighting, value
 * formatting and Situação coloring as StripedCellRenderer, and adds whole-row marking driven by
 * the table's Inativo column. The Inativo flag of each row paints every cell of that row with the
 * danger colors, and the Inativo column itself shows an icon instead of text. Steps run in a fixed
 * order, each free to overwrite the colors, value and icon left by earlier ones, and selection
 * colors come last. Column positions are found by identifier on every call.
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
import java.time.LocalDate;
import java.time.LocalTime;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class VeiculosCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The superclass call has already placed the raw value. Later steps may swap it for
		// formatted or empty text, so the setValue near the end is the one that shows.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);


		Color foreground = null;
		Color background = null;
		Icon icon = null;

		// Alignment is set on every call because the one component paints every cell. Names absent
		// from this table resolve to -2 and never match.
		if(column == this.getColumn(table, "#") || column == this.getColumn(table, "Sit. Trib. Origem") || column == this.getColumn(table, "Sit. Trib. Destino") || column == this.getColumn(table, "CFOP Origem (xml)") || column == this.getColumn(table, "CFOP Destino") || column == this.getColumn(table, "Aniversário") || column == this.getColumn(table, "Status Atendimento") || column == this.getColumn(table, "Item") || column == this.getColumn(table, "Cupom") || column == this.getColumn(table, "Série") || column == this.getColumn(table, "Doc.") || column == this.getColumn(table, "UF") || column == this.getColumn(table, "IBGE") || column == this.getColumn(table, "Código") || column == this.getColumn(table, "Tipo") || column == this.getColumn(table, "Aberto em") || column == this.getColumn(table, "Fechado em") || column == this.getColumn(table, "Status") || column == this.getColumn(table, "Situação") || column == this.getColumn(table, "Usuário") || column == this.getColumn(table, "Cliente") || column == this.getColumn(table, "Forn.") || column == this.getColumn(table, "Data") || column == this.getColumn(table, "Hora") || column == this.getColumn(table, "Cpf/Cnpj") || column == this.getColumn(table, "Título") || column == this.getColumn(table, "Data") || column == this.getColumn(table, "Data Emissão") ||  column == this.getColumn(table, "Data Saida")  || column == this.getColumn(table, "Data Saida/Entrega") || column == this.getColumn(table, "Vencimento") || column == this.getColumn(table, "Pagamento") || column == this.getColumn(table, "Emissão") || column == this.getColumn(table, "Baixar") || column == this.getColumn(table, "Parcela") || column == this.getColumn(table, "Forma de Pagamento") || column == this.getColumn(table, "UF Origem") || column == this.getColumn(table, "UF Destino") || column == this.getColumn(table, "Aliquota (%)") || column == this.getColumn(table, "Data Ocorrência") || column == this.getColumn(table, "Número Documento") || column == this.getColumn(table, "Nosso Número") || column == this.getColumn(table, "Juros") || column == this.getColumn(table, "Multa") || column == this.getColumn(table, "Qtd.") || column == this.getColumn(table, "Valor Pago") || column == this.getColumn(table, "Valor Boleto") || column == this.getColumn(table, "UN")) {
			setHorizontalAlignment(SwingConstants.CENTER);
		}else if(column == this.getColumn(table, "Valor Unitário") || column == this.getColumn(table, "Vlr. Venda") || column == this.getColumn(table, "Valor Unit") || column == this.getColumn(table, "Valor") || column == this.getColumn(table, "Quantidade") || column == this.getColumn(table, "Saldo Final") || column == this.getColumn(table, "Saldo Inicial") || column == this.getColumn(table, "Valor Saldo") || column == this.getColumn(table, "Valor Entrada") || column == this.getColumn(table, "Valor Saida") || column == this.getColumn(table, "Est Anterior") || column == this.getColumn(table, "Valor Subtotal") || column == this.getColumn(table, "Valor Total") || column == this.getColumn(table, "Total") || column == this.getColumn(table, "Valor Título") || column == this.getColumn(table, "Est Atual")) {
			setHorizontalAlignment(SwingConstants.RIGHT);
		}else {
			setHorizontalAlignment(SwingConstants.LEFT);
		}

		// Even view rows take Table.rowPair.background and odd rows take Table.rowOdd.background,
		// with white as the fallback. These stripe colors are the base for the later steps.
		if (row % 2 == 0) {
			foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
			background = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);
		} else {
			foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
			background = FlatUIUtils.getUIColor("Table.rowOdd.background", Color.WHITE);
		}

		// This check must come before the formatting step, because it relies on the value still
		// being a LocalDate. It also requires that a Situação column exists.
		if(column == this.getColumn(table, "Vencimento") &&  isColumnExiste(table,"Situação") && value instanceof LocalDate) {
			LocalDate hoje = LocalDate.now();
			LocalDate vencimento = (LocalDate) table.getValueAt(row, this.getColumn(table, "Vencimento"));
			String situacao = String.valueOf(table.getValueAt(row, this.getColumn(table, "Situação")));
			if(vencimento != null) {
				// With situação "A", a past due date gets the danger colors, and today's date only
				// an orange foreground. For a due date of the 10th, the cell is normal on the 9th,
				// orange on the 10th and shows the danger colors on the 11th.
				if(hoje.isAfter(vencimento) && situacao.equals("A") ) {
					foreground = UIManager.getColor("ValnoDor.Table.danger.foreground");
					background = UIManager.getColor("ValnoDor.Table.danger.background");
				}
				if(hoje.isEqual(vencimento) && situacao.equals("A")) {
					foreground = ErpColors.ORANGE;
				}
			}
		}

		// Numbers, dates and times become formatted text here, so the checks that follow see a
		// String.
		if (value instanceof BigDecimal) {
			value = FormatterUtil.currency((BigDecimal) value);
		} else if (value instanceof LocalDate) {
			value = DataUtil.asLocalDate(((LocalDate) value));
		} else if (value instanceof LocalTime) {
			value = DataUtil.asLocalTime(((LocalTime) value));
		}

		// Situação text changes only the foreground. An inactive row overrides it just below.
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
		
		// The table must have an Inativo column holding a Boolean in every row. The value is cast
		// and unboxed on every call, for every column of the row.
		boolean inativo = (Boolean) table.getValueAt(row, this.getColumn(table, "Inativo"));
		
		// An inactive row takes the danger colors in every column. They replace the stripe,
		// overdue and Situação colors set above, and only the selection colors below can replace
		// them.
		if(inativo) {
			foreground = UIManager.getColor("ValnoDor.Table.danger.foreground");
			background = UIManager.getColor("ValnoDor.Table.danger.background");
		}
		
		// The Inativo cell shows no text, only an icon. An inactive row gets a check icon in the
		// Danger color (green as fallback); any other row gets a circle in the Secondary color. On
		// a selected cell the icon is white.
		if(column == this.getColumn(table, "Inativo")) {
			if(inativo) {
				value = "";
				icon = UIUtils.createIcon("icons/svg/task_alt.svg", isSelected ? Color.WHITE: FlatUIUtils.getUIColor("Danger", Color.GREEN), 0.75f);
			}else {
				value = "";
				icon = UIUtils.createIcon("icons/svg/circle.svg", isSelected ? Color.WHITE: FlatUIUtils.getUIColor("Secondary", Color.GRAY), 0.75f);
			}
		}
		
		// Selection colors are applied after the content-based colors, so a selected cell shows
		// the selection scheme even on an inactive row. The column check runs second, so its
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

		// A non-text value clears the tooltip so an earlier cell's tooltip does not stay on the
		// shared component.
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
	 * Returns the view index of the column whose identifier equals name. When nothing matches, the
	 * thrown exception is swallowed and -2 is returned, which no real column index equals.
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
