package info.valnodor.erp.components.carousel;

import com.formdev.flatlaf.util.Animator;
import com.formdev.flatlaf.util.CubicBezierEasing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Panel that shows one slide at a time; {@link #addSlide} replaces the current slide by a new one
 * with an animated transition between snapshots of both (500 ms, ease-out). The first slide is
 * shown without animation.
 */
public class CarouselPanelSlider extends JPanel {

    private final Animator animator;
    private Component current;
    private Component next;
    private CarouselSliderTransition transition;
    private Image imageOld;
    private Image imageNew;
    private float fraction;

    public CarouselPanelSlider() {
        super(new BorderLayout());
        super.setOpaque(false);
        animator = new Animator(500, new Animator.TimingTarget() {
            @Override
            public void timingEvent(float f) {
                fraction = f;
                repaint();
            }

            @Override
            public void end() {
                finish();
            }
        });
        animator.setResolution(10);
        animator.setInterpolator(CubicBezierEasing.EASE_OUT);
    }

    /**
     * Shows the component, sliding it in with the transition. A call while a transition runs
     * completes that one first; adding the slide already shown does nothing.
     */
    public void addSlide(Component component, CarouselSliderTransition transition) {
        if (animator.isRunning()) {
            animator.stop();
        }
        if (component == current) {
            return;
        }
        if (current == null || transition == null || getWidth() <= 0 || getHeight() <= 0) {
            show(component);
            return;
        }
        this.next = component;
        this.transition = transition;
        imageOld = snapshot(current);
        // The incoming slide is laid out at this panel's size before its snapshot is taken.
        add(component, BorderLayout.CENTER);
        component.setBounds(0, 0, getWidth(), getHeight());
        component.doLayout();
        layoutTree(component);
        imageNew = snapshot(component);
        remove(component);
        // Both slides are hidden while the snapshots are drawn.
        remove(current);
        fraction = 0;
        repaint();
        animator.start();
    }

    private void finish() {
        if (next != null) {
            show(next);
            next = null;
        }
        imageOld = null;
        imageNew = null;
        transition = null;
    }

    private void show(Component component) {
        removeAll();
        current = component;
        add(component, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    private void layoutTree(Component component) {
        if (component instanceof java.awt.Container container) {
            container.doLayout();
            for (Component child : container.getComponents()) {
                layoutTree(child);
            }
        }
    }

    private Image snapshot(Component component) {
        BufferedImage image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.createGraphics();
        component.paint(g);
        g.dispose();
        return image;
    }

    @Override
    protected void paintChildren(Graphics g) {
        super.paintChildren(g);
        if (transition != null) {
            transition.render(g, imageOld, imageNew, getWidth(), getHeight(), fraction);
        }
    }
}
