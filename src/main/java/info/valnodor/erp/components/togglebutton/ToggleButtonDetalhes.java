/*
 * "Detalhes" toggle styled "info-svg" at 110x30. It keeps the base class's expand and collapse
 * icons and the "md" scale.
 */
package info.valnodor.erp.components.togglebutton;

import com.formdev.flatlaf.FlatClientProperties;

import java.awt.Dimension;
import java.awt.Insets;

public class ToggleButtonDetalhes extends EToggleButton {
    
    public ToggleButtonDetalhes() {
        super("Detalhes");

        super.setMargin(new Insets(0, 0, 0, 0));
        super.putClientProperty(FlatClientProperties.STYLE_CLASS, "info-svg");
        super.setPreferredSize(new Dimension(110, 30));
    }
}
