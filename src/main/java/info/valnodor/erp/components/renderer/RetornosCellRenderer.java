/*
 * Renders JTable cells with alignment chosen per column and alternating row backgrounds taken from
 * FlatLaf UI keys. Text in the "Ocorrência" column is drawn as a separate component: a rounded
 * colored badge inside a padded panel, with the color chosen by the text. Every other cell is
 * painted by this renderer itself, and its colors, tooltip and icon are set again on each call
 * because Swing reuses the one component for every cell. Column positions are found by identifier
 * through getColumn on every call.
 */
package info.valnodor.erp.components.renderer;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.components.EPanelRound;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class RetornosCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Runs the default setup first, which places the value, the selection colors and the focus
		// border. The lines below then override the colors and alignment it chose.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		Color foreground = null;
		Color background = null;
		ImageIcon icon = null;

		// Alignment is set on every call because the shared renderer would otherwise keep the
		// alignment of the last cell it painted. A name that is not a column of this table
		// resolves to -2, so it never matches.
		if(column == this.getColumn(table, "#") || column == this.getColumn(table, "Ocorrência") || column == this.getColumn(table, "Vencimento") || column == this.getColumn(table, "Data Importação") || column == this.getColumn(table, "Data Ocorrência") || column == this.getColumn(table, "Número Documento") || column == this.getColumn(table, "Nosso Número") || column == this.getColumn(table, "Juros") || column == this.getColumn(table, "Multa") || column == this.getColumn(table, "Valor Pago") || column == this.getColumn(table, "Valor Boleto") || column == this.getColumn(table, "UN")) {
			setHorizontalAlignment(SwingConstants.CENTER);
		}else if(column == this.getColumn(table, "Valor Unitário") || column == this.getColumn(table, "Valor Título")) {
			setHorizontalAlignment(SwingConstants.RIGHT);
		}else {
			setHorizontalAlignment(SwingConstants.LEFT);
		}

		// Even view rows use the Table.rowPair.background key and odd rows use
		// Table.rowOdd.background. White is the fallback when a key is not set.
		if (row % 2 == 0) {
			foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
			background = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);
		} else {
			foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
			background = FlatUIUtils.getUIColor("Table.rowOdd.background", Color.WHITE);
		}

		// Text in the Ocorrência column returns early as a badge, so the selection and tooltip
		// handling further down does not apply to it.
		if(column == this.getColumn(table, "Ocorrência") && value instanceof String) {

			EPanelRound panel = null;
			Color corFundo = Color.red;

			String tipo = String.valueOf(value);

			// The badge color follows the text. Rejeitado and Recebido get a lighter shade on even
			// rows and a darker one on odd rows, Confirmado gets one blue for all rows, and any
			// other text gets a dark gray.
			switch(tipo) {

			case "Rejeitado":
				foreground = Color.WHITE;
				if (row % 2 == 0) {
					corFundo = new Color(235, 77, 75);
				} else {
					corFundo = new Color(215, 57, 55);
				}
				break;

			case "Recebido":
				foreground = Color.WHITE;
				if (row % 2 == 0) {
					corFundo = new Color(106, 176, 76);
				} else {
					corFundo = new Color(86, 156, 56);
				}
				break;

			case "Confirmado":
				foreground = Color.WHITE;
				corFundo = new Color(46, 134, 222);
				break;

			default:
				foreground = Color.WHITE;
				corFundo = new Color(47, 53, 66);
				break;
			}

			// A new outer panel and badge are built on each call. The 4-pixel empty border on the
			// outer panel leaves a gap in the row color around the rounded badge.
			JPanel panelEmpty = new JPanel();
			panelEmpty.setLayout(new BorderLayout());
			panelEmpty.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			panel = new EPanelRound();
			panel.setLayout(new BorderLayout());
			panel.setRoundTopLeft(30);
			panel.setRoundTopRight(30);
			panel.setRoundBottomLeft(30);
			panel.setRoundBottomRight(30);
			panel.setBackground(corFundo);
			JLabel label = new JLabel();
			label.setText((String) value);
			label.setToolTipText((String) value);
			label.setForeground(Color.WHITE);
			label.setHorizontalAlignment(SwingConstants.CENTER);
			panel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
			panel.add(label, BorderLayout.CENTER);
			panelEmpty.add(panel, BorderLayout.CENTER);
			// The gap around the badge turns to the selection blue only when the row is selected
			// and the cell is painted as selected. Otherwise it keeps the striped row color.
			if (table.isRowSelected(row) && isSelected) {
				panelEmpty.setBackground(new Color(47, 134,222));
			} else {
				panelEmpty.setBackground(background);
			}

			return panelEmpty;

		}
		// Both checks must hold before the selection colors replace the stripe colors.
		if (table.isRowSelected(row)) {
			if (isSelected) {
				foreground = Color.WHITE;
				background = new Color(47, 134,222);
			}
		}
		// A non-text value clears the tooltip, so a tooltip from an earlier cell does not carry
		// over on the reused component.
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
	 * when no column matches; the exception is swallowed and -2 is returned. No real column index
	 * equals -2, so any comparison against it is false.
	 */
	private int getColumn(JTable table, String name) {
		int index = -2;
		try {
			index = table.getColumnModel().getColumnIndex(name);
		} catch (Exception e) {
		}

		return index;
	}
}
