/*
 * Icon-only 40x35 remove button in warn-svg style; its constructor passes a null label to the
 * parent constructor.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

/**
 * Botão padrão para remover/excluir registro
 */
public class ButtonRemover extends EButton {

    public ButtonRemover() {
        super(null);
        super.setPreferredSize(new Dimension(40, 35));
        super.putClientProperty("FlatLaf.styleClass", "warn-svg");
        super.setSvgIconPath("icons/svg/remove.svg");
    }
}
