/*
 * Standard button for adding a new record, labelled with its F1 shortcut, kept between 130 and 135
 * pixels wide at 35 high, and styled by the FlatLaf success-svg class.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

/**
 * Botão padrão para cadastrar novo registro
 */
public class ButtonNovo extends EButton {

    public ButtonNovo() {
        super("Novo (F1)");
        super.setPreferredSize(new Dimension(135, 35));
        super.setMinimumSize(new Dimension(130,35));
        super.setMaximumSize(new Dimension(135,35));
        super.putClientProperty("FlatLaf.styleClass", "success-svg");
        super.setSvgIconPath("icons/svg/add.svg");
    }
}
