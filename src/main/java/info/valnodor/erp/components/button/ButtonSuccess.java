/*
 * Generic 135x35 button with placeholder text and no icon, styled by the FlatLaf success-svg
 * class.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

public class ButtonSuccess extends EButton {

    public ButtonSuccess() {
        super("Botão");
        super.setPreferredSize(new Dimension(135, 35));
        super.putClientProperty("FlatLaf.styleClass", "success-svg");
    }
}
