/*
 * Thin scroll bar with a custom UI, 5-pixel preferred thickness, panel background and a unit
 * increment of 20.
 */
package info.valnodor.erp.components.table;

import java.awt.Dimension;

import javax.swing.JScrollBar;
import javax.swing.UIManager;

public class ScrollBar extends JScrollBar {

    public ScrollBar() {
        super.setUI(new ModernScrollBarUI());
        super.setPreferredSize(new Dimension(5, 5));
        super.setBackground(UIManager.getColor("Panel.background"));
        super.setUnitIncrement(20);
    }

}
