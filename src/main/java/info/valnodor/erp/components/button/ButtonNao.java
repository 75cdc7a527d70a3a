/*
 * Configures a "Não (Esc)" button with the close SVG icon and danger-svg style. Preferred and
 * minimum width are both 140, and the maximum of 145 allows at most 5 extra pixels.
 */
package info.valnodor.erp.components.button;

import java.awt.Dimension;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ButtonNao extends EButton {
    private static final Logger log = LoggerFactory.getLogger(ButtonNao.class);

    public ButtonNao() {
        super("Não (Esc)");
        super.setPreferredSize(new Dimension(140, 35));
        super.setMinimumSize(new Dimension(140, 35));
        super.setMaximumSize(new Dimension(145, 35));
        super.putClientProperty("FlatLaf.styleClass", "danger-svg");
        super.setSvgIconPath("icons/svg/close.svg");
    }
}
