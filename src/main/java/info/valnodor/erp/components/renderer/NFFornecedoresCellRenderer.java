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
 * Table cell renderer that aligns columns by position, stripes rows, colours the "Situação" text
 * by its enum constant and formats decimals, dates and times.
 */
public class NFFornecedoresCellRenderer extends DefaultTableCellRenderer {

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


        switch (column) {
            // Alignment follows view position, not header: the fourth column is left-aligned, the
            // sixth is right-aligned and all others are centred. Moving or inserting columns
            // changes which data gets each alignment.
            case 3 -> setHorizontalAlignment(SwingConstants.LEFT);

            case 5 -> setHorizontalAlignment(SwingConstants.RIGHT);
            default -> setHorizontalAlignment(SwingConstants.CENTER);

        }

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

        // This is -1 when the header is absent, and no column index equals -1.
        final int SITUACAO_INDEX = getColumn(table, "Situação");

        if (column == SITUACAO_INDEX) {
            // The String.valueOf form of the cell must be the exact name of a DocUtil.Situacao
            // constant. Other text, including "null", makes valueOf throw
            // IllegalArgumentException.
            DocUtil.Situacao situacao = DocUtil.Situacao.valueOf(String.valueOf(table.getValueAt(row, SITUACAO_INDEX)));
            value = situacao.getDescricao();

            // Every constant not listed here gets the Primary colour.
            switch (situacao) {
                case NFF_AUTORIZADA -> foreground = FlatUIUtils.getUIColor("Success", new Color(8, 163, 114));
                case NFF_DEVOLVIDA -> foreground = FlatUIUtils.getUIColor("Danger", Color.RED);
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

        //*** AJUSTE DE SELEÇÂO LINHA/COLUNA ***//

        if (isSelected) {
            foreground = new Color(0xFFFFFF);
            background = new Color(0x3399FF);
        }

        setValue(value);

        setToolTipText(value instanceof String ? (String) value : null);

        setForeground(foreground);
        setBackground(background);

        // The base call sets the text again from value and also receives isSelected, so its own
        // selection handling applies.
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }


    /**
     * Any lookup failure, including an unknown or null name, returns -1.
     */
    private int getColumn(JTable table, String nome) {
        try {
            return table.getColumnModel().getColumnIndex(nome);
        } catch (Exception ex) {
            return -1;
        }
    }

}
