/*
 * Renders a markup table in which alignment is chosen by column name and rows are striped. The "#"
 * column shows the 1-based row number in its own shades, and the "Venda Novo", "% Lucro Bruto" and
 * "% Custo Oper." columns get fixed yellowish tints. Colors are set before calling the superclass,
 * which uses them as the unselected colors and paints a selected cell with the table's own
 * selection colors. Column positions are looked up by identifier on each call.
 */
package info.valnodor.erp.components.renderer;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class MarkupCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        Color foreground = null;
        Color background = null;
        ImageIcon icon = null;
        // Each getColumn call gives -2 for a missing column, so an absent name never matches a
        // real cell position.
        if (column == this.getColumn(table, "#") || column == this.getColumn(table, "Código") ||
                column == this.getColumn(table, "% Lucro Liquido") || column == this.getColumn(table, "% Lucro Bruto") ||
                column == this.getColumn(table, "% Custo Oper.")) {
            this.setHorizontalAlignment(SwingConstants.CENTER);
        } else {
            if ((column == this.getColumn(table, "Custo") || column == this.getColumn(table, "Venda Orig.") ||
                    column == this.getColumn(table, "Venda Novo") ||
                    column == this.getColumn(table, "Lucro Liquido") || column == this.getColumn(table, "Lucro Bruto") ||
                    column == this.getColumn(table, "Custo Oper."))) {
                this.setHorizontalAlignment(SwingConstants.RIGHT);
            } else {
                this.setHorizontalAlignment(SwingConstants.LEFT);
            }
        }

        if (row % 2 == 0) {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);
        } else {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowOdd.background", Color.WHITE);
        }

        if (column == this.getColumn(table, "#")) {
            if (row % 2 == 0) {
                foreground = UIManager.getColor("Table.foreground");
                background = UIManager.getColor("Table.firstRowPair.background");
            } else {
                foreground = UIManager.getColor("Table.foreground");
                background = UIManager.getColor("Table.firstRowOdd.background");
            }
            // The model value is replaced by the view row number plus one, so row 0 shows "1" and
            // the numbering stays in order after sorting.
            value = String.valueOf(row + 1);
        }

        // These fixed tints replace the stripe colors for the three highlighted columns; even rows
        // use the lighter shade 247,245,223 and odd rows the darker 237,235,206.
        if (column == this.getColumn(table, "Venda Novo") || column == this.getColumn(table, "% Lucro Bruto") ||
                column == this.getColumn(table, "% Custo Oper.")) {
            if (row % 2 == 0) {
                foreground = new Color(28, 26, 0);
                background = new Color(247, 245, 223);
            } else {
                foreground = new Color(28, 26, 0);
                background = new Color(237, 235, 206);
            }
        }

        // This white-on-blue is passed to super as the unselected color; because of the isSelected
        // condition, super then swaps in the table's selection colors on that cell.
        if (table.isColumnSelected(column) && isSelected) {
            foreground = new Color(255, 255, 255);
            background = new Color(51, 153, 255);
        }

        this.setForeground(foreground);
        this.setBackground(background);
        // super sets the value and the table font and applies the colors set above, so it must run
        // after them.
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The font is made bold after super, which resets the font to the table's on each call, so
        // the bold affects only the "#" cell of the selected row.
        if (column == this.getColumn(table, "#") && table.getSelectedRow() == row)
            this.setFont(this.getFont().deriveFont(Font.BOLD));
        return component;
    }

    /**
     * Returns the column-model position for the identifier, or -2 when getColumnIndex throws
     * because the column is absent.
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
