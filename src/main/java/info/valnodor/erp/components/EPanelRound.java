package info.valnodor.erp.components;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;

/**
 * Panel painted as a rectangle whose four corners each have their own radius, with an optional
 * outline. The background comes from the panel's background, so it can be set by a FlatLaf style
 * class (e.g. "login-form", "surface-overlay").
 */
public class EPanelRound extends JPanel {

    private int roundTopLeft;
    private int roundTopRight;
    private int roundBottomLeft;
    private int roundBottomRight;

    private boolean borderLineShow;
    /**
     * True: the outline follows the corner radii. False: the outline is a round rect of
     * borderLineArc.
     */
    private boolean borderLineRounded = true;
    private int borderLineArc = 10;
    /**
     * Null uses the theme's "ValnoDor.Panel.borderColor".
     */
    private Color borderLineColor;

    public EPanelRound() {
        // The corners outside the rounded shape must show the parent.
        super.setOpaque(false);
    }

    public int getRoundTopLeft() {
        return roundTopLeft;
    }

    public void setRoundTopLeft(int roundTopLeft) {
        this.roundTopLeft = roundTopLeft;
        repaint();
    }

    public int getRoundTopRight() {
        return roundTopRight;
    }

    public void setRoundTopRight(int roundTopRight) {
        this.roundTopRight = roundTopRight;
        repaint();
    }

    public int getRoundBottomLeft() {
        return roundBottomLeft;
    }

    public void setRoundBottomLeft(int roundBottomLeft) {
        this.roundBottomLeft = roundBottomLeft;
        repaint();
    }

    public int getRoundBottomRight() {
        return roundBottomRight;
    }

    public void setRoundBottomRight(int roundBottomRight) {
        this.roundBottomRight = roundBottomRight;
        repaint();
    }

    public boolean isBorderLineShow() {
        return borderLineShow;
    }

    public void setBorderLineShow(boolean borderLineShow) {
        this.borderLineShow = borderLineShow;
        repaint();
    }

    public boolean isBorderLineRounded() {
        return borderLineRounded;
    }

    public void setBorderLineRounded(boolean borderLineRounded) {
        this.borderLineRounded = borderLineRounded;
        repaint();
    }

    public int getBorderLineArc() {
        return borderLineArc;
    }

    public void setBorderLineArc(int borderLineArc) {
        this.borderLineArc = borderLineArc;
        repaint();
    }

    public Color getBorderLineColor() {
        return borderLineColor;
    }

    public void setBorderLineColor(Color borderLineColor) {
        this.borderLineColor = borderLineColor;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        FlatUIUtils.setRenderingHints(g2);
        int width = getWidth();
        int height = getHeight();
        if (getBackground() != null) {
            g2.setColor(getBackground());
            g2.fill(createShape(0, 0, width, height));
        }
        if (borderLineShow) {
            g2.setColor(borderLineColor != null ? borderLineColor
                    : FlatUIUtils.getUIColor("ValnoDor.Panel.borderColor", FlatUIUtils.getUIColor("Component.borderColor", Color.GRAY)));
            // One pixel inside the bounds so the 1 px stroke is not clipped.
            if (borderLineRounded) {
                g2.draw(createShape(0, 0, width - 1, height - 1));
            } else {
                g2.draw(new RoundRectangle2D.Float(0, 0, width - 1, height - 1, borderLineArc, borderLineArc));
            }
        }
        g2.dispose();
        super.paintComponent(g);
    }

    /**
     * Intersection of one round rect per corner, each square at the other three corners.
     */
    private Shape createShape(float x, float y, float width, float height) {
        Area area = new Area(new Rectangle2D.Float(x, y, width, height));
        area.intersect(corner(x, y, width, height, roundTopLeft, true, true));
        area.intersect(corner(x, y, width, height, roundTopRight, true, false));
        area.intersect(corner(x, y, width, height, roundBottomLeft, false, true));
        area.intersect(corner(x, y, width, height, roundBottomRight, false, false));
        return area;
    }

    private Area corner(float x, float y, float width, float height, int round, boolean top, boolean left) {
        float r = Math.min(round, Math.min(width, height));
        Area area = new Area(new RoundRectangle2D.Float(x, y, width, height, r, r));
        if (r > 0) {
            // Squares off the three other corners.
            float half = r / 2f;
            area.add(new Area(new Rectangle2D.Float(left ? x + half : x, y, width - half, height)));
            area.add(new Area(new Rectangle2D.Float(x, top ? y + half : y, width, height - half)));
        }
        return area;
    }
}
