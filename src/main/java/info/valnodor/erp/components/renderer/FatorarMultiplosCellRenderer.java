/*
 * Colors the rows of an item table by layering several rules in order: FlatLaf zebra stripes, a
 * gray tint on a fixed set of named columns, a green tint on rows whose "Fatorado" value reads as
 * true, and then selection highlighting. Each later rule overwrites the colors of the earlier
 * ones. The superclass runs first, so these colors reach the returned component.
 */
package info.valnodor.erp.components.renderer;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class FatorarMultiplosCellRenderer extends DefaultTableCellRenderer {

    public final DefaultTableCellRenderer DEFAULT_RENDERER = new DefaultTableCellRenderer();

    public FatorarMultiplosCellRenderer() {
    }

    @Override
    public Component getTableCellRendererComponent(final JTable jtable, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        Color foreground = null;
        Color background = null;

        super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, column);

        // Alignment goes by view column position, not by name, so it follows whatever columns sit
        // at positions 2, 6, 8 and 9 after any reordering.
        switch (column) {
            case 2 -> setHorizontalAlignment(SwingConstants.LEFT);
            case 6 -> setHorizontalAlignment(SwingConstants.RIGHT);
            case 8 -> setHorizontalAlignment(SwingConstants.RIGHT);
            case 9 -> setHorizontalAlignment(SwingConstants.RIGHT);
            default -> setHorizontalAlignment(SwingConstants.CENTER);
        }

        if (row % 2 == 0) {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);
        } else {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowOdd.background", Color.WHITE);
        }

        // getColumnIndex throws IllegalArgumentException when a header is absent, so each of these
        // names, plus "Fatorado", must exist in the column model or rendering fails.
        if (column == jtable.getColumnModel().getColumnIndex("Item") || column == jtable.getColumnModel().getColumnIndex("Ref.") || column == jtable.getColumnModel().getColumnIndex("Descrição") || column == jtable.getColumnModel().getColumnIndex("UN XML") || column == jtable.getColumnModel().getColumnIndex("Qtd. XML") || column == jtable.getColumnModel().getColumnIndex("Qtd. Final") || column == jtable.getColumnModel().getColumnIndex("Valor")) {
            if (row % 2 == 0) {
                foreground = new Color(56, 56, 56);
                background = new Color(218, 223, 230);
            } else {
                foreground = new Color(56, 56, 56);
                background = new Color(202, 208, 217);
            }
        }

        if (row >= 0) {
            // Boolean.valueOf(String) is true only for "true" in any letter case; a null cell
            // becomes "null" and reads as false.
            final Boolean fatorado = Boolean.valueOf(String.valueOf(jtable.getValueAt(row, jtable.getColumnModel().getColumnIndex("Fatorado"))));
            if (fatorado) {
                if (row % 2 == 0) {
                    foreground = new Color(56, 56, 56);
                    background = new Color(166, 245, 203);
                } else {
                    foreground = new Color(56, 56, 56);
                    background = new Color(144, 245, 191);
                }
            }
        }

        // A selected row gets light blue; when column selection is enabled, the cell in a selected
        // column gets the darker blue with white text, which marks the crossing cell.
        if (isSelected) {
            foreground = new Color(56, 56, 56);
            background = new Color(184, 219, 255);
        }

        if (jtable.isColumnSelected(column) && isSelected) {
            foreground = new Color(255, 255, 255);
            background = new Color(51, 153, 255);
        }

        setForeground(foreground);
        setBackground(background);

        return this;
    }
}
