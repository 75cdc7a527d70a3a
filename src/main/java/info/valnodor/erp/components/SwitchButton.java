/*
 * Toggle switch painted from its selected flag. A mouse release inside the bounds while the switch
 * is enabled flips the flag through setSelected, which fires a "selected" property change and
 * repaints. Code that needs to react to the switch listens for that property.
 */
package info.valnodor.erp.components;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * On/off switch: a pill with a round knob, clicked to toggle. On uses "Component.accentColor",
 * off "Component.borderColor".
 */
public class SwitchButton extends JComponent {

    private boolean selected;

    public SwitchButton() {
        setPreferredSize(new Dimension(50, 25));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // Checking contains means a press dragged off the switch and released outside does
                // not toggle it.
                if (isEnabled() && contains(e.getPoint())) {
                    setSelected(!selected);
                }
            }
        });
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        boolean old = this.selected;
        this.selected = selected;
        // firePropertyChange sends nothing when the old and new values are equal, so setting the
        // same value only repaints.
        firePropertyChange("selected", old, selected);
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        FlatUIUtils.setRenderingHints(g2);
        int width = getWidth();
        int height = getHeight();
        Color on = FlatUIUtils.getUIColor("Component.accentColor", new Color(0, 122, 255));
        Color off = FlatUIUtils.getUIColor("Component.borderColor", Color.GRAY);
        g2.setColor(selected ? on : off);
        if (!isEnabled()) {
            // A disabled switch paints one colour whatever its state, leaving only the knob
            // position to show it.
            g2.setColor(FlatUIUtils.getUIColor("Component.disabledBorderColor", Color.LIGHT_GRAY));
        }
        // An arc equal to the height gives fully round ends.
        g2.fillRoundRect(0, 0, width, height, height, height);
        int margin = 3;
        int knob = height - margin * 2;
        // The knob is the height minus 6. At the 50x25 preferred size it is 19 px, at x 3 when off
        // and at 50 - 19 - 3 = 28 when on.
        int x = selected ? width - knob - margin : margin;
        g2.setColor(Color.WHITE);
        g2.fillOval(x, margin, knob, knob);
        g2.dispose();
    }
}
