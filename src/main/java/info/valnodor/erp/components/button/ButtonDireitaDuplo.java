/*
 * Builds an icon-only button with null text, the arrow_right_double SVG and info-svg style,
 * preferring 50×35 so layouts can still resize it.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

public class ButtonDireitaDuplo extends EButton {
    public ButtonDireitaDuplo() {
        super(null);
        super.setPreferredSize(new Dimension(50, 35));
        super.putClientProperty("FlatLaf.styleClass", "info-svg");
        super.setSvgIconPath("icons/svg/arrow_right_double.svg");
    }
}
