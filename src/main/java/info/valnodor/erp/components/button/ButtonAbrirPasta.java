/*
 * Builds a button with no text argument, the folder_open SVG and secondary-svg style; only its
 * preferred size, 50×35, is set, so layouts may resize it.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

public class ButtonAbrirPasta extends EButton {
    public ButtonAbrirPasta() {
        super.setPreferredSize(new Dimension(50, 35));
        super.putClientProperty("FlatLaf.styleClass", "secondary-svg");
        super.setSvgIconPath("icons/svg/folder_open.svg");
    }
}
