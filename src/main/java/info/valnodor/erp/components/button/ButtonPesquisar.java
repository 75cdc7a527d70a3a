/*
 * Standard search button labelled with its F5 shortcut, kept between 130 and 135 pixels wide at 35
 * high, in info-svg style with a search icon.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

/**
 * Botão padrão para pesquisar registro
 */
public class ButtonPesquisar extends EButton {
    public ButtonPesquisar() {
        super("Buscar (F5)");
        super.setPreferredSize(new Dimension(135, 35));
        super.setMinimumSize(new Dimension(130,35));
        super.setMaximumSize(new Dimension(135,35));
        super.putClientProperty("FlatLaf.styleClass", "info-svg");
        super.setSvgIconPath("icons/svg/search.svg");
    }
}
