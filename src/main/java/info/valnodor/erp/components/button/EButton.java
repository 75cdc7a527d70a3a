package info.valnodor.erp.components.button;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.components.toast.util.UIUtils;
import info.valnodor.erp.util.FontUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;

/**
 * Base of the application's buttons (components/button/Button*): an SVG icon tinted with the
 * button's foreground (so it follows the FlatLaf style class, e.g. "primary-svg"), sized by a named
 * scale, an optional shortcut drawn in the top-right corner, an optional info tag in the top-left
 * corner and an optional tooltip placed on a chosen side.
 */
public class EButton extends JButton {

    private String svgIconPath;
    private String svgIconScale = "md";
    private String atalho;
    private String info;
    private boolean tooltipExibir;
    private String tooltipText;
    /**
     * Side of the button where the tooltip appears: SwingConstants.TOP, LEFT, BOTTOM or RIGHT.
     */
    private int tooltipPosition = SwingConstants.TOP;

    public EButton() {
        this(null);
    }

    public EButton(String text) {
        super(text);
        super.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        super.setFont(FontUtil.getFontButton());
        super.setFocusPainted(false);
        setarIcone();
    }

    @Override
    public void updateUI() {
        // Called by the superclass constructor before the fields exist, and on every theme or
        // style class change: the icon is rebuilt with the new foreground.
        super.updateUI();
        setarIcone();
    }

    @Override
    public void setForeground(Color fg) {
        super.setForeground(fg);
        setarIcone();
    }

    public String getSvgIconPath() {
        return svgIconPath;
    }

    public void setSvgIconPath(String svgIconPath) {
        this.svgIconPath = svgIconPath;
        setarIcone();
    }

    public String getSvgIconScale() {
        return svgIconScale;
    }

    public void setSvgIconScale(String svgIconScale) {
        this.svgIconScale = svgIconScale;
        setarIcone();
    }

    public String getAtalho() {
        return atalho;
    }

    /**
     * Shortcut key name (e.g. "F12") shown in the top-right corner. Only the label: the key
     * binding itself belongs to the screen.
     */
    public void setAtalho(String atalho) {
        this.atalho = atalho;
        repaint();
    }

    public String getInfo() {
        return info;
    }

    /**
     * Short tag (e.g. "E-Pay") shown in the top-left corner.
     */
    public void setInfo(String info) {
        this.info = info;
        repaint();
    }

    public boolean isTooltipExibir() {
        return tooltipExibir;
    }

    public void setTooltipExibir(boolean tooltipExibir) {
        this.tooltipExibir = tooltipExibir;
        updateTooltip();
    }

    public String getTooltipText() {
        return tooltipText;
    }

    public void setTooltipText(String tooltipText) {
        this.tooltipText = tooltipText;
        updateTooltip();
    }

    public int getTooltipPosition() {
        return tooltipPosition;
    }

    public void setTooltipPosition(int tooltipPosition) {
        this.tooltipPosition = tooltipPosition;
    }

    private void updateTooltip() {
        super.setToolTipText(tooltipExibir ? tooltipText : null);
    }

    @Override
    public Point getToolTipLocation(MouseEvent event) {
        if (!tooltipExibir || tooltipText == null) {
            return super.getToolTipLocation(event);
        }
        JToolTip tip = createToolTip();
        tip.setTipText(tooltipText);
        Dimension size = tip.getPreferredSize();
        int gap = 4;
        return switch (tooltipPosition) {
            case SwingConstants.BOTTOM -> new Point((getWidth() - size.width) / 2, getHeight() + gap);
            case SwingConstants.LEFT -> new Point(-size.width - gap, (getHeight() - size.height) / 2);
            case SwingConstants.RIGHT -> new Point(getWidth() + gap, (getHeight() - size.height) / 2);
            default -> new Point((getWidth() - size.width) / 2, -size.height - gap);
        };
    }

    private void setarIcone() {
        // Without a path the icon set by other means is left in place.
        if (svgIconPath != null && !svgIconPath.isEmpty()) {
            super.setIcon(UIUtils.createIcon(svgIconPath, getForeground(), getScale(svgIconScale)));
        }
    }

    private float getScale(String scale) {
        if (scale == null) {
            return 1f;
        }
        return switch (scale.toLowerCase()) {
            case "5xl" -> 3.6f;
            case "4xl" -> 3.0f;
            case "3xl" -> 2.5f;
            case "2xl" -> 2.0f;
            case "xl" -> 1.8f;
            case "lg" -> 1.5f;
            case "sm" -> 0.85f;
            case "xs" -> 0.7f;
            default -> 1.0f;
        };
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        boolean hasAtalho = atalho != null && !atalho.isEmpty();
        boolean hasInfo = info != null && !info.isEmpty();
        if (!hasAtalho && !hasInfo) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        FlatUIUtils.setRenderingHints(g2);
        Font font = getFont();
        g2.setFont(font.deriveFont(Font.BOLD, Math.max(10f, font.getSize2D() - 2f)));
        FontMetrics fm = g2.getFontMetrics();
        g2.setColor(getForeground());
        if (hasAtalho) {
            // Right-aligned with an 8 px margin, baseline one line below the top.
            g2.drawString(atalho, getWidth() - fm.stringWidth(atalho) - 8, fm.getAscent() + 4);
        }
        if (hasInfo) {
            // Rounded tag in the top-left corner, in the theme's accent colour.
            int width = fm.stringWidth(info) + 10;
            int height = fm.getHeight();
            g2.setColor(FlatUIUtils.getUIColor("Component.accentColor", getForeground()));
            g2.fillRoundRect(4, 4, width, height, height, height);
            g2.setColor(Color.WHITE);
            g2.drawString(info, 9, 4 + fm.getAscent());
        }
        g2.dispose();
    }
}
