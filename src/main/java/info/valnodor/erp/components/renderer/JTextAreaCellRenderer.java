/*
 * Renders table cells as a word-wrapping text area, so long text can break over several lines. It
 * uses the same stripe, selection and highlighted-row coloring as the label renderers. A row is
 * highlighted when ErpUtil.isDestacadoLinha accepts its "Código" value. One instance is returned
 * for every cell, so colors, text and tooltip are all set on every call.
 */
package info.valnodor.erp.components.renderer;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.util.ErpUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JTextAreaCellRenderer
        extends JTextArea
        implements TableCellRenderer {
    private static final Logger log = LoggerFactory.getLogger(JTextAreaCellRenderer.class);

    /**
     * Wrapping is turned on once here; nothing later changes it, so every cell wraps at word
     * boundaries.
     */
    public JTextAreaCellRenderer() {
        setLineWrap(true);
        setWrapStyleWord(true);
    }
    @Override
    public Component getTableCellRendererComponent(
        JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int   row,
        int     column
    ) {
        // Verificar se a linha deve ser destacada baseado no código
        boolean destacar = false;
        try {
            // The column is looked up by identifier on each call. A table without "Código", an
            // out-of-range row or a null value leaves destacar false, and an exception from the
            // check is logged and also leaves it false.
            int codigoCol = getColumn(table, "Código");
            if (codigoCol >= 0 && row >= 0 && row < table.getRowCount()) {
                Object codigoObj = table.getValueAt(row, codigoCol);
                if (codigoObj != null) {
                    String codigo = codigoObj.toString();
                    destacar = ErpUtil.isDestacadoLinha(codigo);
                }
            }
        } catch (Exception ex) {
            log.error("Erro ao destacar linha: {}", ex.getMessage(), ex);
        }
        
        // Aplicar cores padrão do tema primeiro
        Color foreground;
        Color background;
        
        // Padrão - Alternância de cores por linha
        if (row % 2 == 0) {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);
        } else {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowOdd.background", Color.WHITE);
        }
        
        // Azul - Linha Selecionada (sobrepõe o padrão)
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
            background = FlatUIUtils.getUIColor("Table.highlightedRow.background", new Color(255, 193, 7));
        }
        
        this.setForeground(foreground);
        this.setBackground(background);
        // A null value becomes an empty string for both text and tooltip; any other value uses
        // String.valueOf, so the full text is also available on hover.
        this.setText(value == null
                ? ""
                :
                String.valueOf(value));
        this.setToolTipText(value == null
                ? ""
                :
                String.valueOf(value));
        
        return this;
    }
    
    /**
     * Returns the column-model position of the column with this identifier, or -1 when
     * getColumnIndex throws because it is absent.
     */
    private int getColumn(JTable table, String name) {
        int index = -1;
        try {
            index = table.getColumnModel().getColumnIndex(name);
        } catch (Exception ignored) {
        }
        return index;
    }
}
