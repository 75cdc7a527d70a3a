/*
 * Icon-only 40x35 button with the FlatLaf secondary-svg style and a shopping cart icon; its
 * constructor sets no label text.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

/**
 * Criar uma nova venda PDV
 */
public class ButtonPDV extends EButton {

    public ButtonPDV() {
        super.setPreferredSize(new Dimension(40, 35));
        super.putClientProperty("FlatLaf.styleClass", "secondary-svg");
        super.setSvgIconPath("icons/svg/shopping_cart.svg");
    }
}
