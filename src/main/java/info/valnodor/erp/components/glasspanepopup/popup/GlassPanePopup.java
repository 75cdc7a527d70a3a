package info.valnodor.erp.components.glasspanepopup.popup;

import info.valnodor.erp.components.glasspanepopup.popup.component.PopupController;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import com.formdev.flatlaf.ui.FlatUIUtils;

/**
 * Shows popups (alerts, small forms) centred over a window, in a glass pane that dims the window
 * and blocks the mouse below while a popup is open. {@link #install} binds it to the main window.
 * Theme: the dimming colour is "DialogLayer.background".
 */
public class GlassPanePopup {

    private static GlassPanePopup instance;

    private RootPaneContainer window;
    private PopupLayer layer;
    private final ComponentAdapter resizeListener = new ComponentAdapter() {
        @Override
        public void componentResized(ComponentEvent e) {
            layer.revalidate();
        }
    };

    private GlassPanePopup() {
    }

    private static synchronized GlassPanePopup getInstance() {
        if (instance == null) {
            instance = new GlassPanePopup();
        }
        return instance;
    }

    /**
     * Puts the popup layer in the glass pane of the given window; popups then open over it.
     */
    public static void install(JFrame frame) {
        getInstance().installOn(frame);
    }

    private void installOn(RootPaneContainer container) {
        if (window != null) {
            window.getRootPane().removeComponentListener(resizeListener);
        }
        window = container;
        layer = new PopupLayer();
        container.setGlassPane(layer);
        container.getRootPane().removeComponentListener(resizeListener);
        container.getRootPane().addComponentListener(resizeListener);
    }

    /**
     * Opens the component centred over the installed window (or, when none is installed or
     * showing, the active window) and returns the controller that closes it.
     */
    public static PopupController showPopup(Component component) {
        GlassPanePopup popup = getInstance();
        Window installed = popup.window == null ? null : SwingUtilities.getWindowAncestor(popup.window.getRootPane());
        if (installed == null || !installed.isShowing()) {
            Window active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
            if (active instanceof RootPaneContainer) {
                popup.installOn((RootPaneContainer) active);
            }
        }
        if (popup.layer == null) {
            throw new IllegalStateException("GlassPanePopup não instalado");
        }
        PopupLayer layer = popup.layer;
        // Index 0 paints on top, so the newest popup covers the older ones.
        layer.add(component, 0);
        layer.setVisible(true);
        layer.revalidate();
        layer.repaint();
        return () -> SwingUtilities.invokeLater(() -> {
            layer.remove(component);
            layer.setVisible(layer.getComponentCount() > 0);
            layer.revalidate();
            layer.repaint();
        });
    }

    /**
     * Glass pane content: the popups, each at its preferred size and centred, the last one on top.
     */
    private static class PopupLayer extends JComponent {

        PopupLayer() {
            setOpaque(false);
            setLayout(null);
            // Swallows the mouse so the window below cannot be used while a popup is open.
            addMouseListener(new MouseAdapter() {
            });
            addMouseMotionListener(new MouseAdapter() {
            });
        }

        @Override
        public void doLayout() {
            for (Component c : getComponents()) {
                Dimension size = c.getPreferredSize();
                int width = Math.min(size.width, getWidth());
                int height = Math.min(size.height, getHeight());
                c.setBounds((getWidth() - width) / 2, (getHeight() - height) / 2, width, height);
            }
        }

        @Override
        public boolean isOptimizedDrawingEnabled() {
            return false;
        }

        @Override
        protected void paintComponent(Graphics g) {
            Color color = FlatUIUtils.getUIColor("DialogLayer.background", new Color(0, 0, 0, 80));
            g.setColor(color.getAlpha() == 255 ? new Color(color.getRed(), color.getGreen(), color.getBlue(), 80) : color);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }
}
