/*
 * Configures a "Cancelar (F3)" button with the contract_delete SVG icon and the help-svg style
 * class; matching preferred, minimum and maximum sizes hold it at exactly 155×35 in any layout.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ButtonCancelar extends EButton {
    private static final Logger log = LoggerFactory.getLogger(ButtonCancelar.class);

    public ButtonCancelar() {
        super("Cancelar (F3)");
        super.setPreferredSize(new Dimension(155, 35));
        super.setMinimumSize(new Dimension(155, 35));
        super.setMaximumSize(new Dimension(155, 35));
        super.putClientProperty("FlatLaf.styleClass", "help-svg");
        super.setSvgIconPath("icons/svg/contract_delete.svg");
    }
}
