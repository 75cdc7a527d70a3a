/*
 * "Delivery" toggle that shows a close icon and the "danger-svg" style when off, and a check icon
 * with the "primary-svg" style when on.
 */
package info.valnodor.erp.components.togglebutton;

import com.formdev.flatlaf.FlatClientProperties;

import java.awt.Dimension;
import java.awt.Insets;

public class ToggleButtonDelivery extends EToggleButton {

    public ToggleButtonDelivery() {
        super("Delivery");

        super.setMargin(new Insets(0, 0, 0, 0));
        super.putClientProperty(FlatClientProperties.STYLE_CLASS, "danger-svg");
        super.setPreferredSize(new Dimension(110, 30));
        super.setSvgIconPath("icons/svg/close.svg");
        super.setSvgIconPathSelected("icons/svg/check.svg");

        // Adiciona um ItemListener para atualizar a classe de estilo ao alterar o estado
        addItemListener(e -> {
            if (isSelected()) {
                putClientProperty(FlatClientProperties.STYLE_CLASS, "primary-svg");
            } else {
                putClientProperty(FlatClientProperties.STYLE_CLASS, "danger-svg");
            }
            revalidate();
            repaint();
        });
    }
}
