/*
 * Paints Boolean cells with one check box that is reconfigured and returned for every cell,
 * centred and coloured like the table.
 */
package info.valnodor.erp.components.renderer;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a Boolean cell (or the text "true"/"false") as a centred check box, with the table's
 * selection colours.
 */
public class BooleanRenderer extends DefaultTableCellRenderer {

    private final JCheckBox checkBox = new JCheckBox();

    public BooleanRenderer() {
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        checkBox.setBorderPainted(false);
        checkBox.setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Other values go through their text, and parseBoolean ignores case, so "TRUE" is checked
        // while null or any other text is not.
        checkBox.setSelected(value instanceof Boolean b ? b : Boolean.parseBoolean(String.valueOf(value)));
        checkBox.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        checkBox.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        // Looks disabled when the table or this cell cannot be edited.
        checkBox.setEnabled(table.isEnabled() && table.isCellEditable(row, column));
        return checkBox;
    }
}
