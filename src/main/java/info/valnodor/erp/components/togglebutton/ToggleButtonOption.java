/*
 * Text-only toggle that shows its state by color alone: "danger-svg" when off and "primary-svg"
 * when on.
 */
package info.valnodor.erp.components.togglebutton;

import com.formdev.flatlaf.FlatClientProperties;

import java.awt.Dimension;
import java.awt.Insets;

public class ToggleButtonOption extends EToggleButton {

    public ToggleButtonOption() {
        super("Toggle");

        super.setMargin(new Insets(0, 0, 0, 0));
        super.putClientProperty(FlatClientProperties.STYLE_CLASS, "danger-svg");
        super.setPreferredSize(new Dimension(110, 30));
        // Empty paths make createIcon return null, so neither state shows an icon.
        super.setSvgIconPath("");
        super.setSvgIconPathSelected("");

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
