/*
 * Renders cells of the service-order table. Each call sets alignment by column header and stripes
 * rows by parity. It formats BigDecimal, LocalDate and LocalTime values through the project
 * formatters. It replaces the "Atendimento" column with an icon and the "Situação" column with a
 * coloured description. Every property is written again on each call because one renderer
 * component paints every cell.
 */
package info.valnodor.erp.components.renderer;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.components.toast.util.UIUtils;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.enums.DocUtil;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class OSCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        Color foreground = null;
        Color background = null;
        Icon icone = null;

        // A header the table lacks yields -1 from getColumn, which never equals a real column
        // index, so that branch is skipped.
        if (column == getColumn(table, "Nome Cliente") || column == getColumn(table, "Observação")) {
            this.setHorizontalAlignment(LEFT);
        } else if (column == getColumn(table, "Valor Total")) {
            this.setHorizontalAlignment(RIGHT);

        } else {
            this.setHorizontalAlignment(CENTER);
        }

        if (row % 2 == 0) {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);
        } else {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowOdd.background", Color.WHITE);
        }

        if (value instanceof BigDecimal bigDecimal) {

            value = FormatterUtil.currency(bigDecimal);

        } else if (value instanceof LocalDate localDate) {

            value = DataUtil.asLocalDate(localDate);

        } else if (value instanceof LocalTime localTime) {

            value = DataUtil.asLocalTime(localTime);
        }

        // This runs after the type conversion, so the test uses the converted value's text. Only
        // the exact text "1" gets the check icon; anything else, including null (which becomes
        // "null"), gets the circle. The text is cleared so only the icon shows.
        if (column == getColumn(table, "Atendimento")) {
            String status = String.valueOf(value);
            if ("1".equals(status)) {
                value = "";
                icone = UIUtils.createIcon("icons/svg/task_alt.svg", isSelected ? Color.WHITE : FlatUIUtils.getUIColor("Success", Color.GREEN), .75f);
            } else {
                value = "";
                icone = UIUtils.createIcon("icons/svg/circle.svg", isSelected ? Color.WHITE : FlatUIUtils.getUIColor("Secondary", Color.GRAY), .75f);
            }
        }

        if (column == getColumn(table, "Situação")) {
            // Reads the cell from the table again rather than using value, then resolves it by
            // constant name with Enum.valueOf, which throws IllegalArgumentException for any other
            // text.
            DocUtil.Situacao situacao = DocUtil.Situacao.valueOf(String.valueOf(table.getValueAt(row, table.getColumnModel().getColumnIndex("Situação"))));
            value = situacao.getDescricao();

            switch (situacao.getDescricao()) {
                case "Realizada" -> {
                    foreground = FlatUIUtils.getUIColor("Success", Color.GREEN);
                }
                case "Cancelada" -> {
                    foreground = FlatUIUtils.getUIColor("Danger", Color.RED);
                }
                case "Agendada" -> {
                    foreground = FlatUIUtils.getUIColor("Info", Color.CYAN);
                }
                case "Em manutenção" -> {
                    foreground = FlatUIUtils.getUIColor("Warn", Color.YELLOW);
                }
                case "Orçamento" -> {
                    foreground = FlatUIUtils.getUIColor("Orange", Color.ORANGE);
                }
                default -> {
                    foreground = FlatUIUtils.getUIColor("Primary", Color.BLUE);
                }
            }
        }

        // This applies only when the cell is selected and its column is also selected in the
        // column model.
        if (table.isColumnSelected(column) && isSelected) {
            foreground = new Color(255, 255, 255);
            background = new Color(51, 153, 255);
        }

        this.setValue(value);

        // A non-String value clears the tooltip left over from an earlier cell.
        if (value instanceof String) {
            this.setToolTipText((String) value);
        } else {
            this.setToolTipText(null);
        }

        // A null icon removes whatever icon the shared component drew for the previous cell.
        this.setIcon(icone);
        this.setForeground(foreground);
        this.setBackground(background);

        // The superclass sets the text again, along with font and border. setForeground and
        // setBackground above also stored the unselected colours it applies.
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    /**
     * Maps a header name to its view column index, or -1 when getColumnIndex throws for an unknown
     * header.
     */
    private int getColumn(JTable table, String nome) {
        int index;
        try {
            index = table.getColumnModel().getColumnIndex(nome);
        } catch (Exception ex) {
            index = -1;
        }
        return index;
    }
}
