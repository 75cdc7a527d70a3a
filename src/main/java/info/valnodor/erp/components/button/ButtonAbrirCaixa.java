/*
 * Configures an "Abrir Caixa (F12)" button with the lock_open SVG icon and info-svg style; equal
 * preferred, minimum and maximum sizes pin it at 180×35.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

public class ButtonAbrirCaixa extends EButton {
    public ButtonAbrirCaixa() {
        super("Abrir Caixa (F12)");
        super.setPreferredSize(new Dimension(180, 35));
        super.setMinimumSize(new Dimension(180, 35));
        super.setMaximumSize(new Dimension(180, 35));
        super.putClientProperty("FlatLaf.styleClass", "info-svg");
        super.setSvgIconPath("icons/svg/lock_open.svg");
    }
}
