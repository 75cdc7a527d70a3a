/*
 * Builds an icon-only button with empty text, the arrow_left SVG and info-svg style, preferring
 * 50×35 without fixing its size.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

public class ButtonEsquerda extends EButton {
    public ButtonEsquerda() {
        super("");
        super.setPreferredSize(new Dimension(50, 35));
        super.putClientProperty("FlatLaf.styleClass", "info-svg");
        super.setSvgIconPath("icons/svg/arrow_left.svg");
    }
}
