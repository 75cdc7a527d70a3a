/*
 * Builds a button with no text argument, the qr_code SVG icon and secondary-svg style, preferring
 * 40×35.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

public class ButtonNFCe extends EButton {
    public ButtonNFCe() {
        super.setPreferredSize(new Dimension(40, 35));
        super.putClientProperty("FlatLaf.styleClass", "secondary-svg");
        super.setSvgIconPath("icons/svg/qr_code.svg");
    }
}
