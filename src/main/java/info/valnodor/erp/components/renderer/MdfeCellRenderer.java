/*
 * Renders a table of Mdfe records: columns are aligned by name and rows are striped. The
 * "Situação" cell shows the state description from MdfeEstadoEnum.fromValue in a color chosen by
 * that state. BigDecimal, LocalDate and LocalTime values are formatted with FormatterUtil and
 * DataUtil before the superclass paints the cell, with the computed colors as the unselected ones.
 */
package info.valnodor.erp.components.renderer;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.enums.MdfeEstadoEnum;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.FormatterUtil;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class MdfeCellRenderer extends DefaultTableCellRenderer {
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        Color foreground = null;
        Color background = null;

        // Identifier, state, count and date/time columns are centered, cargo total and weight
        // right-aligned, and the rest left-aligned; a missing column gives -2 and matches no cell.
        if (column == this.getColumn(table, "#") || column == this.getColumn(table, "Número") ||
                column == this.getColumn(table, "Série") || column == this.getColumn(table, "Situação") ||
                column == this.getColumn(table, "Qtd. NF-e") || column == this.getColumn(table, "Data Emissão") ||
                column == this.getColumn(table, "Hora Emissão")) {
            this.setHorizontalAlignment(SwingConstants.CENTER);
        } else {
            if ((column == this.getColumn(table, "Total Carga") ||
                    column == this.getColumn(table, "Peso Carga"))) {
                this.setHorizontalAlignment(SwingConstants.RIGHT);
            } else {
                this.setHorizontalAlignment(SwingConstants.LEFT);
            }
        }

        if (row % 2 == 0) {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);
        } else {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowOdd.background", Color.WHITE);
        }

        // Looked up once per call and reused for the comparison and the read below.
        final int SITUACAO_INDEX = this.getColumn(table, "Situação");

        if (column == SITUACAO_INDEX) {
            // The raw state is read from the table at the same cell; String.valueOf turns a null
            // cell into "null" before it is passed to fromValue.
            final var _situacao = String.valueOf(table.getValueAt(row, SITUACAO_INDEX));
            final var situacao = MdfeEstadoEnum.fromValue(_situacao);
            value = situacao.getDescricao();
            // Authorized and finalized states show "Success", cancelled shows "Danger", closed
            // shows "Secondary", and any other state falls back to "Primary".
            switch (situacao) {
                case AUTORIZADO, FINALIZADO -> foreground = FlatUIUtils.getUIColor("Success", Color.GREEN);
                case CANCELADO -> foreground = FlatUIUtils.getUIColor("Danger", Color.RED);
                case ENCERRADO -> foreground = FlatUIUtils.getUIColor("Secondary", Color.GRAY);
                default -> foreground = FlatUIUtils.getUIColor("Primary", Color.BLUE);
            }
        }

        // Formatting runs on the value after the state replacement, so a raw BigDecimal becomes
        // currency text and dates and times become display strings before painting.
        if (value instanceof BigDecimal) {
            value = FormatterUtil.currency((BigDecimal) value);
        } else if (value instanceof LocalDate) {
            value = DataUtil.asLocalDate((LocalDate) value);
        } else if (value instanceof LocalTime) {
            value = DataUtil.asLocalTime((LocalTime) value);
        }

        this.setValue(value);
        // Only String values set a tooltip. Other cells clear the tooltip on this shared
        // renderer.
        this.setToolTipText(value instanceof String ? (String) value : null);
        // Set before super so they act as the unselected colors; on a selected cell super uses the
        // table's selection colors instead.
        this.setForeground(foreground);
        this.setBackground(background);
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    /**
     * Returns the column-model position of the column with this identifier, or -2 when
     * getColumnIndex throws because the column is absent.
     */
    private int getColumn(JTable table, String name) {
        int index = -2;
        try {
            index = table.getColumnModel().getColumnIndex(name);
        } catch (Exception e) {
        }
        return index;
    }
}
