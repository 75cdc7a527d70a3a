/*
 * Configures an "Alterar (F2)" button with the edit SVG icon and secondary-svg style; identical
 * preferred, minimum and maximum sizes fix it at 150×35.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

public class ButtonAlterar extends EButton {
    public ButtonAlterar() {
        super("Alterar (F2)");
        super.setPreferredSize(new Dimension(150, 35));
        super.setMinimumSize(new Dimension(150, 35));
        super.setMaximumSize(new Dimension(150, 35));
        super.putClientProperty("FlatLaf.styleClass", "secondary-svg");
        super.setSvgIconPath("icons/svg/edit.svg");
    }
}
