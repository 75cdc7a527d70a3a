/*
 * Styles a "Botão"-labeled button with the clean-svg class, preferring 135×35 and setting no icon.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

public class ButtonClean extends EButton {
    public ButtonClean() {
        super("Botão");
        super.setPreferredSize(new Dimension(135, 35));
        super.putClientProperty("FlatLaf.styleClass", "clean-svg");
    }
}
