/*
 * Configures a large 320×80 "Finalizar Venda" button in success-svg style, with the check_circle
 * icon at the "lg" scale, the FontUtil.getFontButton(26) font and F12 passed to setAtalho.
 */
package info.valnodor.erp.components.button;

import info.valnodor.erp.util.FontUtil;

import java.awt.Dimension;

public class ButtonFinalizarVenda extends EButton {
    public ButtonFinalizarVenda() {
        super("Finalizar Venda");
        super.setPreferredSize(new Dimension(320, 80));
        super.putClientProperty("FlatLaf.styleClass", "success-svg");
        super.setSvgIconPath("icons/svg/check_circle.svg");
        super.setSvgIconScale("lg");
        super.setFont(FontUtil.getFontButton(26));
        super.setAtalho("F12");
    }
}
