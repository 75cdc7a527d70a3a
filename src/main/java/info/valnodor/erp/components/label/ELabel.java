/*
 * JLabel with a preset size and font that can show an SVG icon tinted by a UI color key or by its
 * foreground and sized by a named scale. Setting the path or scale, and every updateUI, rebuilds
 * the icon, so the tint follows look-and-feel switches.
 */
package info.valnodor.erp.components.label;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.components.toast.util.UIUtils;
import info.valnodor.erp.util.FontUtil;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;

public class ELabel extends JLabel {

    private String svgIconPath;
    /**
     * Size key for getScale; "md" and any unlisted key give 1.0.
     */
    private String svgIconScale = "md";
    private String svgIconColor;

    public ELabel() {
        this(null);
    }

    public ELabel(String text) {
        super(text);
        super.setPreferredSize(new Dimension(100, 30));
        super.setFont(FontUtil.getFontLabel());
        setarIcone();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // JLabel's constructor calls updateUI before these fields are set, so setarIcone then sees
        // a null path and does nothing.
        setarIcone();
    }

    public void setSvgIconScale(String svgIconScale) {
        this.svgIconScale = svgIconScale;
        setarIcone();
    }

    public String getSvgIconScale() {
        return svgIconScale;
    }

    public void setSvgIconPath(String svgIconPath) {
        this.svgIconPath = svgIconPath;
        setarIcone();
    }

    private void setarIcone() {
        // Without a path the current icon is left in place, not cleared.
        if (svgIconPath != null && !svgIconPath.isEmpty()) {
            Color color = getForeground();
            if (svgIconColor != null && !svgIconColor.isEmpty()) {
                // A color key missing from UIManager falls back to the foreground.
                color = FlatUIUtils.getUIColor(svgIconColor, getForeground());
            }
            float scale = getScale(svgIconScale);
            Icon icon = UIUtils.createIcon(svgIconPath, color, scale);
            super.setIcon(icon);
        }
    }

    private float getScale(String scale) {
        // Matching ignores case, so "LG" becomes "lg" and gives 1.5.
        switch(scale.toLowerCase()){
            case "5xl":
                return 3.6f;
            case "4xl":
                return 3.0f;
            case "3xl":
                return 2.5f;
            case "2xl":
                return 2.0f;
            case "xl":
                return 1.8f;
            case "lg":
                return 1.5f;
            case "sm":
                return 0.85f;
            case "xs":
                return 0.7f;
            default:
                return 1.0f;
        }
    }

    public String getSvgIconColor() {
        return svgIconColor;
    }

    public void setSvgIconColor(final String svgIconColor) {
        // Storing the key does not rebuild the icon; it applies on the next path or scale change
        // or updateUI.
        this.svgIconColor = svgIconColor;
    }
}
