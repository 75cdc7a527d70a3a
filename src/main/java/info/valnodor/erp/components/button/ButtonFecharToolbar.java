/*
 * Builds an icon-only close button with the close SVG, the close-circle style class and FlatLaf's
 * toolbar button type, and makes it unable to take keyboard focus.
 */
package info.valnodor.erp.components.button;

import com.formdev.flatlaf.FlatClientProperties;

import java.awt.Dimension;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ButtonFecharToolbar extends EButton {
    private static final Logger log = LoggerFactory.getLogger(ButtonFecharToolbar.class);

    public ButtonFecharToolbar() {
        super(null);
        super.setPreferredSize(new Dimension(40, 40));
        // A minimum of 35×35, below the 40×40 preferred and maximum size, lets a cramped layout
        // shrink it by up to 5 pixels in each dimension.
        super.setMinimumSize(new Dimension(35, 35));
        super.setMaximumSize(new Dimension(40, 40));
        super.setFocusable(false);
        super.putClientProperty( FlatClientProperties.STYLE_CLASS, "close-circle" );
        super.putClientProperty( FlatClientProperties.BUTTON_TYPE, FlatClientProperties.BUTTON_TYPE_TOOLBAR_BUTTON );
        super.setSvgIconPath("icons/svg/close.svg");
    }
}
