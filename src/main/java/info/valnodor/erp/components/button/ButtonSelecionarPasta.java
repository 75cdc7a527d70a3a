/*
 * Folder-selection button with a preferred size of 180x35, in primary-svg style with a bookmark
 * manager icon.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

public class ButtonSelecionarPasta extends EButton {

    public ButtonSelecionarPasta() {
        super("Selecionar Pasta");
        super.setPreferredSize(new Dimension(180, 35));
        super.putClientProperty("FlatLaf.styleClass", "primary-svg");
        super.setSvgIconPath("icons/svg/bookmark_manager.svg");
    }
}
