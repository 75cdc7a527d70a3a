package info.valnodor.erp.components.carousel;

import java.awt.Graphics;
import java.awt.Image;

/**
 * Draws one frame of a slide change from the snapshot of the outgoing slide and the snapshot of
 * the incoming one. Subclasses place each image for the animation fraction (0 = start, 1 = end).
 */
public abstract class CarouselSliderTransition {

    /**
     * Draws both snapshots; each render method gets its own copy of the Graphics, which it may
     * dispose. A null snapshot (component not displayable) is skipped.
     */
    public void render(Graphics g, Image imageOld, Image imageNew, int width, int height, float animate) {
        if (imageOld != null) {
            renderImageOld(g.create(), imageOld, width, height, animate);
        }
        if (imageNew != null) {
            renderImageNew(g.create(), imageNew, width, height, animate);
        }
    }

    protected abstract void renderImageOld(Graphics g, Image image, int width, int height, float animate);

    protected abstract void renderImageNew(Graphics g, Image image, int width, int height, float animate);
}
