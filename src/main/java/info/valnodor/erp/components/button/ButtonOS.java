/*
 * Icon-only 40x35 button with the FlatLaf secondary-svg style and a handyman icon; its constructor
 * sets no label text.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

/**
 * Criar uma nova OS
 */
public class ButtonOS extends EButton {

    public ButtonOS() {
        super.setPreferredSize(new Dimension(40, 35));
        super.putClientProperty("FlatLaf.styleClass", "secondary-svg");
        super.setSvgIconPath("icons/svg/handyman.svg");
    }
}
