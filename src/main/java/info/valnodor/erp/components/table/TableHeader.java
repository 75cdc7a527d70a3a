/*
 * Opaque bold 12-point sans-serif label on the panel background, with 10-pixel vertical and
 * 5-pixel horizontal padding.
 */
package info.valnodor.erp.components.table;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class TableHeader extends JLabel {

    public TableHeader(String text) {
        super(text);
        super.setOpaque(true);
        super.setBackground(UIManager.getColor("Panel.background"));
        super.setFont(new Font("sansserif", Font.BOLD, 12));
        super.setForeground(UIManager.getColor("Panel.foreground"));
        super.setBorder(new EmptyBorder(10, 5, 10, 5));
    }

}
