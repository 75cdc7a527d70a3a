/*
 * Configures a "Múltiplas Baixas" button with the more_down SVG icon and info-svg style; equal
 * preferred, minimum and maximum sizes pin it at 180×35.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

public class ButtonMultiplaBaixar extends EButton {
    public ButtonMultiplaBaixar() {
        super("Múltiplas Baixas");
        super.setPreferredSize(new Dimension(180, 35));
        super.setMinimumSize(new Dimension(180, 35));
        super.setMaximumSize(new Dimension(180, 35));
        super.putClientProperty("FlatLaf.styleClass", "info-svg");
        super.setSvgIconPath("icons/svg/more_down.svg");
    }
}
