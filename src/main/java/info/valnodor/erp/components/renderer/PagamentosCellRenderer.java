/*
 * Renders cells with everything centred, striped rows and selection colours taken from
 * look-and-feel keys. The superclass runs first and the method returns this, so the settings made
 * after that call are the ones painted.
 */
package info.valnodor.erp.components.renderer;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PagamentosCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        Color foreground = null;
        Color background = null;
        ImageIcon icon = null;

        this.setHorizontalAlignment(CENTER);

        if (row % 2 == 0) {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);
        } else {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowOdd.background", Color.WHITE);
        }

        // A selected cell on a selected row takes the "TableSelected" colours. The column test
        // below runs later, so its colours win when both hold.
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

        if(value instanceof String){
            this.setToolTipText((String) value);
        } else {
            this.setToolTipText(null);
        }

        // The raw value is shown through toString without formatting, and null shows as empty
        // text. The null icon clears any icon left on the shared component.
        this.setValue(value);
        this.setIcon(icon);
        this.setForeground(foreground);
        this.setBackground(background);

        return this;
    }
}
