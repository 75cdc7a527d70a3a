/*
 * Plain cell label. It paints a panel-colored background and a header-colored band inset 6 pixels
 * top and bottom, then draws text over it with 5-pixel padding.
 */
package info.valnodor.erp.components.table;

import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class TableCell extends JLabel {

    public TableCell(String value) {
        super(value);
        super.setForeground(UIManager.getColor("JLabel.foreground"));
        super.setBackground(UIManager.getColor("Panel.background"));
        super.setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(UIManager.getColor("Panel.background"));
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(UIManager.getColor("Panel.header"));
        // With row height 35 the band spans y 6 to 29, lining up with the hole in the table's row
        // overlay.
        g.fillRect(0, 6, getWidth(), getHeight() - 12);
        super.paintComponent(g);
    }

}
