/*
 * ELabel preset with text "Label Medium", an 80x35 preferred size and FontUtil's font for size 12
 * and "Roboto Medium".
 */
package info.valnodor.erp.components.label;

import info.valnodor.erp.util.FontUtil;

import java.awt.Dimension;

public class LabelMedium extends ELabel {
    public LabelMedium() {
        super("Label Medium");
        super.setPreferredSize(new Dimension(80, 35));
        super.setFont(FontUtil.getFontLabel(12, "Roboto Medium"));
    }

}
