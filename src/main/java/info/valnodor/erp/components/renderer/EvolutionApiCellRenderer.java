/*
 * Renders cells of a table whose columns are found by header name. Each call picks the alignment
 * by column name and a zebra background from the FlatLaf theme, then rewrites the value for
 * special columns. The "Situação" cell's stored enum name becomes a Portuguese label with a status
 * color. Temporal and BigDecimal values become display strings. The "Atendimento" cell becomes an
 * icon with empty text. Selection colors override everything set before them, and the superclass
 * call comes last with the final value.
 */
package info.valnodor.erp.components.renderer;

import com.formdev.flatlaf.ui.FlatUIUtils;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.components.toast.util.UIUtils;
import info.valnodor.erp.integracao.evolution.api.dto.instance.InstanceDTO;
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
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EvolutionApiCellRenderer extends DefaultTableCellRenderer {

    private static final Logger log = LoggerFactory.getLogger(EvolutionApiCellRenderer.class);

    /**
     * The value parameter is reassigned along the way, so each later step sees the output of the
     * earlier ones; for example, the Situação label is already a String when the formatting block
     * runs, so it passes through unchanged.
     */
    @Override
    public Component getTableCellRendererComponent(final JTable table, Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        Icon icone = null;

        final TableModel model = table.getModel();
        // The row object is fetched only when the model is an ObjectTableModel; the view row is
        // converted so that sorted or filtered views still point at the matching model row.
        if (model instanceof ObjectTableModel) {
            final ObjectTableModel<?> objectModel = (ObjectTableModel<?>) model;
            final int modelRow = table.convertRowIndexToModel(row);
            final InstanceDTO instanceDTO = (InstanceDTO) objectModel.getValue(modelRow);

            System.out.println(instanceDTO.toString());
        }

        // Columns are matched by header name on every call, so reordering columns keeps their
        // alignment; a name that is not present yields -1 from getColumn and never matches.
        if (column == getColumn(table, "Nome Cliente") || column == getColumn(table, "Cod. Cliente") || column == getColumn(table, "Observação")) {
            setHorizontalAlignment(SwingConstants.LEFT);

        } else if (column == getColumn(table, "Valor Total")) {
            setHorizontalAlignment(SwingConstants.RIGHT);
        } else {
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        Color foreground;
        Color background;

        // Parity uses the view row, so stripes keep alternating after sorting; both branches use
        // the same foreground and only the background key differs.
        if (row % 2 == 0) {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);
        } else {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowOdd.background", Color.WHITE);
        }

        final int SITUACAO_INDEX = getColumn(table, "Situação");
        if (column == SITUACAO_INDEX) {
            // The cell's value is read back and parsed with Enum.valueOf, so it must be the exact
            // constant name, and any other text throws IllegalArgumentException. The switch then
            // goes by the numeric code, and codes other than 0 to 4 and 8 keep the original value
            // with the Primary color.
            final DocUtil.Situacao situacao = DocUtil.Situacao.valueOf(String.valueOf(table.getValueAt(row, SITUACAO_INDEX)));
            switch (situacao.getSituacao()) {
                case 0 -> {
                    value = "Agendado";
                    foreground = FlatUIUtils.getUIColor("Info", Color.CYAN);
                }
                case 1 -> {
                    value = "Emitido";
                    foreground = FlatUIUtils.getUIColor("Success", new Color(8, 163, 114));
                }
                case 2 -> {
                    value = "Cancelado";
                    foreground = FlatUIUtils.getUIColor("Danger", Color.RED);
                }
                case 3 -> {
                    value = "Condicional";
                    foreground = FlatUIUtils.getUIColor("Warn", new Color(138, 19, 171));
                }
                case 4 -> {
                    value = "Devolvido";
                    foreground = FlatUIUtils.getUIColor("Secondary", new Color(112, 112, 112));
                }
                case 8 -> {
                    value = "Orçamento";
                    foreground = FlatUIUtils.getUIColor("Orange", Color.ORANGE);
                }
                default -> foreground = FlatUIUtils.getUIColor("Primary", Color.BLUE);
            }
        }

        // Formata valores monetários e datas para exibição
        if (value instanceof BigDecimal) {
            value = FormatterUtil.currency((BigDecimal) value);
        } else if (value instanceof final LocalDate d) {
            value = DataUtil.asLocalDate(d);
        } else if (value instanceof final LocalDateTime d) {
            value = DataUtil.asLocalDateTime(d);
        } else if (value instanceof final LocalTime d) {
            value = DataUtil.asLocalTime(d);
        }

        if (column == getColumn(table, "Atendimento")) {
            // String.valueOf accepts any type, so an Integer 1 and the String "1" both count as
            // attended, while anything else, null included, gets the circle icon; the text is
            // blanked so only the icon shows.
            final String status = String.valueOf(value);
            if ("1".equals(status)) {
                value = "";
                icone = UIUtils.createIcon("icons/svg/task_alt.svg", isSelected ? Color.WHITE : FlatUIUtils.getUIColor("Success", Color.GREEN), 0.75f);
            } else {
                value = "";
                icone = UIUtils.createIcon("icons/svg/circle.svg", isSelected ? Color.WHITE : FlatUIUtils.getUIColor("Secondary", Color.GRAY), 0.75f);
            }

        }

        if (isSelected) {
            foreground = new Color(255, 255, 255);
            background = new Color(0, 120, 215);
        }

        // The tooltip repeats the final text, which is empty for the Atendimento column.
        setValue(value);
        if (value instanceof String) {
            setToolTipText((String) value);
        } else {
            setToolTipText(null);
        }
        setIcon(icone);
        setForeground(foreground);
        setBackground(background);

        // DefaultTableCellRenderer keeps the colors passed to setForeground and setBackground
        // above as its unselected colors and applies them to non-selected cells; this call also
        // sets the focus border and the text from value.
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    /**
     * Returns the view index of the column with this header, or -1 when getColumnIndex throws
     * because no column has that identifier.
     */
    private int getColumn(final JTable table, final String nome) {
        try {
            return table.getColumnModel().getColumnIndex(nome);
        } catch (final Exception ex) {
            return -1;
        }
    }
}
