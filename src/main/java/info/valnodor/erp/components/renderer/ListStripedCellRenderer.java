/*
 * Paints JList items with a single reused label. Items alternate row colors by index, and a
 * selected item gets a fixed white-on-blue. Each item's text is shown both as the label text and
 * as its tooltip.
 */
package info.valnodor.erp.components.renderer;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public final class ListStripedCellRenderer extends JLabel implements ListCellRenderer {
    public ListStripedCellRenderer() {
        super();
        // A JLabel is not opaque by default, so without this the background colors set below would
        // not be painted; the empty border adds 8 pixels of padding left and right.
        this.setOpaque(true);
        this.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
    }

    @Override
    public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus
    ) {
        Color foreground = null;
        Color background = null;
        
        // Padrão - Alternância de cores por linha (usando índice da lista)
        if (index % 2 == 0) {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);
        } else {
            foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            background = FlatUIUtils.getUIColor("Table.rowOdd.background", Color.WHITE);
        }
        
        // Azul - Linha Selecionada (sobrepõe o padrão)
        if (list.isSelectedIndex(index) && isSelected) {
            foreground = Color.WHITE;
            background = new Color(47, 134, 222);
        }

        // A null value clears the text and tooltip left by the previous item, since this one label is
        // reused for every item.
        if (value instanceof String) {
            this.setToolTipText((String) value);
            this.setText((String) value);
        } else if (value != null) {
            this.setToolTipText(value.toString());
            this.setText(value.toString());
        } else {
            this.setToolTipText(null);
            this.setText("");
        }

        // The font is copied from the list on each call so the label follows any font change made
        // to the list.
        this.setFont(list.getFont());
        this.setForeground(foreground);
        this.setBackground(background);

        return this;
    }
}
