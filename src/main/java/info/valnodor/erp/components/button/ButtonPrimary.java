/*
 * Generic 135x35 button with placeholder text and no icon, styled by the FlatLaf primary-svg
 * class.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

public class ButtonPrimary extends EButton {

    public ButtonPrimary() {
        super("Botão");
        super.setPreferredSize(new Dimension(135, 35));
        super.putClientProperty("FlatLaf.styleClass", "primary-svg");
    }
}
