/*
 * ELabel preset with text "Label Thin", an 80x35 preferred size and FontUtil's font for size 12
 * and "Roboto Thin".
 */
package info.valnodor.erp.components.label;

import info.valnodor.erp.util.FontUtil;

import java.awt.Dimension;

public class LabelThin extends ELabel{
    public LabelThin() {
        super("Label Thin");
        super.setPreferredSize(new Dimension(80, 35));
        super.setFont(FontUtil.getFontLabel(12, "Roboto Thin"));
    }

}
