/*
 * Icon-only lock toggle styled "primary-svg": it shows an open padlock when unselected and a
 * closed padlock when selected.
 */
package info.valnodor.erp.components.togglebutton;

import com.formdev.flatlaf.FlatClientProperties;

public class ToggleButtonBloquear extends EToggleButton {

    public ToggleButtonBloquear() {
        super("");

        super.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary-svg");

        super.setSvgIconPath("icons/svg/lock_open_right.svg");
        super.setSvgIconPathSelected("icons/svg/lock.svg");
    }
}
