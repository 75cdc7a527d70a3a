/*
 * Button UI that paints a rounded vertical gradient behind opaque buttons, choosing the gradient
 * by rollover, enabled or disabled state. BasicButtonUI then draws the text and icon on top. The
 * preferred size is at least 30x20.
 */
package info.valnodor.erp.components.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

public class EDatePickerButtonUI extends BasicButtonUI {

    public static final int BUTTON_WIDTH = 30;
    public static final int BUTTON_HEIGHT = 20;

    @Override
    public void paint(Graphics g, JComponent c) {
        AbstractButton b = (AbstractButton) c;
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        // Non-opaque buttons skip the fill entirely; for opaque ones, each paint also turns on
        // rollover tracking and white text.
        if (b.isOpaque()) {
            b.setRolloverEnabled(true);
            b.setForeground(Color.white);
            
            int w = b.getWidth();
            int h = b.getHeight();
            
            if (b.getModel().isRollover()) {
                GradientPaint gp = new GradientPaint(0f, 0f, new Color(6, 174, 244), 0f, b.getHeight(), new Color(8, 142, 254));
                g2d.setPaint(gp);
            } else if (b.isEnabled()) {
                GradientPaint gp = new GradientPaint(0f, 0f, new Color(6, 174, 244), 0f, b.getHeight(), new Color(86, 118, 208));
                g2d.setPaint(gp);
            } else {
                // The disabled gradient is cyclic, so it runs back and forth between light gray
                // and gray every 0.6 of the height.
                GradientPaint gp = new GradientPaint(0f, 0f, Color.LIGHT_GRAY, 0f, b.getHeight() * .6f, Color.GRAY, true);
                g2d.setPaint(gp);
            }
            
            // The corner arc is a third of the height with integer division; for example, a height
            // of 20 gives an arc of 6.
            g2d.fillRoundRect(0, 0, w, h, h / 3, h / 3);
        }
        
        super.paint(g, b);
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        AbstractButton b = (AbstractButton) c;
        // Taking the maximum with the current size means the preference never falls below the size
        // the button already has: an unsized button asks for 30x20, and one already 50 wide asks
        // for 50.
        int w = Math.max(b.getWidth(), BUTTON_WIDTH);
        int h = Math.max(b.getHeight(), BUTTON_HEIGHT);
        return new Dimension(w, h);
    }
}
