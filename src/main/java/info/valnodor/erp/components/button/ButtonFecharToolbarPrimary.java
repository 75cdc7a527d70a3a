/*
 * Builds an icon-only close button with the close SVG, the primary-close-circle style class and
 * FlatLaf's toolbar button type, sized between 35×35 and 40×40.
 */
package info.valnodor.erp.components.button;

import com.formdev.flatlaf.FlatClientProperties;

import java.awt.Dimension;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ButtonFecharToolbarPrimary extends EButton {
    private static final Logger log = LoggerFactory.getLogger(ButtonFecharToolbarPrimary.class);

    public ButtonFecharToolbarPrimary() {
        super(null);
        super.setPreferredSize(new Dimension(40, 40));
        super.setMinimumSize(new Dimension(35, 35));
        super.setMaximumSize(new Dimension(40, 40));
        // Because the button is not focusable, clicking it leaves keyboard focus on whichever
        // component already had it.
        super.setFocusable(false);
        super.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary-close-circle");
        super.putClientProperty(FlatClientProperties.BUTTON_TYPE, FlatClientProperties.BUTTON_TYPE_TOOLBAR_BUTTON);
        super.setSvgIconPath("icons/svg/close.svg");
    }
}
