/*
 * A left-aligned, non-focusable button with a square icon button attached on its right through
 * BorderLayout. Clicking that attached button shows the popup menu anchored to it. By default the
 * menu opens above the button; if abrirPopMenuEmBaixo is set, it opens below. The menu can be
 * replaced with setPopupMenu, and the listener uses whichever menu is current at click time.
 */
package info.valnodor.erp.components;

import com.formdev.flatlaf.FlatClientProperties;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

public class EButtonDropdown extends JButton {

    /**
     * The child button in the EAST slot. It has its own action listener, so its clicks open the
     * menu rather than firing this button's action.
     */
    private final JButton dropdown;
    private JPopupMenu popupMenu;

    /**
     * When true, the menu opens directly under the dropdown button instead of above it.
     */
    private boolean abrirPopMenuEmBaixo = false;

    public boolean isAbrirPopMenuEmBaixo() {
        return abrirPopMenuEmBaixo;
    }

    public void setAbrirPopMenuEmBaixo(final boolean abrirPopMenuEmBaixo) {
        this.abrirPopMenuEmBaixo = abrirPopMenuEmBaixo;
    }

    public JButton getDropdown() {
        return dropdown;
    }

    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    public void setPopupMenu(JPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }


    public EButtonDropdown() {
        super.setLayout(new BorderLayout(2, 2));
        super.setPreferredSize(new Dimension(130, 30));
        super.setMargin(new Insets(0, 8, 0, 0));
        super.setHorizontalAlignment(LEFT);
        super.setCursor(new Cursor(Cursor.HAND_CURSOR));
        super.setFocusable(false);
        popupMenu = new JPopupMenu();
        dropdown = new JButton();
        dropdown.setIcon(new ImageIcon(getClass().getResource("/icons/Table of Content.png")));
        initDropdown(dropdown);
        // Relies on the BorderLayout installed above. Without it, the EAST constraint would have
        // no effect.
        add(dropdown, BorderLayout.EAST);
    }

    private void initDropdown(JButton dropdown) {
        dropdown.setCursor(new Cursor(Cursor.HAND_CURSOR));
        dropdown.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary");
        dropdown.setPreferredSize(new Dimension(30, 30));
        dropdown.setMargin(new Insets(4, 6, 4, 6));
        dropdown.setFocusPainted(false);
        dropdown.setFocusable(false);
        dropdown.setAlignmentX(1f);
        dropdown.addActionListener(e -> {

            // Computed relative to the dropdown button. For example, getY 0 and a menu preferred
            // height of 100 give −106, so the menu's bottom edge sits 6 pixels above the button.
            int y =
                    dropdown.getY() - popupMenu.getPreferredSize().height - 6;

            if (abrirPopMenuEmBaixo) {
                // The dropdown's height places the top of the menu at the button's bottom edge.
                y = dropdown.getHeight();
            }

            popupMenu.show(dropdown, 0, y);

        });
    }
}
