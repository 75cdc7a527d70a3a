/*
 * Generic 135x35 button with placeholder text and no icon, styled by the warn-svg class.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

public class ButtonWarn extends EButton {

    public ButtonWarn() {
        super("Botão");
        super.setPreferredSize(new Dimension(135, 35));
        super.putClientProperty("FlatLaf.styleClass", "warn-svg");
    }
}
