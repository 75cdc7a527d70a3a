package info.valnodor.erp.components.carousel;

import java.awt.Graphics;
import java.awt.Image;

/**
 * Ready-made slide transitions.
 */
public class CarouselSimpleTransition {

    public enum SliderType {
        /**
         * The outgoing slide leaves to the left while the incoming one enters from the right.
         */
        FORWARD
    }

    private CarouselSimpleTransition() {
    }

    public static CarouselSliderTransition get(SliderType type) {
        return new ForwardTransition();
    }

    private static class ForwardTransition extends CarouselSliderTransition {

        @Override
        protected void renderImageOld(Graphics g, Image image, int width, int height, float animate) {
            // At 0.5 with width 600 the old slide is drawn at x = -300.
            g.drawImage(image, -(int) (width * animate), 0, null);
            g.dispose();
        }

        @Override
        protected void renderImageNew(Graphics g, Image image, int width, int height, float animate) {
            // At 0.5 with width 600 the new slide is drawn at x = 300, just right of the old one.
            g.drawImage(image, (int) (width * (1 - animate)), 0, null);
            g.dispose();
        }
    }
}
