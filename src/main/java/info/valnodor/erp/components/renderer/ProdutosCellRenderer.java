/*
 * Renders listing cells. Alignment comes from long lists of header names, rows are striped, and
 * numbers and dates are formatted. Rows whose "Inativo" flag is true take warn colours, and rows
 * whose positive "Estoque Minimo" exceeds "Estoque Atual" take danger colours. The "Inativo" and
 * "Checkout" columns show a check or circle icon instead of text. Here getColumn signals a missing
 * header with -2, and the flag blocks test for that value.
 */
package info.valnodor.erp.components.renderer;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.components.toast.util.UIUtils;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.FormatterUtil;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 *
 *  custom render para getionar a les da tabela de produtos
 */
public class ProdutosCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        Color foreground = null;
        Color background = null;
        Icon icon = null;

        // Headers absent from the table produce -2 and never match, so one renderer serves tables
        // holding only some of these columns. Unlisted columns are left-aligned.
        if (column == getColumn(table, "#")
                || column == getColumn(table, "Item")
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
                || column == getColumn(table, "Vencimento")
                || column == getColumn(table, "Pagamento")
                || column == getColumn(table, "Emissão")
                || column == getColumn(table, "Baixar")
                || column == getColumn(table, "Parcela")
                || column == getColumn(table, "Inativo")
                || column == getColumn(table, "Forma de Pagamento")
                || column == getColumn(table, "Checkout")
                || column == getColumn(table, "UN")) {

            this.setHorizontalAlignment(CENTER);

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
            this.setHorizontalAlignment(RIGHT);

        } else {

            this.setHorizontalAlignment(LEFT);
        }

        if (row % 2 == 0) {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);
        } else {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowOdd.background", Color.WHITE);
        }

        // The flag and stock checks below read their own cells from the table, so this conversion
        // does not affect them.
        if (value instanceof BigDecimal bigDecimal) {

            value = FormatterUtil.currency(bigDecimal);

        } else if (value instanceof LocalDate localDate) {

            value = DataUtil.asLocalDate(localDate);

        } else if (value instanceof LocalTime localTime) {

            value = DataUtil.asLocalTime(localTime);
        }

        // The -2 test skips tables without this column. Where the column exists, every cell must
        // hold a non-null Boolean for the cast and unboxing to succeed.
        if (getColumn(table, "Inativo") != -2) {

            boolean inativo = (boolean) table.getValueAt(row, getColumn(table, "Inativo"));

            // An inactive row gets the warn colours in every column. UIManager returns null for an
            // undefined key, and the superclass then falls back to the table's own colours.
            if (inativo) {
                foreground = UIManager.getColor("ValnoDor.Table.warn.foreground");
                background = UIManager.getColor("ValnoDor.Table.warn.background");
            }

            // In the flag column itself, the text is replaced by an icon: a check when inactive
            // and a circle otherwise, drawn white when the cell is selected.
            if (column == table.getColumnModel().getColumnIndex("Inativo")) {
                value = "";
                if (inativo) {
                    icon = UIUtils.createIcon("icons/svg/task_alt.svg", isSelected ? Color.WHITE : FlatUIUtils.getUIColor("Success", Color.GREEN), .75f);
                } else {
                    icon = UIUtils.createIcon("icons/svg/circle.svg", isSelected ? Color.WHITE : FlatUIUtils.getUIColor("Secondary", Color.GRAY), .75f);
                }
            }
        }

        if (getColumn(table, "Checkout") != -2) {

            // Reads the flag the same way as "Inativo", but only changes the icon of its own
            // column, never the row colours.
            boolean checkout = (boolean) table.getValueAt(row, getColumn(table, "Checkout"));

            if (column == table.getColumnModel().getColumnIndex("Checkout")) {
                value = "";
                if (checkout) {
                    icon = UIUtils.createIcon("icons/svg/task_alt.svg", isSelected ? Color.WHITE : FlatUIUtils.getUIColor("Success", Color.GREEN), .75f);
                } else {
                    icon = UIUtils.createIcon("icons/svg/circle.svg", isSelected ? Color.WHITE : FlatUIUtils.getUIColor("Secondary", Color.GRAY), .75f);
                }
            }
        }

        // Both stock columns are read on every call without a presence check. Any table using this
        // renderer therefore needs them, holding String values that FormatterUtil.currency turns
        // into BigDecimal.
        BigDecimal estoqueMin = FormatterUtil.currency((String) table.getValueAt(row, getColumn(table, "Estoque Minimo")));
        BigDecimal estoqueAtual = FormatterUtil.currency((String) table.getValueAt(row, getColumn(table, "Estoque Atual")));

        // Marks the row when the minimum is positive and above current stock. For example, minimum
        // 10 with current 4 is marked, 10 with 10 is not, and a minimum of 0 never is.
        // BigDecimal.compareTo returns exactly 1 for greater. This runs last, so it overrides the
        // inactive colours.
        if (estoqueMin.compareTo(BigDecimal.ZERO) == 1 && (estoqueMin.compareTo(estoqueAtual) == 1)) {
            foreground = UIManager.getColor("ValnoDor.Table.danger.foreground");
            background = UIManager.getColor("ValnoDor.Table.danger.background");
        }

        setValue(value);
        setIcon(icon);
        setForeground(foreground);
        setBackground(background);

        // The superclass applies the colours chosen above to unselected cells and the table's
        // selection colours to selected ones, and sets the formatted value again.
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    /**
     * Returns -2 when getColumnIndex throws for an unknown header.
     */
    private int getColumn(JTable table, String name) {
        int index;
        try {
            index = table.getColumnModel().getColumnIndex(name);
        } catch (Exception ex) {
            index = -2;
        }
        return index;
    }
}
