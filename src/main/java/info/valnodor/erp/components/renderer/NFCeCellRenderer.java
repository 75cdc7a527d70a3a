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
 * Table cell renderer that aligns columns by header name, stripes rows, colours the "Situação"
 * text by its description and formats decimals, dates and times.
 */
public class NFCeCellRenderer extends DefaultTableCellRenderer {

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

        //*** AJUSTE DE ALINHAMENTO DAS COLUNAS ***//

        if (column == getColumn(table, "#")
                || column == getColumn(table, "Número")
                || column == getColumn(table, "Série")
                || column == getColumn(table, "Cliente")
                || column == getColumn(table, "Situação")
                || column == getColumn(table, "Data Emissão")
                || column == getColumn(table, "Hora Emissão")) {
            // Headers are matched by exact text. A name the table lacks resolves to -2 and never
            // matches, so such cells fall through to LEFT.
            setHorizontalAlignment(SwingConstants.CENTER);

        } else if (column == getColumn(table, "Valor Unitário")
                || column == getColumn(table, "Valor Unit")
                || column == getColumn(table, "Quantidade")
                || column == getColumn(table, "Saldo Final")
                || column == getColumn(table, "Saldo Inicial")
                || column == getColumn(table, "Valor Saldo")
                || column == getColumn(table, "Valor Entrada")
                || column == getColumn(table, "Valor Saida")
                || column == getColumn(table, "Est Anterior")
                || column == getColumn(table, "Valor Total")
                || column == getColumn(table, "Valor Título")
                || column == getColumn(table, "Est Atual")) {
            setHorizontalAlignment(SwingConstants.RIGHT);
        } else {
            setHorizontalAlignment(SwingConstants.LEFT);
        }

        //*** AJUSTE DE COR ***//

        if (row % 2 == 0) {
            // row is a view index, so the stripes follow on-screen order. Both branches share the
            // text colour and differ only in background.
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);

        } else {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowOdd.background", Color.WHITE);
        }

        // Resolved once and used for both the comparison and the lookup. When the table has no
        // such header it is -2, so no column matches.
        final int SITUACAO_INDEX = getColumn(table, "Situação");

        if (column == SITUACAO_INDEX) {
            // The String.valueOf form of the cell must be the exact name of a DocUtil.Situacao
            // constant. Any other text, including "null", makes valueOf throw
            // IllegalArgumentException.
            DocUtil.Situacao situacao = DocUtil.Situacao.valueOf(String.valueOf(table.getValueAt(row, SITUACAO_INDEX)));
            value = situacao.getDescricao();

            // This switch matches on description text, so a description that changes wording drops
            // to the default colour.
            switch (situacao.getDescricao()) {
                case "Aprovada" -> foreground = FlatUIUtils.getUIColor("Success", Color.GREEN);
                case "Contingência" -> foreground = FlatUIUtils.getUIColor("Warn", Color.YELLOW);
                case "Cancelada" -> foreground = FlatUIUtils.getUIColor("Danger", Color.RED);
                case "Inutilizada" -> foreground = FlatUIUtils.getUIColor("Secondary", Color.GRAY);
                default -> foreground = FlatUIUtils.getUIColor("Primary", Color.BLUE);
            }
        }

        //*** FORMATADOR DE INFORMAÇÂO ***//

        if (value instanceof BigDecimal) {
            value = FormatterUtil.currency((BigDecimal) value);
        } else if (value instanceof LocalDate) {
            value = DataUtil.asLocalDate((LocalDate) value);
        } else if (value instanceof LocalTime) {
            value = DataUtil.asLocalTime((LocalTime) value);
        }

        // These setters run before the base call. That call sets the text again from value and,
        // for an unselected cell, applies the colours these setters stored; a selected cell takes
        // the table's selection colours.
        setValue(value);
        if (value instanceof String) {
            setToolTipText((String) value);
        } else {
            setToolTipText(null);
        }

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
