/*
 * Paints a dimming backdrop whose strength follows an opacity value from 0 to 1. With an image,
 * the image is stretched over the whole panel at full strength and a translucent black layer goes
 * over it at the chosen opacity. Without one, the panel is filled with a theme color at that
 * opacity. The panel is non-opaque, so at the starting opacity of 0 only the image, or whatever
 * lies behind, shows.
 */
package info.valnodor.erp.components.panel;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class PanelDarkBackground extends JPanel {

    // ===============================
    // Constantes visuais
    // ===============================
    private static final Color DEFAULT_BACKGROUND_COLOR = FlatUIUtils.getUIColor("DialogLayer.background", new Color(22, 33, 51));
    private static final Color OVERLAY_COLOR = new Color(0, 0, 0, 150);

    // ===============================
    // Atributos
    // ===============================
    private float opacity = 0f;
    private final BufferedImage backgroundImage;
    private final Color backgroundColor;

    // ===============================
    // Construtores
    // ===============================
    public PanelDarkBackground(BufferedImage backgroundImage) {
        this.backgroundImage = backgroundImage;
        this.backgroundColor = null;
        setOpaque(false);
    }

    public PanelDarkBackground() {
        this.backgroundImage = null;
        this.backgroundColor = DEFAULT_BACKGROUND_COLOR;
        setOpaque(false);
    }

    // ===============================
    // Configuração de opacidade
    // ===============================
    public void setOpacity(float opacity) {
        // Out-of-range input is clamped, e.g. 1.5 becomes 1 and -0.2 becomes 0, then the panel
        // repaints to show the new strength.
        this.opacity = clamp(opacity, 0f, 1f);
        repaint();
    }

    public float getOpacity() {
        return opacity;
    }

    private float clamp(float value, float min, float max) {
        return Math.min(max, Math.max(min, value));
    }

    // ===============================
    // Renderização com herança
    // ===============================
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g); // Deixa o Swing gerenciar transparência, borda, etc.
        renderBackground(g);
    }

    // ===============================
    // Renderização principal
    // ===============================
    private void renderBackground(Graphics g) {
        // Drawing on a copy keeps the composite and hints set below out of the caller's Graphics;
        // the copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();

        applyRenderingHints(g2d);

        if (backgroundImage != null) {
            drawBackgroundImage(g2d);
            applyOverlay(g2d);
        } else {
            drawBackgroundColor(g2d);
        }

        g2d.dispose();
    }

    // ===============================
    // Métodos auxiliares
    // ===============================
    private void applyRenderingHints(Graphics2D g2d) {
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

    private void drawBackgroundImage(Graphics2D g2d) {
        g2d.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), null);
    }

    private void applyOverlay(Graphics2D g2d) {
        // The overlay's own alpha of 150 is multiplied by opacity, so at 0.5 the black layer ends
        // up at about 75 of 255.
        g2d.setComposite(AlphaComposite.SrcOver.derive(opacity));
        g2d.setColor(OVERLAY_COLOR);
        g2d.fillRect(0, 0, getWidth(), getHeight());
    }

    private void drawBackgroundColor(Graphics2D g2d) {
        g2d.setComposite(AlphaComposite.SrcOver.derive(opacity));
        g2d.setColor(backgroundColor);
        g2d.fillRect(0, 0, getWidth(), getHeight());
    }
}
