package info.valnodor.erp.components.renderer;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.enums.DocUtil;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that stripes rows, formats decimals, dates and times, aligns columns by
 * header name, and colours the "Tipo Oper." and "Situação" text.
 */
public class NFeCellRenderer extends DefaultTableCellRenderer {

    /**
     * {link javax.swing.table.TableCellRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)}
     *
     * @param table      the <code>JTable</code> that is asking the
     *                   renderer to draw
     * @param value      the value of the cell to be rendered.  It is
     *                   up to the specific renderer to interpret
     *                   and draw the value.  For example, if
     *                   <code>value</code>
     *                   is the string "true", it could be rendered as a
     *                   string or it could be rendered as a check
     *                   box that is checked.  <code>null</code> is a
     *                   valid value
     * @param isSelected true if the cell is to be rendered with the
     *                   selection highlighted; otherwise false
     * @param hasFocus   if true, render cell appropriately.  For
     *                   example, put a special border on the cell, if
     *                   the cell can be edited, render in the color used
     *                   to indicate editing
     * @param row        the row index of the cell being drawn.  When
     *                   drawing the header, the value of
     *                   <code>row</code> is -1
     * @param column     the column index of the cell being drawn
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Color foreground = null;
        Color background = null;

        //*** AJUSTE DE COR ***//

        if (row % 2 == 0) {
            // row is a view index, so the stripes follow on-screen order, with row 0 taking the
            // "rowPair" colour.
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);

        } else {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowOdd.background", Color.WHITE);
        }

        //*** FORMATADOR DE INFORMAÇÂO ***//

        if (value instanceof BigDecimal) {
            value = FormatterUtil.currency((BigDecimal) value);
        } else if (value instanceof LocalDate) {
            value = DataUtil.asLocalDate((LocalDate) value);
        } else if (value instanceof LocalTime) {
            value = DataUtil.asLocalTime((LocalTime) value);
        }

        //*** AJUSTE DE ALINHAMENTO DAS COLUNAS ***//

        if (column == getColumn(table, "Tipo Doc.")
                || column == getColumn(table, "Número")
                || column == getColumn(table, "Série")
                || column == getColumn(table, "Cliente")
                || column == getColumn(table, "Situação")
                || column == getColumn(table, "Data Emissão")
                || column == getColumn(table, "Hora Emissão")) {
            // Headers are matched by exact text. A missing header resolves to -2 and never
            // matches, so such cells fall through to LEFT.
            setHorizontalAlignment(SwingConstants.CENTER);
        } else if (column == getColumn(table, "Valor Total")) {
            setHorizontalAlignment(SwingConstants.RIGHT);
        } else {
            setHorizontalAlignment(SwingConstants.LEFT);
        }

        //*** AJUSTE DE COR ***//

        if (column == getColumn(table, "Tipo Oper.")) {
            // The "Tipo Oper." cell must hold a String. Another type throws ClassCastException,
            // and null throws NullPointerException in the switch. Values not listed keep the
            // stripe colour.
            switch ((String) value) {
                case "Estorno" -> foreground = FlatUIUtils.getUIColor("Danger", Color.RED);
                case "Devolução" -> foreground = FlatUIUtils.getUIColor("Warn", Color.YELLOW);
                case "Retorno" -> foreground = FlatUIUtils.getUIColor("Help", Color.MAGENTA);
                default -> {
                }
            }
        }

        if (column == getColumn(table, "Situação")) {
            // The String.valueOf form of the cell must be the exact name of a DocUtil.Situacao
            // constant, or valueOf throws IllegalArgumentException. This runs after formatting, so
            // its description is not reformatted.
            DocUtil.Situacao situacao = DocUtil.Situacao.valueOf(String.valueOf(table.getValueAt(row, getColumn(table, "Situação"))));
            value = situacao.getDescricao();

            // Codes 2 and 5 share the Danger colour. Any code outside 0 to 5 gets Primary, the
            // same as 0.
            switch (situacao.getSituacao()) {
                case 0 -> foreground = FlatUIUtils.getUIColor("Primary", Color.BLUE);
                case 1 -> foreground = FlatUIUtils.getUIColor("Success", Color.GREEN);
                case 2 -> foreground = FlatUIUtils.getUIColor("Danger", Color.RED);
                case 3 -> foreground = FlatUIUtils.getUIColor("Secondary", Color.GRAY);
                case 4 -> foreground = FlatUIUtils.getUIColor("Orange", Color.ORANGE);
                case 5 -> foreground = FlatUIUtils.getUIColor("Danger", Color.RED);
                default -> foreground = FlatUIUtils.getUIColor("Primary", Color.BLUE);
            }
        }

        //*** AJUSTE DE SELEÇÂO LINHA ***//

        if (isSelected) {
            foreground = new Color(0xFFFFFF);
            background = new Color(0x3399FF);
        }

        // These setters run before the base call, which sets the text again from value and also
        // receives isSelected.
        setValue(value);
        setForeground(foreground);
        setBackground(background);

        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    /**
     * Lookup by header identifier. Any failure, including an unknown or null name, returns -2,
     * which no column index equals.
     */
    private int getColumn(JTable table, String name) {
        int index = 0xfffffffe;
        try {
            index = table.getColumnModel().getColumnIndex(name);
        } catch (Exception ignored) {
        }
        return index;
    }

}
