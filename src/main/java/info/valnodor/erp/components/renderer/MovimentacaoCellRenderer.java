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
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that aligns columns by header name, stripes rows, draws an icon for the
 * document type and formats decimals, dates and times. One instance paints every cell, so each
 * call sets value, icon and colours again.
 */
public class MovimentacaoCellRenderer extends DefaultTableCellRenderer {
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
        // The base call runs first so that its text, colours and focus border are in place before
        // the overrides below replace foreground, background, value and icon. The component
        // returned is this same instance.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        Color foreground = null;
        Color background = null;
        // Stays null for every column except "Tipo Doc.", so setIcon below clears an icon left on
        // this shared component by an earlier cell.
        Icon icon = null;

        //*** AJUSTE DE ALINHAMENTO DAS COLUNAS ***//

        if (column == getColumn(table, "Tipo Doc.")
                || column == getColumn(table, "Data")
                || column == getColumn(table, "Hora")
                || column == getColumn(table, "Sequência")
                || column == getColumn(table, "Código")
                || column == getColumn(table, "Un. Med.")
                || column == getColumn(table, "Quantidade")
                || column == getColumn(table, "Número")
                || column == getColumn(table, "Série")) {
            // Headers are matched by exact text, accents and trailing dots included. A header the
            // table lacks resolves to -2 and never matches, so such cells fall through to LEFT.
            setHorizontalAlignment(SwingConstants.CENTER);

        } else if (column == getColumn(table, "Valor Unitário")
                || column == getColumn(table, "Valor Desconto")
                || column == getColumn(table, "Valor Acréscimo")
                || column == getColumn(table, "Valor Total")) {
            setHorizontalAlignment(SwingConstants.RIGHT);
        } else {
            setHorizontalAlignment(SwingConstants.LEFT);
        }

        //*** AJUSTE DE COR ***//

        Color tableForeground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);

        // row is a view index, so the stripes follow the sorted or filtered order on screen, and
        // row 0 takes the "rowPair" colour. Both branches use the same text colour and differ only
        // in background.
        if (row % 2 == 0) {
            foreground = tableForeground;
            background = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);

        } else {
            foreground = tableForeground;
            background = FlatUIUtils.getUIColor("Table.rowOdd.background", Color.WHITE);
        }

        if (column == getColumn(table, "Tipo Doc.")) {
            // The "Tipo Doc." cell must hold a DocUtil.TipoDoc. Any other type throws
            // ClassCastException, and null makes name() throw NullPointerException.
            DocUtil.TipoDoc tipoDoc = (DocUtil.TipoDoc) table.getValueAt(row, getColumn(table, "Tipo Doc."));

            // This is chosen before the selection colours are applied below, so an unselected icon
            // takes the row's text colour.
            Color iconColor = isSelected ? Color.WHITE : foreground;

            // The cell text becomes the enum constant name, shown next to the icon.
            value = tipoDoc.name();

            switch (tipoDoc) {
                case PDV ->
                        icon = UIUtils.createIcon("icons/svg/shopping_cart.svg", iconColor, 0.75f); // Carrinho de compras
                case OS ->
                        icon = UIUtils.createIcon("icons/svg/handyman.svg", iconColor, 0.75f); // Assistência Técnica / Manutenção
                case NFE ->
                        icon = UIUtils.createIcon("icons/svg/receipt_long.svg", iconColor, 0.75f); // Nota Fiscal Eletrônica
                case NFCE ->
                        icon = UIUtils.createIcon("icons/svg/qr_code.svg", iconColor, 0.75f); // Nota Fiscal de Consumidor Eletrônica
                case AE ->
                        icon = UIUtils.createIcon("icons/svg/reset_wrench.svg", iconColor, 0.75f); // Ajuste de Estoque
                case NFF ->
                        icon = UIUtils.createIcon("icons/svg/shopping_bag.svg", iconColor, 0.75f); // Notas reliza de compra com fornecedores
                default ->
                        icon = UIUtils.createIcon("icons/svg/help.svg", iconColor, 0.75f); // Tipo de documento comercial não identificado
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

        if ((table.isRowSelected(row) && isSelected)) {
            foreground = FlatUIUtils.getUIColor("TableSelectedForeground", Color.WHITE);
            background = FlatUIUtils.getUIColor("TableSelectedBackground", new Color(47, 134, 222));
        }

        if ((table.isColumnSelected(column) && isSelected)) {
            foreground = FlatUIUtils.getUIColor("TableColumnSelectedForeground", Color.WHITE);
            background = FlatUIUtils.getUIColor("TableColumnSelectedBackground", new Color(47, 134, 222));
        }

        if (value instanceof String) {
            setToolTipText((String) value);
        } else {
            setToolTipText(null);
        }


        setValue(value);
        setIcon(icon);
        setForeground(foreground);
        setBackground(background);
        return this;
    }


    /**
     * Resolves a header identifier to its view index, which is the same kind of index as the
     * column argument. A failed lookup, for an unknown or null name, is swallowed and returns
     * 0xfffffffe, which is -2 as an int and can never equal a real column index.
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
     * True only when the lookup succeeds with an index other than -1. Any exception from the
     * lookup counts as absent.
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
