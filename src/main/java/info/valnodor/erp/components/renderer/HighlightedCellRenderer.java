/*
 * Renders a JTable cell as a new LabelHighlighted that copies font, text, colors and text position
 * from the default renderer's output. It then aligns the cell by column name, paints striped,
 * selected or highlighted-row colors, and replaces the text of the "Inativo", "Serviço" and
 * "Encomenda" flag columns with a check or circle icon. Column positions are looked up by
 * identifier on every call, so a column the table lacks gives -1 and matches no real column. A row
 * is highlighted when ErpUtil.isDestacadoLinha accepts its "Código" value, and any tokens passed
 * to setTokens are highlighted in the text last.
 */
package info.valnodor.erp.components.renderer;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.components.toast.util.UIUtils;
import info.valnodor.erp.components.util.LabelHighlighted;
import info.valnodor.erp.util.ErpUtil;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HighlightedCellRenderer extends DefaultTableCellRenderer {
    private static final Logger log = LoggerFactory.getLogger(HighlightedCellRenderer.class);

    /**
     * Words to highlight in every cell this renderer paints; null turns highlighting off. It is
     * read on each render call, so one list applies to all cells.
     */
    List<String> tokens = null;

    /**
     * Stores the given list reference as is; no copy is made here.
     */
    public void setTokens(List<String> tokens) {
        this.tokens = tokens;
    }

    @Override
    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column
    ) {
        // Here invoking DefaultTableCellRenderer.getTableCellRendererComponent() just
        // in order to return itself, since DefaultTableCellRenderer extends JLabel,
        // and we want to create a LabelHighlighted instead
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // Only font, text, colors and text position are copied to the new label; other properties
        // the default renderer set on itself, such as its border, are not carried over.
        JLabel original = (JLabel) c;
        LabelHighlighted label = new LabelHighlighted();
        label.setFont(original.getFont());
        label.setText(original.getText());
        label.setBackground(original.getBackground());
        // These copied colors are only a starting point: the foreground and background are
        // overwritten later from the computed stripe, selection or highlight colors.
        label.setForeground(original.getForeground());
        // Here we can adjust other properties from the base component
        label.setHorizontalTextPosition(original.getHorizontalTextPosition());

        Color foreground = null;
        Color background = null;
        Icon icon = null;
        // Each lookup returns a position in the column model, which is the same view numbering as
        // the column argument, so the comparisons below stay correct when the user reorders
        // columns.
        int colHash = getColumn(table, "#");
        int colCodigo = getColumn(table, "Código");
        int colInativo = getColumn(table, "Inativo");
        int colServico = getColumn(table, "Serviço");
        int colEncomenda = getColumn(table, "Encomenda");
        int colEstoque = getColumn(table, "Estoque");
        int colEstoqueAtual = getColumn(table, "Estoque Atual");
        int colEstoqueMinimo = getColumn(table, "Estoque Minimo");
        int colUN = getColumn(table, "UN");
        int colQuantidade = getColumn(table, "Quantidade");
        int colValorUnitario = getColumn(table, "Valor Unitário");
        int colValorVenda = getColumn(table, "Valor Venda");
        int colVlrCusto = getColumn(table, "Vlr. Custo");
        int colVlrVenda = getColumn(table, "Vlr. Venda");
        int colValorTotal = getColumn(table, "Valor Total");

        // Identifier and flag columns are centered, quantity and money columns right-aligned, and
        // any other column left-aligned. For example, if "Código" sits at position 0, colCodigo is
        // 0 and column 0 is centered.
        if (column == colHash || column == colCodigo || column == colInativo || column == colServico ||
                column == colEncomenda || column == colEstoque || column == colEstoqueAtual ||
                column == colEstoqueMinimo || column == colUN) {
            label.setHorizontalAlignment(JLabel.CENTER);
        } else {
            if ((column == colQuantidade || column == colValorUnitario || column == colValorVenda ||
                    column == colVlrCusto || column == colVlrVenda || column == colValorTotal)) {
                label.setHorizontalAlignment(JLabel.RIGHT);
            } else {
                label.setHorizontalAlignment(JLabel.LEFT);
            }
        }

        // Verificar se a linha deve ser destacada baseado no código
        boolean destacar = false;
        try {
            // destacar stays false when the table has no "Código" column, the row is out of range
            // or the value is null; any exception from the check is logged and also leaves it
            // false.
            if (colCodigo >= 0 && row >= 0 && row < table.getRowCount()) {
                Object codigoObj = table.getValueAt(row, colCodigo);
                if (codigoObj != null) {
                    destacar = ErpUtil.isDestacadoLinha(codigoObj.toString());
                }
            }
        } catch (Exception ex) {
            log.error("Erro ao destacar linha: {}", ex.getMessage(), ex);
        }

        // Each flag value counts as true only if it is a Boolean instance; null, or a String such
        // as "true", is shown as unchecked. Only the block whose column matches the painted cell
        // sets text and icon, so each cell gets at most one icon.
        try {
            if (colInativo >= 0 && row >= 0 && row < table.getRowCount()) {
                Object inativoObj = table.getValueAt(row, colInativo);
                boolean inativo = (inativoObj instanceof Boolean) ? (Boolean)inativoObj : false;
                if (column == colInativo) {
                    // The text is cleared so the flag cell shows only the icon; if icon creation
                    // throws, the warning is logged and the cell stays blank.
                    label.setText("");
                    if (inativo) {
                        // On a selected row the icon is drawn white so it stays visible on the
                        // selection background; otherwise the theme's "Success" color is used,
                        // falling back to green.
                        icon = UIUtils.createIcon(
                                "icons/svg/task_alt.svg",
                                isSelected
                                        ? Color.WHITE
                                        : FlatUIUtils.getUIColor("Success", Color.GREEN),
                                0.75f
                        );
                    } else {
                        icon = UIUtils.createIcon(
                                "icons/svg/circle.svg",
                                isSelected
                                        ? Color.WHITE
                                        : FlatUIUtils.getUIColor("Secondary", Color.GRAY),
                                0.75f
                        );
                    }
                }
            }
            if (colServico >= 0 && row >= 0 && row < table.getRowCount()) {
                Object servicoObj = table.getValueAt(row, colServico);
                boolean servico = (servicoObj instanceof Boolean) ? (Boolean)servicoObj : false;
                if (column == colServico) {
                    label.setText("");
                    if (servico) {
                        icon = UIUtils.createIcon(
                                "icons/svg/task_alt.svg",
                                isSelected
                                        ? Color.WHITE
                                        : FlatUIUtils.getUIColor("Success", Color.GREEN),
                                0.75f
                        );
                    } else {
                        icon = UIUtils.createIcon(
                                "icons/svg/circle.svg",
                                isSelected
                                        ? Color.WHITE
                                        : FlatUIUtils.getUIColor("Secondary", Color.GRAY),
                                0.75f
                        );
                    }
                }
            }
            if (colEncomenda >= 0 && row >= 0 && row < table.getRowCount()) {
                Object encomendaObj = table.getValueAt(row, colEncomenda);
                boolean encomenda = (encomendaObj instanceof Boolean) ? (Boolean)encomendaObj : false;
                if (column == colEncomenda) {
                    label.setText("");
                    if (encomenda) {
                        icon = UIUtils.createIcon(
                                "icons/svg/task_alt.svg",
                                isSelected
                                        ? Color.WHITE
                                        : FlatUIUtils.getUIColor("Success", Color.GREEN),
                                0.75f
                        );
                    } else {
                        icon = UIUtils.createIcon(
                                "icons/svg/circle.svg",
                                isSelected
                                        ? Color.WHITE
                                        : FlatUIUtils.getUIColor("Secondary", Color.GRAY),
                                0.75f
                        );
                    }
                }
            }
        } catch (Exception ex) {
            log.warn("Erro ao criar ícone da célula: {}", ex.getMessage());
        }
        // Stripes follow the view row number: row 0 takes "Table.rowPair.background", row 1 takes
        // "Table.rowOdd.background". The foreground is the same for both.
        if (row % 2 == 0) {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);
        } else {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowOdd.background", Color.WHITE);
        }
        // Se a linha está selecionada, usar as cores de seleção (isso sobrepõe o default)
        if (row >= 0 && table.isRowSelected(row) && isSelected) {
            foreground = FlatUIUtils.getUIColor("TableSelectedForeground", Color.WHITE);
            background = FlatUIUtils.getUIColor("TableSelectedBackground", new Color(47, 134, 222));
        }
        
        // Coluna Selecionada
        if (column >= 0 && table.isColumnSelected(column) && isSelected) {
            foreground = FlatUIUtils.getUIColor("TableColumnSelectedForeground", Color.WHITE);
            background = FlatUIUtils.getUIColor("TableColumnSelectedBackground", new Color(47, 134, 222));
        }
        
        // Amarelo - Linha Destacada (só sobrepõe se não estiver selecionada)
        // Aplica sobre a cor padrão definida acima
        if (destacar && !isSelected) {
            // Only the background changes for a highlighted row; the foreground keeps the stripe
            // value.
            background = FlatUIUtils.getUIColor("Table.highlightedRow.background", new Color(255, 193, 7));
        }

        // Colors and icon are set on every call because a fresh label is built for each cell; a
        // null icon leaves non-flag cells without one.
        label.setForeground(foreground);
        label.setBackground(background);
        label.setIcon(icon);

        // If the tokens list is populated, highlight the produced text
        if (tokens != null) label.highlightText(tokens);

        return label;
    }
    /**
     * Finds the column-model position of the column whose identifier equals name. getColumnIndex
     * throws IllegalArgumentException when there is none, and that is swallowed so the result is
     * -1.
     */
    private int getColumn(JTable table, String name) {
        int index = -1;
        try {
            index = table.getColumnModel().getColumnIndex(name);
        } catch (Exception e) {
        }
        return index;
    }
}
