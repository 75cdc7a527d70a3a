/*
 * Renders cells of a table backed by an ObjectTableModel and lets callers register behavior per
 * column name: value formatters, text and background colors, icons, tooltips, alignment, or a
 * whole replacement component. For each cell the renderer fetches the row object and the model
 * column name, then looks that name up in each map. A registered component provider wins outright;
 * otherwise each registered provider supplies its part, and everything else falls back to the raw
 * value, the table colors and optional zebra stripes. Providers are consulted only when a row
 * object was found, so on any other model the cell renders as a plain label. The maps are read on
 * every render, so a registration takes effect on the next repaint.
 */
package info.valnodor.erp.components.renderer;

import com.formdev.flatlaf.ui.FlatUIUtils;
import com.towel.swing.table.ObjectTableModel;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class GenericObjectTableRenderer<T> extends DefaultTableCellRenderer {

    /**
     * Wraps the three SwingConstants alignments so that configuration calls take a typed value
     * instead of a raw int.
     */
    public static enum HorizontalAlignment {
        LEFT(SwingConstants.LEFT),
        CENTER(SwingConstants.CENTER),
        RIGHT(SwingConstants.RIGHT);

        private final int alignment;

        public int getAlignment() {
            return alignment;
        }

        private HorizontalAlignment(final int alignment) {
            this.alignment = alignment;
        }
    }

    /**
     * Every provider interface receives the model row object but the view row and column indexes.
     */
    @FunctionalInterface
    public interface CellColorProvider<T> {
        Color getColor(T rowObject, int row, int column);
    }

    @FunctionalInterface
    public interface CellIconProvider<T> {
        Icon getIcon(T rowObject, int row, int column);
    }

    @FunctionalInterface
    public interface CellTooltipProvider<T> {
        String getTooltip(T rowObject, int row, int column);
    }

    @FunctionalInterface
    public interface CellValueFormatter<T> {
        Object format(T rowObject, int row, int column);
    }

    @FunctionalInterface
    public interface CellComponentProvider<T> {
        Component getComponent(T rowObject, JTable table, boolean isSelected, boolean hasFocus, int row, int column);
    }

    // Custom component support
    private final Map<String, CellComponentProvider<T>> columnCustomComponents = new HashMap<>();

    public void setComponent(final String column, final CellComponentProvider<T> provider) {
        columnCustomComponents.put(column, provider);
    }

    /**
     * Used for any column with no alignment entry, including when no column name could be
     * resolved.
     */
    private HorizontalAlignment defaultAlignment = HorizontalAlignment.LEFT;
    private boolean zebra = true;

    /**
     * Each map holds at most one provider per column name, so registering again for the same name
     * replaces the earlier one.
     */
    private final Map<String, HorizontalAlignment> columnAlignments = new HashMap<>();
    private final Map<String, CellValueFormatter<T>> columnValueFormatters = new HashMap<>();
    private final Map<String, CellColorProvider<T>> columnForegrounds = new HashMap<>();
    private final Map<String, CellColorProvider<T>> columnBackgrounds = new HashMap<>();
    private final Map<String, CellIconProvider<T>> columnIcons = new HashMap<>();
    private final Map<String, CellTooltipProvider<T>> columnTooltips = new HashMap<>();

    // Configuração de alinhamento padrão
    public void setHorizontalAlignment(final HorizontalAlignment alignment) {
        // This overload only records the default; the inherited int version is the one that
        // applies alignment during rendering.
        this.defaultAlignment = alignment;
    }

    // Configuração de alinhamento por coluna por nome
    public void setHorizontalAlignment(final String columnName, final HorizontalAlignment alignment) {
        columnAlignments.put(columnName, alignment);
    }

    // Configuração de formatadores de valor por coluna por nome
    public void setValue(final String columnName, final CellValueFormatter<T> formatter) {
        // Shares its name with the inherited setValue(Object), but this overload only registers
        // the formatter; rendering still calls the inherited one.
        columnValueFormatters.put(columnName, formatter);
    }

    // Configuração de cores de texto por coluna por nome
    public void setForeground(final String columnName, final CellColorProvider<T> provider) {
        columnForegrounds.put(columnName, provider);
    }

    // Configuração de cores de fundo por coluna por nome
    public void setBackground(final String columnName, final CellColorProvider<T> provider) {
        columnBackgrounds.put(columnName, provider);
    }

    // Configuração de ícones por coluna por nome
    public void setIcon(final String columnName, final CellIconProvider<T> provider) {
        columnIcons.put(columnName, provider);
    }

    // Configuração de tooltips por coluna por nome
    public void setTooltip(final String columnName, final CellTooltipProvider<T> provider) {
        columnTooltips.put(columnName, provider);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        String columnName = null;
        // Both stay null when the model is not an ObjectTableModel, which turns off every
        // per-column provider for this call.
        T rowObject = null;

        // Obter o objeto ObjectTableModel e o nome da coluna
        TableModel model = table.getModel();
        // Both the view row and the view column are converted to model indexes, so sorting,
        // filtering and column reordering still pick the right object and column name.
        if (model instanceof ObjectTableModel) {
            try {
                ObjectTableModel<T> objectModel = (ObjectTableModel<T>) model;
                final int modelRow = table.convertRowIndexToModel(row);
                rowObject = objectModel.getValue(modelRow);
                final int modelColumn = table.convertColumnIndexToModel(column);
                // The name comes from the model, not from the header value shown in the view.
                columnName = objectModel.getColumnName(modelColumn);
            } catch (ClassCastException e) {
                // Tipo inesperado, continuar com valores padrão
            }
        }

        // Se houver um componente personalizado, retorná-lo
        if (rowObject != null && columnCustomComponents.containsKey(columnName)) {
            // The provider builds or reuses its own component. Only alignment and, for selected
            // cells, colors are adjusted here, and the background is set only when the component
            // is opaque, because a transparent component would not paint it.
            Component component = columnCustomComponents.get(columnName).getComponent(rowObject, table, isSelected, hasFocus, row, column);
            // Ajustar alinhamento, cor e seleção, se for JLabel
            if (component instanceof JLabel) {
                JLabel label = (JLabel) component;
                label.setHorizontalAlignment(columnAlignments.getOrDefault(columnName, defaultAlignment).getAlignment());
                // Unselected cells keep whatever foreground the provider set.
                label.setForeground(isSelected ? table.getSelectionForeground() : label.getForeground());
                if (label.isOpaque()) {
                    label.setBackground(isSelected ? table.getSelectionBackground() : label.getBackground());
                }
            } else if (component instanceof JComponent) {
                JComponent jComponent = (JComponent) component;
                if (jComponent.isOpaque()) {
                    jComponent.setBackground(isSelected ? table.getSelectionBackground() : jComponent.getBackground());
                    jComponent.setForeground(isSelected ? table.getSelectionForeground() : jComponent.getForeground());
                }
            }
            return component;
        }

        // Configurar valor com formatter, se existir
        Object displayValue = value;
        if (rowObject != null && columnValueFormatters.containsKey(columnName)) {
            // The formatter's result replaces the raw value for both the text and the fallback
            // tooltip.
            displayValue = columnValueFormatters.get(columnName).format(rowObject, row, column);
        }

        // Configurar foreground
        Color fg = isSelected ? table.getSelectionForeground() : (rowObject != null && columnForegrounds.containsKey(columnName) ? columnForegrounds.get(columnName).getColor(rowObject, row, column) : table.getForeground());

        // Configurar background com suporte a zebra
        Color bg = isSelected ?
                table.getSelectionBackground() :
                (rowObject != null && columnBackgrounds.containsKey(columnName) ?
                        columnBackgrounds.get(columnName).getColor(rowObject, row, column) :
                        (zebra && row % 2 != 0 ?
                                FlatUIUtils.getUIColor("Table.rowOdd.background", new Color(245, 245, 245)) :
                                FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE)));

        // Configurar ícone
        Icon icon = (rowObject != null && columnIcons.containsKey(columnName)) ? columnIcons.get(columnName).getIcon(rowObject, row, column) : null;

        // Configurar tooltip
        String tooltip = (rowObject != null && columnTooltips.containsKey(columnName)) ? columnTooltips.get(columnName).getTooltip(rowObject, row, column) : (displayValue instanceof String ? (String) displayValue : null);

        // Configurar alinhamento
        HorizontalAlignment horizontalAlignment = columnAlignments.getOrDefault(columnName, defaultAlignment);

        // Chamar o método da superclasse para configurar o componente base
        super.getTableCellRendererComponent(table, displayValue, isSelected, hasFocus, row, column);

        // Aplicar configurações
        setHorizontalAlignment(horizontalAlignment.getAlignment());
        // Super already set colors from the selection state, and these calls replace them with the
        // values chosen above. Selection wins over providers, and a background provider replaces
        // the zebra stripe; for example, with zebra on, an unselected view row 3 with no provider
        // gets the rowOdd color and row 4 gets the rowPair color.
        setForeground(fg);
        setBackground(bg);
        setIcon(icon);
        // Without a tooltip provider, the tooltip is the display value when it is a String and
        // null otherwise, so numeric cells show no tooltip.
        setToolTipText(tooltip);
        setValue(displayValue);
        // Set opaque so that the chosen background is painted for every cell.
        setOpaque(true);

        return this;
    }

    /**
     * With zebra off, every background that has no provider uses the Table.rowPair.background
     * color.
     */
    public void setZebra(final boolean zebra) {
        this.zebra = zebra;
    }
}
