/*
 * Paints cells of an import table: alignment comes from fixed column positions, rows are striped,
 * and text color depends on the row's "Encomenda", "Fatorado" and "Código" values. The table must
 * have "Encomenda" and "Fatorado" columns, because getColumnIndex throws for a missing identifier
 * and nothing here catches it. The renderer returns itself, so colors and alignment are reset on
 * every call.
 */
package info.valnodor.erp.components.renderer;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class ImportaXMLCellRenderer extends DefaultTableCellRenderer {

    public final DefaultTableCellRenderer DEFAULT_RENDERER = new DefaultTableCellRenderer();

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        Color foreground = null;
        Color background = null;

        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        switch (column) {
            // Alignment goes by view position, not column name, so moving a column also moves
            // which alignment it gets.
            case 0, 1, 3, 5, 10, 12, 14, 16 -> setHorizontalAlignment(SwingConstants.CENTER);
            case 6, 7, 8, 9, 11, 13, 15 -> setHorizontalAlignment(SwingConstants.RIGHT);
            default -> setHorizontalAlignment(SwingConstants.LEFT);
        }

        // Even view rows use the "rowPair" background and odd rows use "rowOdd".
        if (row % 2 == 0) {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);
        } else {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowOdd.background", Color.WHITE);
        }

        if (isSelected) {
            var encomenda = Boolean.valueOf(String.valueOf(table.getValueAt(row, table.getColumnModel().getColumnIndex("Encomenda"))));
            if (encomenda) {
                foreground = FlatUIUtils.getUIColor("Warn", Color.YELLOW);
            }
        }

        if (row >= 0) {
            // The flag is read through String.valueOf and Boolean.valueOf, so only a value whose
            // text is "true" (any case) counts; null becomes "null" and reads as false.
            var encomenda = Boolean.valueOf(String.valueOf(table.getValueAt(row, table.getColumnModel().getColumnIndex("Encomenda"))));
            if (encomenda) {
                foreground = FlatUIUtils.getUIColor("Warn", Color.YELLOW);
            }
        }

        if (row >= 0) {
            // Checked after "Encomenda", so a row with both flags true shows the "Success" color
            // rather than "Warn".
            var fatorado = Boolean.valueOf(String.valueOf(table.getValueAt(row, table.getColumnModel().getColumnIndex("Fatorado"))));
            if (fatorado) {
                foreground = FlatUIUtils.getUIColor("Success", Color.GREEN);
            }
        }

        // Only the cell at view position 1 checks "Código"; a value of "Novo" in any case turns it
        // red, above either flag color.
        if (column == 1) {
            var codigo = String.valueOf(table.getValueAt(row, table.getColumnModel().getColumnIndex("Código")));
            if (codigo.equalsIgnoreCase("Novo")) {
                foreground = FlatUIUtils.getUIColor("Danger", Color.RED);
            }
        }

        // Applied last, so on a selected column this fixed white-on-blue wins over every flag
        // color.
        if (table.isColumnSelected(column) && isSelected) {
            foreground = new Color(255, 255, 255);
            background = new Color(51, 153, 255);
        }

        this.setForeground(foreground);
        this.setBackground(background);

        return this;
    }
}
