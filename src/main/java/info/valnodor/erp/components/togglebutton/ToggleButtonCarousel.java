/*
 * Small icon-only marker for a carousel position, drawn as an empty radio circle when unselected
 * and a filled one when selected.
 */
package info.valnodor.erp.components.togglebutton;

import com.formdev.flatlaf.FlatClientProperties;

import java.awt.Dimension;

public class ToggleButtonCarousel extends EToggleButton {


    public ToggleButtonCarousel() {
        super("");

        // Fully transparent backgrounds in every state leave only the icon visible, and the size
        // is fixed at 35x30 by the lines below.
        super.putClientProperty(FlatClientProperties.STYLE, "background:rgba(0,0,0,0);" + "selectedBackground:rgba(0,0,0,0);" + "pressedBackground:rgba(0,0,0,0);" + "focusable:false;" + "arc:999");

        super.setPreferredSize(new Dimension(35, 30));
        super.setMinimumSize(new Dimension(35, 30));
        super.setMaximumSize(new Dimension(35, 30));
        super.setSvgIconScale("sm");
        super.setSvgIconPath("icons/svg/radio_button_unchecked.svg");
        super.setSvgIconPathSelected("icons/svg/radio_button_checked.svg");
    }
}
