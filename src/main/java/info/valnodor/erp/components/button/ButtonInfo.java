/*
 * Styles a "Botão"-labeled button with the info-svg class, preferring 135×35 and setting no icon.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

public class ButtonInfo extends EButton {
    public ButtonInfo() {
        super("Botão");
        super.setPreferredSize(new Dimension(135, 35));
        super.putClientProperty("FlatLaf.styleClass", "info-svg");
    }
}
