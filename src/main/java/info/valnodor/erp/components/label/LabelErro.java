/*
 * ELabel preset for errors with no text, a 40x35 size, the "Danger" UI color (red fallback) and a
 * warning SVG, tinted with that color because the foreground is set first.
 */
package info.valnodor.erp.components.label;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.Color;
import java.awt.Dimension;

public class LabelErro extends ELabel{

    public LabelErro() {
        super.setPreferredSize(new Dimension(40, 35));
        super.setForeground(FlatUIUtils.getUIColor("Danger", Color.RED));
        super.setSvgIconPath("icons/svg/warning.svg");
    }
}
