/*
 * Renders Boolean table cells as a centered checkbox, checked for TRUE and greyed out in columns 4
 * to 6 of a fixed set of rows, with striped or selection colors. The same checkbox instance is
 * returned for every cell, so each call resets its checked state, enablement and colors.
 */
package info.valnodor.erp.components.renderer;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.components.EJCheckBox;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class EJCheckBoxCellRenderer extends EJCheckBox implements TableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // Values that are neither Boolean nor null return the component with whatever state the previous cell
        // left. A null value is shown unchecked.
        if (value == null || value instanceof Boolean) {
            Color corFonte = null;
            Color corFundo = null;
            boolean valor = Boolean.TRUE.equals(value);
            this.setSelected(valor);
            this.setHorizontalAlignment(SwingConstants.CENTER);
            // Desabilita as colunas 4, 5 e 6 nas linhas indicadas.
            if (row == 0 || row == 16 || row == 19 || row == 24 || row == 30 || (row >= 36 && row <= 43) || row == 44 || (row >= 47)) {
                if ((column == 4) || (column == 5) || (column == 6)) {
                    this.setEnabled(false);
                } else {
                    this.setEnabled(true);
                }
            } else {
                this.setEnabled(true);
            }
            if (row % 2 == 0) {
                corFonte = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
                corFundo = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);
            } else {
                corFonte = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
                corFundo = FlatUIUtils.getUIColor("Table.rowOdd.background", Color.WHITE);
            }

            // Selection colors are fixed values rather than theme lookups, so they stay the same
            // in every theme.
            if (isSelected) {
                corFonte = new Color(248, 248, 248);
                corFundo = new Color(52, 142, 213);
            }

            this.setForeground(corFonte);
            this.setBackground(corFundo);
        }

        return this;
    }
}
