/*
 * Save button labelled with its F12 shortcut, in success-svg style with a save icon; only its
 * preferred size of 145x35 is set.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

/**
 * Botão padrão para salvar o registro
 */
public class ButtonSalvar extends EButton {

    public ButtonSalvar() {
        super("Salvar (F12)");
        super.setPreferredSize(new Dimension(145, 35));
        super.putClientProperty("FlatLaf.styleClass", "success-svg");
        super.setSvgIconPath("icons/svg/save.svg");
    }
}
