/*
 * Combines a main "Enviar (F8)" button and a 30-pixel arrow button into one split-button panel.
 * Clicking the arrow runs showPopupMenu, which opens the shared popup menu above the panel, or
 * below it when only the lower side has room. Entries are appended to that popup through
 * addMenuItem, while listeners for the main button's own action go through actionPerformed.
 * updateUI forwards look-and-feel refreshes to both buttons and the popup, which is not a child of
 * the panel.
 */
package info.valnodor.erp.components.button;

import info.valnodor.erp.components.toast.util.UIUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.miginfocom.swing.MigLayout;

public class ButtonEnviar extends JPanel {

    private final EButton mainButton;
    private final EButton dropdown;
    private final JPopupMenu popupMenu;

    public ButtonEnviar() {
        // The column spec gives the main button a growing, filling column, then a 2-pixel gap and
        // a fixed 30-pixel column for the arrow; outer insets and default gaps are zeroed.
        super(new MigLayout("insets 0, gap 0", "[grow,fill]2[30!]"));
        super.setOpaque(false);
        setPreferredSize(new Dimension(165, 35));

        mainButton = new EButton("Enviar (F8)");
        mainButton.setMargin(new Insets(0, 4, 0, 4));
        mainButton.putClientProperty("FlatLaf.styleClass", "secondary-svg");
        mainButton.setSvgIconPath("icons/svg/prompt_suggestion.svg");
        mainButton.setMinimumSize(new Dimension(40, 35));
        mainButton.setMaximumSize(new Dimension(500, 35));

        popupMenu = new JPopupMenu();

        dropdown = new EButton();
        initDropdown(dropdown);

        add(mainButton, "growx");
        add(dropdown, "width 30!");
    }

    private void initDropdown(EButton dropdown) {
        dropdown.putClientProperty("FlatLaf.styleClass", "secondary-svg");
        dropdown.setPreferredSize(new Dimension(30, 30));
        dropdown.setMinimumSize(new Dimension(30, 30));
        dropdown.setMargin(new Insets(4, 6, 4, 6));
        dropdown.setFocusPainted(false);
        dropdown.setFocusable(false);
        dropdown.setSvgIconPath("icons/svg/keyboard_arrow_down.svg");
        dropdown.setAlignmentX(RIGHT_ALIGNMENT);

        dropdown.addActionListener(e -> showPopupMenu());
    }

    private void showPopupMenu() {
        Rectangle screenBounds = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
        Point locationOnScreen = getLocationOnScreen();
        int popupHeight = popupMenu.getPreferredSize().height;
        int spaceAbove = locationOnScreen.y;
        int spaceBelow = screenBounds.height - (locationOnScreen.y + getHeight());
        // By default the popup's bottom sits 6 pixels above the panel; for example, a panel at
        // screen y=700 with a 120-pixel popup gives y=574, which is shown at offset -126.
        int y = locationOnScreen.y - popupHeight - 6;
        // The popup flips below only when the space above is too small and the space below is
        // larger than the popup; when neither side fits, it still opens above.
        if (spaceAbove < popupHeight && spaceBelow > popupHeight) {
            y = locationOnScreen.y + getHeight();
        }
        popupMenu.show(this, 0, y - locationOnScreen.y);
    }

    // Métodos públicos
    public void addMenuItem(String text, ActionListener action) {
        addMenuItem(text, null, action);
    }

    public void addMenuItem(String text, String svgIconPath, ActionListener action) {
        JMenuItem menuItem = new JMenuItem(text);
        menuItem.setMargin(new Insets(4, 8, 4, 8));
        menuItem.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        menuItem.addActionListener(action);
        if (svgIconPath != null && !svgIconPath.isEmpty()) {
            Icon icon = UIUtils.createIcon(svgIconPath, menuItem.getForeground(), 0.75f);
            menuItem.setIcon(icon);
        }
        popupMenu.add(menuItem);
    }

    public void actionPerformed(ActionListener e) {
        mainButton.addActionListener(e);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // These null checks are needed because the JPanel constructor calls updateUI before these
        // fields are assigned.
        if (mainButton != null) mainButton.updateUI();
        if (dropdown != null) dropdown.updateUI();
        if (popupMenu != null) popupMenu.updateUI();
    }

    public EButton getMainButton() {
        return mainButton;
    }

    public EButton getDropdown() {
        return dropdown;
    }

    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }
}
