/*
 * Configures an "Exibir Tudo" button with the list SVG icon and clean-svg style, preferring 135×35
 * without minimum or maximum limits.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

public class ButtonExibirTudo extends EButton {
    public ButtonExibirTudo() {
        super("Exibir Tudo");
        super.setPreferredSize(new Dimension(135, 35));
        super.putClientProperty("FlatLaf.styleClass", "clean-svg");
        super.setSvgIconPath("icons/svg/list.svg");
    }
}
