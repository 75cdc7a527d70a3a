/*
 * Wraps an SVG icon tinted with a UIManager color so it can be rebuilt when the look and feel
 * changes. The full constructor stores the path, color key and scale, builds the inner icon
 * through UIUtils.createIcon, then registers itself on UIManager so propertyChange rebuilds it on
 * every "lookAndFeel" event. Painting and size queries delegate to the inner icon, and paint
 * nothing or report zero when it is null.
 */
package info.valnodor.erp.components.icon;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.components.toast.util.UIUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IconSvg implements Icon, PropertyChangeListener {

    private static final Logger log = LoggerFactory.getLogger(IconSvg.class);

    private Icon icon;
    private String svgIconPath;
    private String svgIconColor;
    private float scale;

    /**
     * Leaves the path and color null and the scale 0, builds no icon and registers no listener, so
     * the icon paints nothing until a caller sets it up.
     */
    public IconSvg() {
    }

    public IconSvg(String svgIconPath) {
        // Defaults to the "MenuItem.foreground" color key and a scale of 0.75.
        this(svgIconPath, "MenuItem.foreground", 0.75f);
    }

    public IconSvg(String svgIconPath, String svgIconColor) {
        this(svgIconPath, svgIconColor, 0.75f);
    }

    public IconSvg(String svgIconPath, String svgIconColor, float scale) {
        this.svgIconPath = svgIconPath;
        this.svgIconColor = svgIconColor;
        this.scale = scale;
        updateIcon();
        // Registered only after updateIcon, so an icon already exists when the first look-and-feel
        // event arrives.
        UIManager.addPropertyChangeListener(this);
    }

    public void updateIcon() {
        if (svgIconPath != null && !svgIconPath.isEmpty()) {
            // Starts from the default key, with Color.red if UIManager lacks it; a non-empty
            // svgIconColor key replaces it, falling back to Color.RED.
            Color colorIcon = FlatUIUtils.getUIColor("MenuItem.foreground", Color.red);
            if (svgIconColor != null && !svgIconColor.isEmpty()) {
                colorIcon = FlatUIUtils.getUIColor(svgIconColor, Color.RED);
            }
            icon = UIUtils.createIcon(svgIconPath, colorIcon, scale);
        } else {
             // A null or empty path clears the icon, so painting does nothing and the size becomes
             // 0x0.
             icon = null;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("lookAndFeel".equals(evt.getPropertyName())) {
            updateIcon();
        }
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (icon != null) {
            icon.paintIcon(c, g, x, y);
        }
    }

    @Override
    public int getIconWidth() {
        return icon != null ? icon.getIconWidth() : 0;
    }

    @Override
    public int getIconHeight() {
        return icon != null ? icon.getIconHeight() : 0;
    }

    public Icon getIcon() {
        return icon;
    }

    public String getSvgIconPath() {
        return svgIconPath;
    }

    public String getSvgIconColor() {
        return svgIconColor;
    }

    public float getScale() {
        return scale;
    }

    public void setIcon(final Icon icon) {
        this.icon = icon;
    }

    /**
     * Setters only store values; the inner icon changes after updateIcon is called or the look and
     * feel switches.
     */
    public void setSvgIconPath(final String svgIconPath) {
        this.svgIconPath = svgIconPath;
    }

    public void setSvgIconColor(final String svgIconColor) {
        this.svgIconColor = svgIconColor;
    }

    public void setScale(final float scale) {
        this.scale = scale;
    }

}
