/*
 * Renders a listing table with column alignment chosen by header name, FlatLaf zebra stripes, and
 * a text color for the "Situação" column based on its status word. The superclass runs first, so
 * every color set afterwards applies directly to the returned component, including the fixed blue
 * used for selected cells.
 */
package info.valnodor.erp.components.renderer;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class ExportarXmlCellRenderer extends DefaultTableCellRenderer {
    public ExportarXmlCellRenderer() {
    }

    @Override
    public Component getTableCellRendererComponent(final JTable jtable, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        // Calling super first lets it set the text, border and default colors, which the lines
        // below then overwrite.
        super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, column);

        Color foreground = null;
        Color background = null;
        Icon icon = null;

        if (column == getColumn(jtable, "Tipo") || column == getColumn(jtable, "Número") || column == getColumn(jtable, "Série") || column == getColumn(jtable, "Data")) {
            setHorizontalAlignment(SwingConstants.CENTER);
        } else if (column == getColumn(jtable, "Valor Total")) {
            setHorizontalAlignment(SwingConstants.RIGHT);
        } else {
            setHorizontalAlignment(SwingConstants.LEFT);
        }

        if (row % 2 == 0) {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);
        } else {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowOdd.background", Color.WHITE);
        }

        // Only String values are matched: "Autorizada" or "Aprovada" turn the text green,
        // "Cancelada" turns it red, and any other status turns it gray.
        if (column == getColumn(jtable, "Situação") && (value instanceof String)) {
            switch (String.valueOf(value)) {
                case "Autorizada", "Aprovada" -> foreground = FlatUIUtils.getUIColor("Success", Color.GREEN);
                case "Cancelada" -> foreground = FlatUIUtils.getUIColor("Danger", Color.RED);
                default -> foreground = FlatUIUtils.getUIColor("Secondary", Color.GRAY);
            }

        }

        // This comes after the status coloring, so a selected Situação cell shows white text
        // instead of its status color.
        if (isSelected) {
            foreground = new Color(255, 255, 255);
            background = new Color(51, 153, 255);
        }

        if (value instanceof final String v) {
            setToolTipText(v);
        } else {
            setToolTipText(null);
        }

        setValue(value);
        setIcon(icon);
        setForeground(foreground);
        setBackground(background);

        return this;
    }

    /**
     * Returns the view index of the named column, or -2 when the name is not found, so a missing
     * column never equals a real column index.
     */
    private int getColumn(final JTable table, final String name) {
        int index = -2;

        try {
            index = table.getColumnModel().getColumnIndex(name);
        } catch (final Exception e) {
        }

        return index;
    }

    @SuppressWarnings("unused")
    private boolean isColumnExiste(final JTable table, final String name) {
        boolean index = false;

        try {
            index = table.getColumnModel().getColumnIndex(name) != -1;
        } catch (final Exception ex) {
            index = false;
        }

        return index;
    }
}
