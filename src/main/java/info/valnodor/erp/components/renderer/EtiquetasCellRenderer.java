/*
 * Renders list entries as striped labels using the table row theme colors, with a fixed blue
 * highlight when selected.
 */
package info.valnodor.erp.components.renderer;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public final class EtiquetasCellRenderer extends JLabel implements ListCellRenderer {

    public EtiquetasCellRenderer() {
        // Without opaque the label skips painting its background, so stripes and selection color
        // would not show.
        setOpaque(true);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

        // The entry must be non-null, since its toString supplies the label text.
        setText(value.toString());
        Color corFonte = null;
        Color corFundo = null;

        // Stripes follow the list index, even rows using the pair color and odd rows the odd one.
        if (index % 2 == 0) {
            corFonte = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            corFundo = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);
        } else {
            corFonte = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            corFundo = FlatUIUtils.getUIColor("Table.rowOdd.background", Color.WHITE);
        }

        if (isSelected) {
            corFonte = new Color(255, 255, 255);
            corFundo = new Color(38, 161, 255);
        }

        setForeground(corFonte);
        setBackground(corFundo);
        return this;
    }
}
