/*
 * Button for viewing a table record, labelled without a shortcut, kept between 130 and 135 pixels
 * wide at 35 high, in primary-svg style with a visibility icon.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

/**
 * Botão padrão para visualizar um registro na tabela
 */
public class ButtonVisualizar extends EButton {

    public ButtonVisualizar() {
        super("Visualizar");
        super.setPreferredSize(new Dimension(135, 35));
        super.setMinimumSize(new Dimension(130,35));
        super.setMaximumSize(new Dimension(135,35));
        super.putClientProperty("FlatLaf.styleClass", "primary-svg");
        super.setSvgIconPath("icons/svg/visibility.svg");
    }
}
