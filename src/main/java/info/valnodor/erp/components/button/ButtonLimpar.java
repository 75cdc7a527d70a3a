/*
 * Builds an icon-only button with null text, the cleaning_services SVG and clean-svg style,
 * preferring 50×35 without fixing its size.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

public class ButtonLimpar extends EButton {
    public ButtonLimpar() {
        super(null);
        super.setPreferredSize(new Dimension(50, 35));
        super.putClientProperty("FlatLaf.styleClass", "clean-svg");
        super.setSvgIconPath("icons/svg/cleaning_services.svg");
    }
}
