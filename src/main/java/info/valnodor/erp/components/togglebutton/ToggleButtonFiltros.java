/*
 * "Filtros" toggle styled "primary-svg" at 110x30 with 4-pixel side margins, showing unfold-more
 * when closed and unfold-less when open.
 */
package info.valnodor.erp.components.togglebutton;

import com.formdev.flatlaf.FlatClientProperties;

import java.awt.Dimension;
import java.awt.Insets;

public class ToggleButtonFiltros extends EToggleButton {
    
    public ToggleButtonFiltros() {
        super("Filtros");

        super.setMargin(new Insets(0, 4, 0, 4));
        super.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary-svg");
        super.setPreferredSize(new Dimension(110, 30));
        super.setSvgIconPath("icons/svg/unfold_more.svg");
        super.setSvgIconPathSelected("icons/svg/unfold_less.svg");
    }
}
