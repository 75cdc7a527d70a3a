/*
 * Shows DocUtil.Situacao list entries by their description instead of their default text; any
 * other value goes to the standard list renderer unchanged.
 */
package info.valnodor.erp.components.renderer;

import info.valnodor.erp.util.enums.DocUtil;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class EnumListCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        if (value instanceof DocUtil.Situacao) {
            value = ((DocUtil.Situacao) value).getDescricao();
        }
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
}
