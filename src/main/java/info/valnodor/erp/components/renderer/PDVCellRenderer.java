/*
 * Renders cells of the PDV table with the same flow as the service-order renderer, but in a
 * different order. The "Situação" column is mapped by numeric code to a label and colour before
 * any type conversion. LocalDateTime values are formatted as well as dates and times. Every
 * selected cell is assigned white on blue before the final superclass call, which sets text, font
 * and border.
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
import java.time.LocalDateTime;
import java.time.LocalTime;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A renderer class that extends DefaultTableCellRenderer to specificaly render
 * the PDV
 *
 */
public class PDVCellRenderer extends DefaultTableCellRenderer {

    private static final Logger log = LoggerFactory.getLogger(PDVCellRenderer.class);
    public final DefaultTableCellRenderer DEFAULT_RENDERER = new DefaultTableCellRenderer();

    /**
     * Sets the value and color of a selected JTable cell .
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        Color foreground = null;
        Color background = null;
        Icon icone = null;

        // "Cod. Cliente" joins the left-aligned group. Absent headers give -1 and never match.
        if (column == getColumn(table, "Nome Cliente")
                || column == getColumn(table, "Cod. Cliente")
                || column == getColumn(table, "Observação")) {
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

        // Looked up once and reused both for the column test and to read the cell. It is -1 when
        // the table has no "Situação" column, which skips the whole block.
        final int SITUACAO_INDEX = getColumn(table, "Situação");

        if (column == SITUACAO_INDEX) {
            // Resolves the cell text by constant name with Enum.valueOf, which throws
            // IllegalArgumentException for text that names no constant.
            DocUtil.Situacao situacao = DocUtil.Situacao.valueOf(String.valueOf(table.getValueAt(row, SITUACAO_INDEX)));

            // Switches on the numeric code, not the description. Codes 0 to 4 and 8 get a fixed
            // label and colour; for example, code 2 shows "Cancelado" with the Danger colour. Any
            // other code keeps its original value and gets the Primary colour. The labels are
            // Strings, so the conversions below pass them through.
            switch (situacao.getSituacao()) {

                case 0 ->
                    {
                        value = "Agendado";
                        foreground = FlatUIUtils.getUIColor("Info", Color.CYAN);
                    }
                case 1 ->
                    {
                        value = "Emitido";
                        foreground = FlatUIUtils.getUIColor("Success", new Color(8, 163, 114));
                    }
                case 2 ->
                    {
                        value = "Cancelado";
                        foreground = FlatUIUtils.getUIColor("Danger", Color.RED);
                    }
                case 3 ->
                    {
                        value = "Condicional";
                        foreground = FlatUIUtils.getUIColor("Warn", new Color(138, 19, 171));
                    }
                case 4 ->
                    {
                        value = "Devolvido";
                        foreground = FlatUIUtils.getUIColor("Secondary", new Color(112, 112, 112));
                    }
                case 8 ->
                    {
                        value = "Orçamento";
                        foreground = FlatUIUtils.getUIColor("Orange", Color.ORANGE);
                    }
                default ->
                    {
                        foreground = FlatUIUtils.getUIColor("Primary", Color.BLUE);
                    }
            }
        }

        // Formats only values still of these types. Cells already replaced by a situation label
        // are left as they are.
        if (value instanceof BigDecimal valor) {

            value = FormatterUtil.currency(valor);

        } else if (value instanceof LocalDate) {

            value = DataUtil.asLocalDate((LocalDate) value);

        } else if (value instanceof LocalDateTime) {

            value = DataUtil.asLocalDateTime((LocalDateTime) value);

        } else if (value instanceof LocalTime hora) {

            value = DataUtil.asLocalTime(hora);
        }

        // The test uses the converted value's text: exactly "1" shows the check icon and anything
        // else the circle. The text is dropped so only the icon remains.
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

        // This checks only isSelected, regardless of whether the column is selected.
        if (isSelected) {
            foreground = new Color(255, 255, 255);
            background = new Color(0, 120, 215);
        }
        setValue(value);

        // A non-String value clears the tooltip kept from a previously rendered cell.
        setToolTipText(value instanceof String ? (String) value : null);

        setIcon(icone);
        setForeground(foreground);
        setBackground(background);

        // setForeground and setBackground above also stored the unselected colours the superclass
        // applies; it also sets the text again, plus font and border.
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    /**
     * Returns -1 when the header is absent, because getColumnIndex throws for unknown names.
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
