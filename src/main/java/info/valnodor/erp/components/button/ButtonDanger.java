/*
 * Styles a "Botão"-labeled button with the danger-svg class, preferring 135×35 and setting no
 * icon.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

public class ButtonDanger extends EButton {
    public ButtonDanger() {
        super("Botão");
        super.setPreferredSize(new Dimension(135, 35));
        super.putClientProperty("FlatLaf.styleClass", "danger-svg");
    }
}
