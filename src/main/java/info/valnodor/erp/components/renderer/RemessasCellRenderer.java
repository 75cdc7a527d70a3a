/*
 * Renders remittance table cells with the same flow as PagamentosCellRenderer. The superclass runs
 * first; then alignment by header name, striped rows and look-and-feel selection colours are
 * applied. The method returns this, so these later settings are what gets painted. Values are
 * displayed as they arrive, without type formatting.
 */
package info.valnodor.erp.components.renderer;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 *  custom render para getionar a les da tabela de remessas de cobrança
 */
public class RemessasCellRenderer extends DefaultTableCellRenderer {

    private static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        Color foreground = null;
        Color background = null;
        ImageIcon icon = null;

        // Seven headers are centred, "Valor" is right-aligned and everything else is left-aligned.
        // A header the table lacks gives -2 and never matches.
        if (column == getColumn(table, "#")
                || column == getColumn(table, "Vencimento")
                || column == getColumn(table, "Forma Pgto.")
                || column == getColumn(table, "Cliente")
                || column == getColumn(table, "Número")
                || column == getColumn(table, "Série")
                || column == getColumn(table, "Parcela")) {

            this.setHorizontalAlignment(CENTER);

        } else if (column == getColumn(table, "Valor")) {
            this.setHorizontalAlignment(RIGHT);

        } else {

            this.setHorizontalAlignment(LEFT);
        }

        if (row % 2 == 0) {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);
        } else {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowOdd.background", Color.WHITE);
        }

        // A selected cell on a selected row takes the "TableSelected" colours. If its column is
        // selected too, the later column test replaces them.
        if (table.isRowSelected(row)) {

            if (isSelected) {
                foreground = FlatUIUtils.getUIColor("TableSelectedForeground", Color.WHITE);
                background = FlatUIUtils.getUIColor("TableSelectedBackground", new java.awt.Color(47, 134, 222));
            }
        }

        if (table.isColumnSelected(column)) {
            if (isSelected) {
                foreground = FlatUIUtils.getUIColor("TableColumnSelectedForeground", Color.WHITE);
                background = FlatUIUtils.getUIColor("TableColumnSelectedBackground", new java.awt.Color(47, 134, 222));
            }
        }

        // A non-String value clears the tooltip left from an earlier cell.
        if (value instanceof String) {
            setToolTipText((String) value);
        } else {
            setToolTipText(null);
        }


        setValue(value);
        // The icon is always null here, which removes any icon from the reused component.
        setIcon(icon);
        setForeground(foreground);
        setBackground(background);

        return this;
    }

    /**
     * Starts at -2 and keeps that value when getColumnIndex throws for an unknown header, since
     * any exception is swallowed.
     */
    private int getColumn(JTable table, String name) {
        int i = -2;
        try {
            i = table.getColumnModel().getColumnIndex(name);
        } catch (Exception ex) {
        }
        return i;
    }
}
