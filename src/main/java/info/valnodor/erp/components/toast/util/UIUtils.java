package info.valnodor.erp.components.toast.util;

import com.formdev.flatlaf.extras.FlatSVGIcon;

import java.awt.Color;

import javax.swing.Icon;

/**
 * Helpers shared by the toast and the SVG-icon components.
 */
public class UIUtils {

    private UIUtils() {
    }

    /**
     * Loads the SVG at the given classpath path (no leading slash), scaled by {@code scale} and
     * with every colour of the drawing replaced by {@code color}, so the icon follows the tint of
     * the component that shows it. A null or empty path gives null (no icon); a null colour keeps
     * the colours of the file.
     */
    public static Icon createIcon(String path, Color color, float scale) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        FlatSVGIcon icon = new FlatSVGIcon(path, scale);
        if (color != null) {
            FlatSVGIcon.ColorFilter colorFilter = new FlatSVGIcon.ColorFilter();
            // Keeps the alpha of each painted colour, so semi-transparent parts stay transparent.
            colorFilter.setMapper(c -> new Color(color.getRed(), color.getGreen(), color.getBlue(),
                    c.getAlpha() * color.getAlpha() / 255));
            icon.setColorFilter(colorFilter);
        }
        return icon;
    }
}
