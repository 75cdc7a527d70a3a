/*
 * Replaces both arrow buttons with zero-size buttons, so the track takes the scroll bar's full
 * length, and leaves the track unpainted. BasicScrollBarUI still lays out and drags the thumb and
 * sets isDragging, which paintThumb reads to darken the colour.
 */
package info.valnodor.erp.components.table;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * Thin scroll bar: no arrow buttons, no track, a rounded thumb in "ScrollBar.thumb" (darker while
 * dragged).
 */
public class ModernScrollBarUI extends BasicScrollBarUI {

    private static final int THUMB_MIN = 40;

    @Override
    protected Dimension getMinimumThumbSize() {
        // The minimum applies only along the scrolling axis, so a long list still leaves a thumb
        // at least 40 px long to grab.
        return scrollbar.getOrientation() == JScrollBar.VERTICAL ? new Dimension(0, THUMB_MIN) : new Dimension(THUMB_MIN, 0);
    }

    @Override
    protected JButton createIncreaseButton(int orientation) {
        return invisibleButton();
    }

    @Override
    protected JButton createDecreaseButton(int orientation) {
        return invisibleButton();
    }

    /**
     * Zero preferred, minimum and maximum sizes make the basic layout give the buttons no space. A
     * real button object is still returned because the basic UI adds the buttons to the scroll
     * bar.
     */
    private JButton invisibleButton() {
        JButton button = new JButton();
        Dimension zero = new Dimension(0, 0);
        button.setPreferredSize(zero);
        button.setMinimumSize(zero);
        button.setMaximumSize(zero);
        return button;
    }

    @Override
    protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
    }

    @Override
    protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
        // A disabled scroll bar shows no thumb at all.
        if (thumbBounds.isEmpty() || !scrollbar.isEnabled()) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        FlatUIUtils.setRenderingHints(g2);
        Color color = FlatUIUtils.getUIColor("ScrollBar.thumb", Color.GRAY);
        g2.setColor(isDragging ? color.darker() : color);
        // Using the shorter side as the arc makes the ends fully round: an 8x60 thumb gets arc 8,
        // so both ends are semicircles.
        int arc = Math.min(thumbBounds.width, thumbBounds.height);
        g2.fillRoundRect(thumbBounds.x, thumbBounds.y, thumbBounds.width, thumbBounds.height, arc, arc);
        g2.dispose();
    }
}
