/*
 * Painter contract for a spinner. It reports whether a string may be shown, whether a completion
 * frame exists, and its insets. It paints determinate, indeterminate or completion frames into the
 * given bounds at an animation time.
 */
package info.valnodor.erp.components.spinner.render;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public interface SpinnerRender {

    abstract public boolean isDisplayStringAble();

    public boolean isPaintComplete();

    public void paintCompleteIndeterminate(Graphics2D g2, Component c, Rectangle bounds, float time, float space, float defaultSpinnerScale);

    public void paintIndeterminate(Graphics2D g2, Component c, Rectangle bounds, float time);

    public void paintDeterminate(Graphics2D g2, Component c, Rectangle bounds, float time);

    public int getInsets();
}
