/*
 * Confirmation button labelled with its Enter shortcut, kept between 130 and 135 pixels wide at 35
 * high, in success-svg style with a check icon.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

/**
 * Botão padrão para selecionar a opção SIM
 */
public class ButtonSim extends EButton {

    public ButtonSim() {
        super("Sim (Enter)");
        super.setPreferredSize(new Dimension(135, 35));
        super.setMinimumSize(new Dimension(130,35));
        super.setMaximumSize(new Dimension(135,35));
        super.putClientProperty("FlatLaf.styleClass", "success-svg");
        super.setSvgIconPath("icons/svg/check.svg");
    }
}
