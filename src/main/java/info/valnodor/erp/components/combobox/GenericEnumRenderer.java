package info.valnodor.erp.components.combobox;

import info.valnodor.erp.enums.GenericEnum;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Combo box renderer for the project's enums: shows {@link GenericEnum#getValue()} (e.g. "01 -
 * Dinheiro") instead of the constant's name. Other values show as usual.
 */
public class GenericEnumRenderer<T extends GenericEnum> extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Object texto = value instanceof GenericEnum generic ? generic.getValue() : value;
        return super.getListCellRendererComponent(list, texto, index, isSelected, cellHasFocus);
    }
}
