/*
 * Paints a rounded card over a cached drop shadow. paintComponent draws the card's shape into an
 * image, passes it to ShadowRenderer, and keeps the result for as long as the card width and
 * height stay the same. The arc, size and opacity setters reset that cache key, so the next paint
 * builds the shadow again. getInsets reserves shadowSize on every side, so the card area is the
 * component size minus twice shadowSize.
 */
package info.valnodor.erp.components;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.components.shadow.ShadowRenderer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Panel drawn as a rounded card (its background colour) over a soft drop shadow. The shadow
 * takes {@code shadowSize} pixels on every side, added to the insets so the content stays on the
 * card. The shadow colour is the theme's "Panel.header".
 */
public class EPanelShadow extends JPanel {

    private int arcSize = 20;
    private int shadowSize = 6;
    private float shadowOpacity = 0.3f;

    /**
     * Cached shadow image. It is valid only while shadowWidth and shadowHeight match the current
     * card size.
     */
    private BufferedImage shadow;
    private int shadowWidth = -1;
    private int shadowHeight = -1;

    public EPanelShadow() {
        super.setOpaque(false);
    }

    public int getArcSize() {
        return arcSize;
    }

    public void setArcSize(int arcSize) {
        this.arcSize = arcSize;
        invalidateShadow();
    }

    public int getShadowSize() {
        return shadowSize;
    }

    public void setShadowSize(int shadowSize) {
        this.shadowSize = shadowSize;
        invalidateShadow();
        // The shadow size feeds getInsets, so layout must run again.
        revalidate();
    }

    public float getShadowOpacity() {
        return shadowOpacity;
    }

    public void setShadowOpacity(float shadowOpacity) {
        this.shadowOpacity = shadowOpacity;
        invalidateShadow();
    }

    /**
     * A width of -1 never matches a real card width, so the next paint recreates the shadow.
     */
    private void invalidateShadow() {
        shadowWidth = -1;
        repaint();
    }

    @Override
    public Insets getInsets() {
        Insets insets = super.getInsets();
        return new Insets(insets.top + shadowSize, insets.left + shadowSize, insets.bottom + shadowSize, insets.right + shadowSize);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Card size: a 200x100 panel with shadowSize 6 gives a 188x88 card. Nothing is painted
        // when the panel is too small to hold both shadow margins.
        int width = getWidth() - shadowSize * 2;
        int height = getHeight() - shadowSize * 2;
        if (width <= 0 || height <= 0) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        FlatUIUtils.setRenderingHints(g2);
        if (shadowSize > 0) {
            if (shadow == null || shadowWidth != width || shadowHeight != height) {
                BufferedImage shape = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                Graphics2D gs = shape.createGraphics();
                FlatUIUtils.setRenderingHints(gs);
                gs.fillRoundRect(0, 0, width, height, arcSize, arcSize);
                gs.dispose();
                Color color = FlatUIUtils.getUIColor("Panel.header", Color.GRAY);
                shadow = new ShadowRenderer(shadowSize, shadowOpacity, color).createShadow(shape);
                shadowWidth = width;
                shadowHeight = height;
            }
            // Slightly lower than the card, as light from above.
            g2.drawImage(shadow, 0, shadowSize / 2, null);
        }
        g2.setColor(getBackground());
        // The card is drawn after the shadow so it sits on top of it, at the shadowSize offset
        // that getInsets reserves.
        g2.fillRoundRect(shadowSize, shadowSize, width, height, arcSize, arcSize);
        g2.dispose();
    }
}
