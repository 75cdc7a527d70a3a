/*
 * Configures a fixed 50×50 toolbar button whose text sits centered beneath its icon, passes
 * SwingConstants.BOTTOM to setTooltipPosition and uses a 12-size "Roboto Regular" font from
 * FontUtil; no style class or icon is set here.
 */
package info.valnodor.erp.components.button;

import info.valnodor.erp.util.FontUtil;

import java.awt.Dimension;

import javax.swing.SwingConstants;

public class ButtonMenuToolbar extends EButton {
    public ButtonMenuToolbar() {
        super("Botão");
        super.setHorizontalTextPosition(SwingConstants.CENTER);
        super.setVerticalTextPosition(SwingConstants.BOTTOM);
        super.setMinimumSize(new Dimension(50, 50));
        super.setMaximumSize(new Dimension(50, 50));
        super.setPreferredSize(new Dimension(50, 50));
        super.setTooltipPosition(SwingConstants.BOTTOM);
        super.setFont(FontUtil.getFontButton(12, "Roboto Regular"));
    }
}
