/*
 * Configures a "Baixar" button with the south_west SVG icon and info-svg style; identical
 * preferred, minimum and maximum sizes fix it at 115×35.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

public class ButtonBaixar extends EButton {
    public ButtonBaixar() {
        super("Baixar");
        super.setPreferredSize(new Dimension(115, 35));
        super.setMinimumSize(new Dimension(115, 35));
        super.setMaximumSize(new Dimension(115, 35));
        super.putClientProperty("FlatLaf.styleClass", "info-svg");
        super.setSvgIconPath("icons/svg/south_west.svg");
    }
}
