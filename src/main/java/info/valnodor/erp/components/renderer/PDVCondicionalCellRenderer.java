package info.valnodor.erp.components.renderer;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Renderer of the item tables of a conditional sale (Seq., Código, Barras, Descrição, Quantidade,
 * Valor): the PDV renderer's stripes, selection colours and formatting, with the description on
 * the left and quantity and value on the right.
 */
public class PDVCondicionalCellRenderer extends PDVCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        Object header = table.getColumnModel().getColumn(column).getHeaderValue();
        String nome = header == null ? "" : header.toString();
        switch (nome) {
            case "Descrição" -> setHorizontalAlignment(LEFT);
            case "Quantidade", "Valor" -> setHorizontalAlignment(RIGHT);
            default -> setHorizontalAlignment(CENTER);
        }
        return c;
    }
}
