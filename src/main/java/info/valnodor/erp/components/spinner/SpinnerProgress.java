/*
 * Draws a JProgressBar as a ring. The constructor makes it transparent, borderless and 40x40, and
 * updateUI installs the private painter, so a look-and-feel change cannot bring back the default
 * bar. The painter fits a square into the area inside the insets and draws a full track circle,
 * then the accent arc over it. In indeterminate mode the arc follows the frame index that
 * BasicProgressBarUI advances; in determinate mode it follows getPercentComplete.
 */
package info.valnodor.erp.components.spinner;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Arc2D;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.plaf.basic.BasicProgressBarUI;

/**
 * Progress bar drawn as a circular spinner: indeterminate, an arc that turns while growing and
 * shrinking; determinate, an arc proportional to the value. The arc uses the theme's
 * "Component.accentColor" (the progress bar foreground when that is unset) over a track of
 * "ProgressBar.background".
 */
public class SpinnerProgress extends JProgressBar {

    public SpinnerProgress() {
        super.setOpaque(false);
        super.setBorderPainted(false);
        super.setPreferredSize(new Dimension(40, 40));
    }

    @Override
    public void updateUI() {
        // Swing calls updateUI when the look and feel changes, so the ring painter is reinstalled
        // each time instead of the theme's own progress bar UI.
        setUI(new SpinnerProgressUI());
    }

    private static class SpinnerProgressUI extends BasicProgressBarUI {

        @Override
        public Dimension getPreferredSize(JComponent c) {
            return new Dimension(40, 40);
        }

        @Override
        public void paint(Graphics g, JComponent c) {
            // Works on a copy so the stroke and colours set below do not leak into the caller's
            // Graphics; the copy is disposed on both return paths.
            Graphics2D g2 = (Graphics2D) g.create();
            FlatUIUtils.setRenderingHints(g2);
            Insets insets = progressBar.getInsets();
            int width = c.getWidth() - insets.left - insets.right;
            int height = c.getHeight() - insets.top - insets.bottom;
            // Keeps the ring round: a 60x40 area with no insets gives size 40, centred 10 px from
            // the left.
            int size = Math.min(width, height);
            if (size <= 0) {
                g2.dispose();
                return;
            }
            // The stroke is a tenth of the size, never under 2. For size 40: stroke 4, d 36, x = 0
            // + 10 + 2 = 12, so the round-capped line stays inside the square.
            float stroke = Math.max(2f, size / 10f);
            float x = insets.left + (width - size) / 2f + stroke / 2f;
            float y = insets.top + (height - size) / 2f + stroke / 2f;
            float d = size - stroke;
            g2.setStroke(new BasicStroke(stroke, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

            Color track = FlatUIUtils.getUIColor("ProgressBar.background", new Color(0, 0, 0, 30));
            g2.setColor(track);
            g2.draw(new Arc2D.Float(x, y, d, d, 0, 360, Arc2D.OPEN));

            g2.setColor(FlatUIUtils.getUIColor("Component.accentColor", progressBar.getForeground()));
            if (progressBar.isIndeterminate()) {
                // Fraction of the cycle (ProgressBar.cycleTime): the arc turns twice per cycle and
                // its length eases between 30 and 270 degrees.
                float time = getFrameCount() > 0 ? (float) getAnimationIndex() / getFrameCount() : 0f;
                // Rises 0 to 1 over the first half of the cycle and falls back over the second;
                // time 0.25 and 0.75 both give 0.5.
                float half = time < 0.5f ? time * 2 : (1 - time) * 2;
                float extent = 30 + 240 * SpinnerUtils.easeInOutQuad(half);
                // Java2D angles grow counter-clockwise, so a negative start turns the arc
                // clockwise; time 0.5 gives -360, one full turn.
                float start = -time * 720f;
                g2.draw(new Arc2D.Float(x, y, d, d, start, -extent, Arc2D.OPEN));
            } else {
                float extent = 360f * (float) progressBar.getPercentComplete();
                // Starts at 90 degrees (12 o'clock) and runs clockwise; at 50 % the extent is 180,
                // ending at 6 o'clock.
                g2.draw(new Arc2D.Float(x, y, d, d, 90, -extent, Arc2D.OPEN));
                if (progressBar.isStringPainted()) {
                    // The text is centred over the whole content area, not over the arc, so
                    // amountFull is passed as 0.
                    paintString(g2, insets.left, insets.top, width, height, 0, insets);
                }
            }
            g2.dispose();
        }
    }
}
