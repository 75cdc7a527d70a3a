/*
 * Shows a short text as a centred label styled as a primary tag on a transparent panel.
 */
package info.valnodor.erp.components.panel;

import com.formdev.flatlaf.FlatClientProperties;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Small tag showing a short information text (e.g. "Total 120"), style class "tag-primary".
 */
public class PanelInfo extends JPanel {

    private final JLabel label = new JLabel("", SwingConstants.CENTER);

    public PanelInfo() {
        super(new BorderLayout());
        super.setOpaque(false);
        label.putClientProperty(FlatClientProperties.STYLE_CLASS, "tag-primary");
        add(label, BorderLayout.CENTER);
    }

    public void setText(String text) {
        label.setText(text);
        // The tooltip repeats the text so it can be read in full when the tag is too narrow; null
        // text also removes the tooltip.
        label.setToolTipText(text);
    }

    public String getText() {
        return label.getText();
    }
}
