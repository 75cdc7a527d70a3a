/*
 * Configures the single component that paints each cell of a JTable whose columns are identified
 * by header text. It picks the horizontal alignment from the header name, alternates row
 * backgrounds from the look-and-feel, numbers the "#" column by row, turns BigDecimal, LocalDate
 * and LocalTime values into display text, and applies selection colors. One call to
 * getTableCellRendererComponent runs these steps in order, resolving headers through getColumn on
 * every call, so a header the table lacks simply never matches. The renderer then returns itself,
 * set up for the cell being painted.
 */
package info.valnodor.erp.components.renderer;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.FormatterUtil;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * One instance acts as the painting component for every cell it is installed on, so each call
 * resets every property it touches, including icon and tooltip. Otherwise values from the
 * previously painted cell would carry over into the next.
 */
public class NFeEmissaoCellRenderer extends DefaultTableCellRenderer {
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
        // The base call runs first so its default font, border, colors and text are in place.
        // Every setter below overrides them, and because the base method is not called again,
        // those overrides are what gets painted.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        Color foreground = null;
        Color background = null;
        // Stays null in this renderer, so the later setIcon clears any icon instead of setting
        // one.
        Icon icon = null;

        //*** AJUSTE DE ALINHAMENTO DAS COLUNAS ***//

        if (column == getColumn(table, "#")
                || column == getColumn(table, "Sit. Trib. Origem")
                || column == getColumn(table, "Sit. Trib. Destino")
                || column == getColumn(table, "CFOP Origem (xml)")
                || column == getColumn(table, "CFOP Destino")
                || column == getColumn(table, "Aniversário")
                || column == getColumn(table, "Status Atendimento")
                || column == getColumn(table, "Item")
                || column == getColumn(table, "Cupom")
                || column == getColumn(table, "Série")
                || column == getColumn(table, "Doc.")
                || column == getColumn(table, "UF")
                || column == getColumn(table, "IBGE")
                || column == getColumn(table, "Código")
                || column == getColumn(table, "Tipo")
                || column == getColumn(table, "Aberto em")
                || column == getColumn(table, "Fechado em")
                || column == getColumn(table, "Status")
                || column == getColumn(table, "Situação")
                || column == getColumn(table, "Usuário")
                || column == getColumn(table, "Cliente")
                || column == getColumn(table, "Forn.")
                || column == getColumn(table, "Data")
                || column == getColumn(table, "Hora")
                || column == getColumn(table, "Cpf/Cnpj")
                || column == getColumn(table, "Título")
                || column == getColumn(table, "Data")
                || column == getColumn(table, "Data Emissão")
                || column == getColumn(table, "Data Saida")
                || column == getColumn(table, "Data Saida/Entrega")
                || column == getColumn(table, "Vencimento")
                || column == getColumn(table, "Pagamento")
                || column == getColumn(table, "Emissão")
                || column == getColumn(table, "Baixar")
                || column == getColumn(table, "Parcela")
                || column == getColumn(table, "Forma de Pagamento")
                || column == getColumn(table, "UF Origem")
                || column == getColumn(table, "UF Destino")
                || column == getColumn(table, "Aliquota (%)")
                || column == getColumn(table, "Data Ocorrência")
                || column == getColumn(table, "Número Documento")
                || column == getColumn(table, "Nosso Número")
                || column == getColumn(table, "Juros")
                || column == getColumn(table, "Multa")
                || column == getColumn(table, "Qtd.")
                || column == getColumn(table, "Valor Pago")
                || column == getColumn(table, "Valor Boleto")
                || column == getColumn(table, "POS Controle")
                || column == getColumn(table, "TEF")
                || column == getColumn(table, "Ordem")
                || column == getColumn(table, "Destino Lançamento")
                || column == getColumn(table, "UN")

        ) {
            // This list is checked before the right-alignment list, so a header named in both
            // would be centered. Headers in neither list fall through to left alignment.
            setHorizontalAlignment(SwingConstants.CENTER);

        } else if (column == getColumn(table, "Valor Unitário")
                || column == getColumn(table, "Vlr. Venda")
                || column == getColumn(table, "Valor Unit")
                || column == getColumn(table, "Valor")
                || column == getColumn(table, "Quantidade")
                || column == getColumn(table, "Saldo Final")
                || column == getColumn(table, "Saldo Inicial")
                || column == getColumn(table, "Valor Saldo")
                || column == getColumn(table, "Valor Entrada")
                || column == getColumn(table, "Valor Saida")
                || column == getColumn(table, "Est Anterior")
                || column == getColumn(table, "Valor Subtotal")
                || column == getColumn(table, "Valor Total")
                || column == getColumn(table, "Total")
                || column == getColumn(table, "Valor Título")
                || column == getColumn(table, "Est Atual")) {
            setHorizontalAlignment(SwingConstants.RIGHT);
        } else {
            setHorizontalAlignment(SwingConstants.LEFT);
        }

        // Even view rows (0, 2, 4…) take the rowPair background and odd rows take the rowOdd one.
        // getUIColor falls back to the given default when the key is absent from the UI defaults.
        if (row % 2 == 0) {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);

        } else {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowOdd.background", Color.WHITE);
        }

        // The "#" column uses its own striped background keys and replaces the model value
        // entirely.
        if (column == getColumn(table, "#")) {

            if (row % 2 == 0) {
                foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
                background = FlatUIUtils.getUIColor("Table.firstRowPair.background", Color.WHITE);
            } else {
                foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
                background = FlatUIUtils.getUIColor("Table.firstRowOdd.background", Color.WHITE);

            }

            // Shows a 1-based position from the view row index: row 0 displays "1" and row 9
            // displays "10". Because it is a String, it also becomes the tooltip below.
            value = String.valueOf(row +1);
        }


        //*** FORMATADOR DE INFORMAÇÂO ***//

        if (value instanceof BigDecimal) {
            // Only these three types are converted; any other value, including null, passes
            // through unchanged to setValue.
            value = FormatterUtil.currency((BigDecimal) value);
        } else if (value instanceof LocalDate) {
            value = DataUtil.asLocalDate((LocalDate) value);
        } else if (value instanceof LocalTime) {
            value = DataUtil.asLocalTime((LocalTime) value);
        }

        //*** AJUSTE DE SELEÇÂO LINHA/COLUNA ***//

        if ((table.isRowSelected(row) && isSelected)) {
            // The row-selection colors apply only when JTable reports the row as selected and also
            // passed isSelected for this cell.
            foreground = FlatUIUtils.getUIColor("TableSelectedForeground", Color.WHITE);
            background = FlatUIUtils.getUIColor("TableSelectedBackground", new Color(47, 134, 222));
        }

        // This runs after the row check, so when both the row and the column are selected, the
        // column-selection colors win.
        if ((table.isColumnSelected(column) && isSelected)) {
            foreground = FlatUIUtils.getUIColor("TableColumnSelectedForeground", Color.WHITE);
            background = FlatUIUtils.getUIColor("TableColumnSelectedBackground", new Color(47, 134, 222));
        }

        // A non-String value gets a null tooltip, so the tooltip from an earlier cell does not
        // stay visible.
        if (value instanceof String) {
            setToolTipText((String) value);
        } else {
            setToolTipText(null);
        }


        // Applied after formatting and the "#" substitution, so the drawn text is the converted
        // value rather than the raw model object.
        setValue(value);
        setIcon(icon);
        setForeground(foreground);
        setBackground(background);
        return this;
    }


    /**
     * The column model's getColumnIndex throws IllegalArgumentException for an unknown header, so
     * the empty catch keeps the default 0xfffffffe, which is -2. The column indexes JTable passes
     * in are not negative, so any comparison against a missing header is false. For example,
     * getColumn(table, "UF") on a table without a "UF" column returns -2, and the UF test fails.
     */
    private int getColumn(JTable table, String name) {
        int index = 0xfffffffe;
        try {
            index = table.getColumnModel().getColumnIndex(name);
        } catch (Exception ignored) {
        }
        return index;
    }

    /**
     * getColumnIndex returns an index on a match and throws otherwise, so the result is true when
     * the header exists and false on any exception.
     */
    private boolean isColumnExiste(JTable table, String name) {
        boolean index = false;
        try {
            index = table.getColumnModel().getColumnIndex(name) != -1;
        } catch (Exception ex) {
            index = false;
        }
        return index;
    }
}
