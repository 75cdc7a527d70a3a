/*
 * ELabel preset with text "Label Bold", an 80x35 preferred size and FontUtil's font for size 12
 * and "Roboto Bold".
 */
package info.valnodor.erp.components.label;

import info.valnodor.erp.util.FontUtil;

import java.awt.Dimension;

public class LabelBold extends ELabel{
    public LabelBold() {
        super("Label Bold");
        super.setPreferredSize(new Dimension(80, 35));
        super.setFont(FontUtil.getFontLabel(12, "Roboto Bold"));
    }

}
