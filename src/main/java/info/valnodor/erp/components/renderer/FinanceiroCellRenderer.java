/*
 * Renders financial title rows, aligning columns by header name and striping rows from the FlatLaf
 * theme. Each row's "Vencimento" text is parsed as a dd/MM/yyyy date. When that row's "Situação"
 * is "A", the whole row turns to the theme's danger colors once the due date has passed, or to its
 * warn colors on the due date itself. Selection uses the table's own selection colors, and the
 * superclass is called last.
 */
package info.valnodor.erp.components.renderer;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.util.DataUtil;

import java.awt.Color;
import java.awt.Component;
import java.time.LocalDate;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class FinanceiroCellRenderer extends DefaultTableCellRenderer {

    public FinanceiroCellRenderer() {
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        Color foreground = null;
        Color background = null;
        ImageIcon icon = null;

        if (column == getColumn(table, "Situação") || column == getColumn(table, "Cliente") || column == getColumn(table, "Forn.") || column == getColumn(table, "Título") || column == getColumn(table, "Vencimento") || column == getColumn(table, "Pagamento") || column == getColumn(table, "Emissão") || column == getColumn(table, "Número") || column == getColumn(table, "Série") || column == getColumn(table, "Parcela") || column == getColumn(table, "Forma de Pagamento")) {
            setHorizontalAlignment(SwingConstants.CENTER);
        } else if (column == getColumn(table, "Valor Saldo") || column == getColumn(table, "Valor Total") || column == getColumn(table, "Valor Título")) {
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

        // The Vencimento column must exist and hold a String, because a missing name gives index
        // -2, which getValueAt cannot use, and any other type fails the cast. The date is read per
        // row, so every cell of an overdue row is colored, not only the date cell, and a null
        // parse result skips the coloring.
        final LocalDate vencimento = DataUtil.asLocalDate((String) table.getValueAt(row, getColumn(table, "Vencimento")), "dd/MM/yyyy");
        final String situacao = String.valueOf(table.getValueAt(row, getColumn(table, "Situação")));

        if (vencimento != null) {
            final LocalDate hoje = LocalDate.now();

            // For example, a title due yesterday with situação "A" gets the danger colors and one
            // due today gets the warn colors; one due tomorrow, or with any other situação, keeps
            // the stripes. UIManager.getColor returns null when the theme does not define a key.
            if (hoje.isAfter(vencimento) && situacao.equals("A")) {
                foreground = UIManager.getColor("ValnoDor.Table.danger.foreground");
                background = UIManager.getColor("ValnoDor.Table.danger.background");
            }

            if (hoje.isEqual(vencimento) && situacao.equals("A")) {
                foreground = UIManager.getColor("ValnoDor.Table.warn.foreground");
                background = UIManager.getColor("ValnoDor.Table.warn.background");
            }
        }

        if (isSelected) {
            foreground = UIManager.getColor("Table.selectionForeground");
            background = UIManager.getColor("Table.selectionBackground");
        }

        setValue(value);
        // The icon is always null here, which clears any icon left on this shared renderer
        // instance by an earlier cell.
        setIcon(icon);
        setForeground(foreground);
        setBackground(background);

        // DefaultTableCellRenderer keeps the colors passed to setForeground and setBackground
        // above as its unselected colors, and this call applies them to non-selected cells.
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    private int getColumn(final JTable table, final String name) {
        int index = -2;

        try {
            index = table.getColumnModel().getColumnIndex(name);
        } catch (final Exception e) {
        }

        return index;
    }
}
