/*
 * Toggle button whose two icons, one for the unselected state and one for the selected state, are
 * rebuilt from SVG paths through UIUtils.createIcon. Each icon is tinted with the current
 * foreground color and scaled by a size keyword. Every setter and every look-and-feel change calls
 * updateIcons, so subclasses only set paths, scale and style.
 */
package info.valnodor.erp.components.togglebutton;

import info.valnodor.erp.components.toast.util.UIUtils;
import info.valnodor.erp.util.FontUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JToggleButton;

public class EToggleButton extends JToggleButton {

    private static final String DEFAULT_SVG_ICON_PATH = "icons/svg/expand_content.svg";
    private static final String DEFAULT_SVG_ICON_PATH_SELECTED = "icons/svg/collapse_content.svg";
    private static final String DEFAULT_SVG_ICON_SCALE = "md";
    private static final Dimension DEFAULT_BUTTON_SIZE = new Dimension(135, 35);

    /**
     * A null or empty path means no icon for that state.
     */
    private String svgIconPath = DEFAULT_SVG_ICON_PATH;
    private String svgIconPathSelected = DEFAULT_SVG_ICON_PATH_SELECTED;
    private String svgIconScale = DEFAULT_SVG_ICON_SCALE;

    public EToggleButton() {

        this("Toggle");
    }

    public EToggleButton(String text) {
        super(text);

        // Definir o cursor como HAND_CURSOR para o botão toggle
        super.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        super.setPreferredSize(DEFAULT_BUTTON_SIZE);
        super.setFocusable(false);
        super.setFocusPainted(false);
        super.setFont(FontUtil.getFontButton());
        updateIcons();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Recreating the icons here picks up the new theme's foreground. Swing's constructor calls
        // updateUI before these fields are assigned, so on that first call both paths are null and
        // createIcon returns null without reading the scale.
        updateIcons();
    }

    public void setSvgIconScale(String svgIconScale) {
        this.svgIconScale = svgIconScale;
        updateIcons();
    }

    public void setSvgIconPath(String svgIconPath) {
        this.svgIconPath = svgIconPath;
        updateIcons();
    }

    public void setSvgIconPathSelected(String svgIconPathSelected) {
        this.svgIconPathSelected = svgIconPathSelected;
        updateIcons();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateIcons();
    }

    private void updateIcons() {
        setIcon(createIcon(svgIconPath));
        setSelectedIcon(createIcon(svgIconPathSelected));
    }

    private Icon createIcon(String path) {
        if (path == null || path.isEmpty()) return null;

        // The color is read once per build, so a later setForeground does not retint the icons
        // until something calls updateIcons again.
        Color color = this.getForeground();
        float scale = getScale(svgIconScale);
        return UIUtils.createIcon(path, color, scale);
    }

    private float getScale(String scale) {
        // Matching ignores case, so "SM" gives 0.85; "md" and any unlisted keyword give 1.0.
        return switch (scale.toLowerCase()) {
            case "sm" -> 0.85f;
            case "lg" -> 1.5f;
            case "xs" -> 0.70f;
            default -> 1.00f;
        };
    }

    public String getSvgIconPath() {
        return svgIconPath;
    }

    public String getSvgIconPathSelected() {
        return svgIconPathSelected;
    }

    public String getSvgIconScale() {
        return svgIconScale;
    }
}
