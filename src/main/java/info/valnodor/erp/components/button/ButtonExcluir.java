/*
 * Configures an "Excluir (Del)" button with the delete SVG icon and warn-svg style; its width
 * stays between 140 and 145 pixels at a height of 35.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

public class ButtonExcluir extends EButton {
    public ButtonExcluir() {
        super("Excluir (Del)");
        super.setPreferredSize(new Dimension(140, 35));
        super.setMinimumSize(new Dimension(140, 35));
        super.setMaximumSize(new Dimension(145, 35));
        super.putClientProperty("FlatLaf.styleClass", "warn-svg");
        super.setSvgIconPath("icons/svg/delete.svg");
    }
}
