/*
 * Split button for status actions: an info-styled main button that runs the caller's listener,
 * beside a 30-pixel arrow button that opens a popup menu. The popup is filled through addMenuItem,
 * addMenu and addSeparator. menuItem and radioButtonMenuItem only build entries, which are
 * typically passed into addMenu as submenu contents. The popup opens above the panel unless it
 * fits only below. updateUI passes theme changes on to both buttons and to the popup.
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

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

public class ButtonStatus extends JPanel {
    private final EButton mainButton;
    private final EButton dropdown;
    private final JPopupMenu popupMenu;

    public ButtonStatus() {
        // The main column grows and fills, followed by a 2-pixel gap and a 30-pixel fixed column.
        // The 165-pixel preferred width leaves the main button 165 - 2 - 30 = 133.
        super(new MigLayout("insets 0, gap 0", "[grow,fill]2[30!]"));
        super.setOpaque(false);
        setPreferredSize(new Dimension(165, 35));

        mainButton = new EButton("Status (F7)");
        mainButton.setMargin(new Insets(0, 4, 0, 4));
        mainButton.putClientProperty("FlatLaf.styleClass", "info-svg");
        mainButton.setSvgIconPath("icons/svg/swap_calls.svg");
        // The 40-pixel minimum width lets the labelled main button shrink far below its preferred
        // share when the panel is narrow.
        mainButton.setMinimumSize(new Dimension(40, 35));
        mainButton.setMaximumSize(new Dimension(500, 35));

        popupMenu = new JPopupMenu();

        dropdown = new EButton();
        initDropdown(dropdown);

        add(mainButton, "growx");
        add(dropdown, "width 30!");
    }

    private void initDropdown(EButton dropdown) {

        dropdown.putClientProperty("FlatLaf.styleClass", "info-svg");
        dropdown.setPreferredSize(new Dimension(30, 30));
        dropdown.setMinimumSize(new Dimension(30, 30));
        dropdown.setMargin(new Insets(4, 6, 4, 6));
        dropdown.setFocusPainted(false);
        // The arrow is not focusable, so opening the popup does not move keyboard focus.
        dropdown.setFocusable(false);
        dropdown.setSvgIconPath("icons/svg/keyboard_arrow_down.svg");
        dropdown.setAlignmentX(JButton.RIGHT_ALIGNMENT);

        dropdown.addActionListener(e -> showPopupMenu());
    }

    /**
     * Position is computed from the panel, not the arrow, and the popup is left-aligned at x 0.
     * Example: a panel at y 700 and 35 high, with a popup 200 high, gives popupY 494 and an offset
     * of -206, ending 6 pixels above. At y 100 on a 900-high screen, 100 < 200 above and 765 > 200
     * below, so popupY becomes 135 and the offset 35. If it fits on neither side, it stays above.
     */
    private void showPopupMenu() {

        // Obter o tamanho da tela
        Rectangle screenBounds = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());

        // Obter a posição do botão na tela (em coordenadas globais)
        Point buttonLocation = this.getLocationOnScreen();

        // Altura do popup
        int popupHeight = popupMenu.getPreferredSize().height;

        // Calcular o espaço disponível acima e abaixo
        int spaceAbove = buttonLocation.y; // Espaço acima do botão
        int spaceBelow = screenBounds.height - (buttonLocation.y + this.getHeight()); // Espaço abaixo do botão

        int popupY = buttonLocation.y - popupHeight - 6; // Valor padrão: acima do botão

        // Verificar se o popup fica fora da tela
        if (spaceAbove < popupHeight && spaceBelow > popupHeight) {
            // Se não houver espaço acima e for possível colocá-lo abaixo, posicionar abaixo do botão
            popupY = buttonLocation.y + this.getHeight();
        }

        // Exibir o popup com a posição ajustada
        popupMenu.show(this, 0, popupY - buttonLocation.y);
    }

    /**
     * Adiciona um menu com um array de subitens ao popup menu.
     *
     * @param text O texto do menu principal.
     * @param items O array de [JComponent] a serem adicionados.
     */
    public void addMenu(String text, String svgIconPath, JComponent... items) {
        JMenu menuItem = new JMenu(text);
        menuItem.setMargin(new Insets(4, 8, 4, 8));
        menuItem.setFont(new Font("Segoe UI", Font.PLAIN, 12));

        // The icon is created with the menu's current foreground color and 0.75f; a null or empty
        // path skips it.
        if (svgIconPath != null && !svgIconPath.isEmpty()) {
            var icon = UIUtils.createIcon(svgIconPath, menuItem.getForeground(), 0.75f);
            menuItem.setIcon(icon);
        }

        // A JSeparator in the items only marks a position: a fresh separator is inserted there
        // instead of the passed instance.
        for (JComponent item : items) {
            if(item instanceof JSeparator)
                menuItem.addSeparator();
            else
                menuItem.add(item);
        }

        popupMenu.add(menuItem);
    }

    public void addMenuItem(String text, ActionListener action) {
        addMenuItem(text, null, action);
    }

    /**
     * Adds the entry directly to the popup, in call order. The two-argument overload passes a null
     * icon path.
     */
    public void addMenuItem(String text, String svgIconPath, ActionListener action) {
        JMenuItem menuItem = new JMenuItem(text);
        menuItem.setMargin(new Insets(4, 8, 4, 8));
        menuItem.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        menuItem.addActionListener(action);

        if (svgIconPath != null && !svgIconPath.isEmpty()) {
            var icon = UIUtils.createIcon(svgIconPath, menuItem.getForeground(), 0.75f);
            menuItem.setIcon(icon);
        }

        popupMenu.add(menuItem);
    }

    public JMenuItem menuItem(String text, ActionListener action) {
        return menuItem(text, null, action);
    }

    /**
     * Returns a styled entry without adding it, so the same builder serves both submenu contents
     * and custom placement.
     */
    public JMenuItem menuItem(String text, String svgIconPath, ActionListener action) {
        JMenuItem menuItem = new JMenuItem(text);
        menuItem.setMargin(new Insets(4, 8, 4, 8));
        menuItem.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        menuItem.addActionListener(action);

        if (svgIconPath != null && !svgIconPath.isEmpty()) {
            var icon = UIUtils.createIcon(svgIconPath, menuItem.getForeground(), 0.75f);
            menuItem.setIcon(icon);
        }

        return menuItem;
    }

    public JRadioButtonMenuItem radioButtonMenuItem(String text, ActionListener action) {
        return radioButtonMenuItem(text, null, action);
    }

    /**
     * No ButtonGroup is applied, so radio items are independent until the caller groups them.
     */
    public JRadioButtonMenuItem radioButtonMenuItem(String text, String svgIconPath, ActionListener action) {
        JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(text);
        menuItem.setMargin(new Insets(4, 8, 4, 8));
        menuItem.setFont(new Font("Segoe UI", Font.PLAIN, 12));
        menuItem.addActionListener(action);

        if (svgIconPath != null && !svgIconPath.isEmpty()) {
            var icon = UIUtils.createIcon(svgIconPath, menuItem.getForeground(), 0.75f);
            menuItem.setIcon(icon);
        }

        return menuItem;
    }

    public void addSeparator() {
        popupMenu.addSeparator();
    }

    /**
     * Despite the name, this only adds a listener to the main button; it can be called repeatedly,
     * adding another listener each time.
     */
    public void actionPerformed(ActionListener e) {
        mainButton.addActionListener(e);
    }

    @Override
    public void updateUI() {
        // The null checks cover the updateUI call made by JPanel's constructor before the fields
        // exist. The popup sits outside the panel's hierarchy and needs its own call.
        super.updateUI();
        if (mainButton != null)
            mainButton.updateUI();
        if (dropdown != null)
            dropdown.updateUI();
        if (popupMenu != null)
            popupMenu.updateUI();
    }

    /**
     * The getters give direct access to the parts for extra styling or listeners.
     */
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
