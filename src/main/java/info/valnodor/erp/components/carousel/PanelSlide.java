/*
 * Switches between child components of a panel with an animated transition drawn from snapshots.
 * init adds the slides and shows the first one. show takes images of the outgoing and incoming
 * slides and hands them to the PanelSnapshot overlay, which starts the shared animator. Each
 * animator tick stores the eased fraction in the overlay and repaints it, and the end callback
 * hides the old slide and the overlay. show sets comExit, comShow and currentShowing, the callback
 * reads them, and any show call made while the animator runs is ignored.
 */
package info.valnodor.erp.components.carousel;

import com.formdev.flatlaf.util.Animator;
import com.formdev.flatlaf.util.CubicBezierEasing;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.VolatileImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.Getter;
import lombok.Setter;

public class PanelSlide extends JPanel {
    /**
     * Slides in the order they were added; a slide's position in this list is its index for show.
     */
    private final List<Component> list;
    private Animator animator;
    private PanelSnapshot panelSnapshot;
    private Component comExit;
    private Component comShow;
    /**
     * Index into list of the slide on screen. It has meaning only after init has added at least
     * one slide.
     */
    private int currentShowing;

    @Getter
    @Setter
    private int animate = 1;

    public PanelSlide() {
        initComponents();
        list = new ArrayList<>();

        panelSnapshot = new PanelSnapshot();
        // Replaces the GroupLayout set in initComponents, and CardLayout gives every child,
        // including the overlay, the full area of the panel.
        setLayout(new CardLayout());

        // The overlay is added first and stays hidden until a transition starts.
        add(panelSnapshot);
        panelSnapshot.setVisible(false);

        // Runs for 700 ms and ticks every 10 ms. Ease-out slows the motion near the end while the
        // fraction goes from 0 to 1.
        animator = new Animator(700, new Animator.TimingTarget() {
            @Override
            public void timingEvent(float fraction) {
                animate(fraction);
            }

            @Override
            public void end() {
                animationFinished();
            }
        });
        animator.setResolution(10);
        animator.setInterpolator(CubicBezierEasing.EASE_OUT);
    }

    public void init(Component... com) {
        // A call with no components changes nothing.
        if (com.length > 0) {
            for (Component c : com) {
                list.add(c);
                // Slides take the panel's current size. Before the panel is laid out that size is
                // 0 x 0, and the layout resizes them later.
                c.setSize(getSize());
                c.setVisible(false);
                add(c);
            }
            // list.get(0) is the first slide ever added, and currentShowing goes back to 0.
            Component show = list.get(0);
            show.setVisible(true);
            currentShowing = 0;
        }
    }

    public void show(int index) {
        // A request is dropped when an animation is running, when the index is past the end, or
        // when that slide is already shown.
        if (!animator.isRunning() && index < list.size() && index != currentShowing) {
            comShow = list.get(index);
            comExit = list.get(currentShowing);
            // Updated before the animation starts, so the end callback and the next show already
            // see the new slide as current.
            currentShowing = index;
            comShow.setVisible(true);

            // The snapshots are taken after comShow becomes visible and before the overlay is
            // shown.
            Image oldImage = createImage(comExit);
            Image newImage = createImage(comShow);

            // The overlay keeps the incoming component and receives the forward transition from
            // CarouselSimpleTransition.
            panelSnapshot.animate(comShow, CarouselSimpleTransition.get(CarouselSimpleTransition.SliderType.FORWARD), oldImage, newImage);
        }
    }

    private Image createImage(Component component) {
        // The image is sized to this panel, not to the component. createVolatileImage returns null
        // when the component is not displayable, and that null is passed on as the image.
        VolatileImage snapshot = component.createVolatileImage(getWidth(), getHeight());
        if (snapshot != null) {
            component.paint(snapshot.getGraphics());
        }
        return snapshot;
    }

    /**
     * Called on each animator tick with the eased fraction.
     */
    private void animate(float fraction) {
        panelSnapshot.setFraction(fraction);
        repaint();
    }

    /**
     * Leaves only the new slide visible and hides the overlay, so the live component replaces the
     * snapshot.
     */
    private void animationFinished() {
        if (comExit != null) {
            comExit.setVisible(false);
        }
        if (comShow != null) {
            comShow.setVisible(true);
        }
        panelSnapshot.setVisible(false);
    }

    private void initComponents() {
        setOpaque(false);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Preferred size is 336 x 283, and the panel can grow to any size.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 336, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 283, Short.MAX_VALUE)
        );
    }

    private static class SlideTransition extends CarouselSliderTransition {
        @Override
        public void renderImageOld(Graphics g, Image image, int width, int height, float animate) {
            // For the old image, with width 600 and animate 0.5, x = 300 and the image is drawn at
            // -300. It starts at 0 and ends at -600.
            int x = (int) (width * (1 - animate));
            g.drawImage(image, x - width, 0, null);
            // Both render methods dispose the Graphics they receive, so the caller must pass one
            // it no longer needs.
            g.dispose();
        }

        @Override
        public void renderImageNew(Graphics g, Image image, int width, int height, float animate) {
            // For the new image, with width 600, it is drawn at 0 when animate is 0, at 300 at 0.5
            // and at 600 at 1.
            int x = (int) (width * animate);
            g.drawImage(image, x, 0, null);
            g.dispose();
        }
    }

    private class PanelSnapshot extends JComponent {
        /**
         * Progress of the current transition from 0 to 1, set on each tick.
         */
        private float fraction;
        private Component component;
        private Image oldImage;
        private Image newImage;
        private CarouselSliderTransition sliderTransition;

        public void setFraction(float fraction) {
            this.fraction = fraction;
            repaint();
        }

        protected void animate(Component component, CarouselSliderTransition sliderTransition, Image oldImage, Image newImage) {
            this.component = component;
            this.oldImage = oldImage;
            this.newImage = newImage;
            this.sliderTransition = sliderTransition;
            // Starting at 0 lets the first repaint show the start of the transition before the
            // animator sends its first tick.
            fraction = 0;

            repaint();
            setVisible(true);
            // This is the animator built in the enclosing PanelSlide constructor, and its
            // callbacks drive setFraction and animationFinished.
            animator.start();
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            int width = getWidth();
            int height = getHeight();

            // Before the first transition no transition is set, so nothing is drawn.
            if (sliderTransition != null) {
                sliderTransition.render(g, oldImage, newImage, width, height, fraction);
            }
        }
    }

    /**
     * Demo with three label slides in a 600 x 400 frame. It never calls show, so only the first
     * slide appears.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame("PanelSlide Test");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(600, 400);

        PanelSlide panelSlide = new PanelSlide();
        panelSlide.init(new JLabel("Slide 1"), new JLabel("Slide 2"), new JLabel("Slide 3"));

        frame.add(panelSlide);
        frame.setVisible(true);
    }
}
