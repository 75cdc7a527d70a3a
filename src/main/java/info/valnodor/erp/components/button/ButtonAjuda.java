/*
 * Configures a "Precisa de ajuda?" button with the help SVG icon and info-svg style, preferring
 * 195×35 without fixing that size.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

public class ButtonAjuda extends EButton {
    public ButtonAjuda() {
        super("Precisa de ajuda?");
        super.setPreferredSize(new Dimension(195, 35));
        super.putClientProperty("FlatLaf.styleClass", "info-svg");
        super.setSvgIconPath("icons/svg/help.svg");
    }
}
