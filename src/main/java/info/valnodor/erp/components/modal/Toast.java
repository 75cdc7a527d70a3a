/*
 * Shows toasts in the popup layer of a window's layered pane. The show entry points post their UI
 * work to the EDT, build a ToastPanel and pass it to open. open finds the pane, appends the panel
 * to that pane's list in toasts and calls layout to place every toast of the pane; a panel's close
 * removes it from the list and lays the rest out again. Promise toasts run their work on a daemon
 * thread, keep the promise id in promiseIds while it runs, and switch the panel from spinner to
 * result through the callback. Toasts with a duration close on a Swing Timer that pauses while
 * hovered.
 */
package info.valnodor.erp.components.modal;

import com.formdev.flatlaf.FlatClientProperties;
import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.components.EPanelRound;
import info.valnodor.erp.components.modal.toast.ToastCustom;
import info.valnodor.erp.components.modal.toast.ToastPromise;
import info.valnodor.erp.components.modal.toast.option.ToastLocation;
import info.valnodor.erp.components.spinner.SpinnerProgress;
import info.valnodor.erp.components.toast.util.UIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Toasts: short messages shown over a window (in the popup layer of its root pane), centred at the
 * top or at the bottom, stacked when several are open, closing by themselves after a few seconds
 * or by their close button. Also promise toasts (a spinner while background work runs, then the
 * result) and custom panels. Every method may be called from any thread.
 * <p>
 * Theme: the toast is an {@link EPanelRound} with the style class "surface-overlay"; the type
 * colours are the UI keys "Success", "Info", "Warn" and "Danger".
 */
public class Toast {

    private static final Logger log = LoggerFactory.getLogger(Toast.class);

    /**
     * Milliseconds a toast stays before closing by itself.
     */
    private static final int DURATION = 3500;
    /**
     * Custom panels stay 10000 ms, close to three times as long as a plain toast.
     */
    private static final int DURATION_CUSTOM = 10000;
    /**
     * MARGIN is the pixel distance from the pane edges, GAP the space between stacked toasts, and
     * MAX_WIDTH the cap on a toast's width.
     */
    private static final int MARGIN = 16;
    private static final int GAP = 8;
    private static final int MAX_WIDTH = 520;

    /**
     * Ids of the promises whose work is still running.
     */
    private static final Set<String> promiseIds = new HashSet<>();
    /**
     * Open toasts of each layered pane, in the order they were shown.
     */
    private static final Map<JLayeredPane, List<ToastPanel>> toasts = new WeakHashMap<>();

    public enum Type {
        SUCCESS,
        INFO,
        WARNING,
        ERROR
    }

    private Toast() {
    }

    public static void show(Component owner, Type type, String message) {
        show(owner, type, message, ToastLocation.TOP_CENTER);
    }

    public static void show(Component owner, Type type, String message, ToastLocation location) {
        // Building and opening both run on the EDT, so show can be called from any thread.
        SwingUtilities.invokeLater(() -> {
            ToastPanel toast = new ToastPanel(location);
            toast.setContent(type, message);
            open(owner, toast, DURATION);
        });
    }

    /**
     * Shows a custom panel (e.g. with its own buttons) at the bottom of the window; the panel gets
     * the action that closes it through {@link ToastCustom#initToastAction}.
     */
    public static void showCustom(Component owner, JComponent custom) {
        SwingUtilities.invokeLater(() -> {
            ToastPanel toast = new ToastPanel(ToastLocation.BOTTOM_CENTER);
            toast.setCustom(custom);
            // Only ToastCustom panels receive the close action. Any other component goes away only
            // through its timer.
            if (custom instanceof ToastCustom) {
                ((ToastCustom) custom).initToastAction(toast::close);
            }
            open(owner, toast, DURATION_CUSTOM);
        });
    }

    /**
     * Promise toast over the active window, at the top.
     */
    public static void showPromise(String message, ToastPromise promise) {
        showPromise(null, message, ToastLocation.TOP_CENTER, promise);
    }

    /**
     * Shows a spinner with the message and runs the promise on a background thread. While it
     * runs, {@link #checkPromiseId} answers true for its id.
     */
    public static void showPromise(Component owner, String message, ToastLocation location, ToastPromise promise) {
        // The id is registered before the thread starts, so checkPromiseId already answers true
        // when this method returns. A null id is not tracked.
        String id = promise.getId();
        if (id != null) {
            synchronized (promiseIds) {
                promiseIds.add(id);
            }
        }
        // The panel is created here so the EDT task and the callback closures below share the same
        // instance.
        ToastPanel toast = new ToastPanel(location);
        SwingUtilities.invokeLater(() -> {
            toast.setPromise(message);
            // Duration 0 starts no timer, so the spinner stays until a result arrives or the work
            // ends.
            open(owner, toast, 0);
        });
        Thread thread = new Thread(() -> {
            // Set when the work reports a result; it is an array so the anonymous callback can
            // write it. After execute, a promise that returned without calling done just closes,
            // and one that threw without done gets an error result.
            boolean[] done = {false};
            ToastPromise.PromiseCallback callback = new ToastPromise.PromiseCallback() {
                @Override
                public void update(String msg) {
                    SwingUtilities.invokeLater(() -> toast.setPromise(msg));
                }

                @Override
                public void done(Type type, String msg) {
                    done[0] = true;
                    // The id is released as soon as the result is known. The finally block removes
                    // it again, which does nothing once it is gone.
                    removeId(id);
                    SwingUtilities.invokeLater(() -> {
                        toast.setContent(type, msg);
                        // After the result is shown, the toast closes like a plain one, after
                        // DURATION.
                        toast.startTimer(DURATION);
                    });
                }
            };
            try {
                promise.execute(callback);
                if (!done[0]) {
                    SwingUtilities.invokeLater(toast::close);
                }
            } catch (Exception ex) {
                log.error("Erro ao executar tarefa: " + message, ex);
                if (!done[0]) {
                    // When the exception has no message, a fixed error text is shown instead.
                    callback.done(Type.ERROR, ex.getMessage() != null ? ex.getMessage() : "Erro ao executar tarefa!");
                }
            } finally {
                // Releases the id on every path, including work that never calls done or that
                // throws.
                removeId(id);
            }
        }, "toast-promise" + (id != null ? "-" + id : ""));
        // A daemon thread, so a running promise does not keep the JVM alive at exit.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * True while a promise with this id is running.
     */
    public static boolean checkPromiseId(String id) {
        synchronized (promiseIds) {
            return promiseIds.contains(id);
        }
    }

    private static void removeId(String id) {
        if (id != null) {
            synchronized (promiseIds) {
                promiseIds.remove(id);
            }
        }
    }

    private static void open(Component owner, ToastPanel toast, int duration) {
        JLayeredPane layeredPane = findLayeredPane(owner);
        if (layeredPane == null) {
            // With no window found, the toast is dropped and only a log line remains.
            log.warn("Nenhuma janela para exibir a mensagem: {}", toast.getText());
            return;
        }
        // The first toast on a pane creates its list and attaches one resize listener. Later
        // toasts reuse both, so the listener is never added twice.
        List<ToastPanel> list = toasts.computeIfAbsent(layeredPane, lp -> {
            // Keeps the toasts in place when the window is resized.
            lp.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    Toast.layout(lp);
                }
            });
            return new ArrayList<>();
        });
        list.add(toast);
        // Kept so that close and relayout know which pane to update.
        toast.layeredPane = layeredPane;
        layeredPane.add(toast, JLayeredPane.POPUP_LAYER);
        Toast.layout(layeredPane);
        if (duration > 0) {
            toast.startTimer(duration);
        }
    }

    /**
     * Places the toasts of the pane: the first of each location nearest the edge, the next ones
     * stacked inward.
     */
    private static void layout(JLayeredPane layeredPane) {
        List<ToastPanel> list = toasts.get(layeredPane);
        if (list == null) {
            return;
        }
        // top moves down and bottom moves up. The top and bottom stacks are independent, and list
        // order sets the stacking inside each one.
        int top = MARGIN;
        int bottom = layeredPane.getHeight() - MARGIN;
        for (ToastPanel toast : list) {
            Dimension size = toast.getPreferredSize();
            // Width is the preferred width capped at MAX_WIDTH and at the pane width minus both
            // margins; that pane bound is never below 50. Example: preferred 600 in a 400-wide
            // pane gives min(520, 368) = 368, with x = 16.
            int width = Math.min(Math.min(size.width, MAX_WIDTH), Math.max(layeredPane.getWidth() - MARGIN * 2, 50));
            int x = (layeredPane.getWidth() - width) / 2;
            if (toast.location == ToastLocation.BOTTOM_CENTER) {
                // Example: in a pane 600 high, bottom starts at 584. A first bottom toast 40 high
                // goes at y 544, and the next one's bottom edge is at 536.
                bottom -= size.height;
                toast.setBounds(x, bottom, width, size.height);
                bottom -= GAP;
            } else {
                toast.setBounds(x, top, width, size.height);
                top += size.height + GAP;
            }
            toast.revalidate();
        }
        layeredPane.repaint();
    }

    private static JLayeredPane findLayeredPane(Component owner) {
        Window window = null;
        if (owner instanceof Window) {
            window = (Window) owner;
        } else if (owner != null) {
            window = SwingUtilities.getWindowAncestor(owner);
        }
        // When the owner is missing or not showing, falls back to the focused window and then to a
        // showing frame. In that loop the last showing frame found is used.
        if (window == null || !window.isShowing()) {
            window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        }
        if (window == null) {
            for (Frame frame : Frame.getFrames()) {
                if (frame.isShowing()) {
                    window = frame;
                }
            }
        }
        if (window instanceof RootPaneContainer) {
            JRootPane rootPane = ((RootPaneContainer) window).getRootPane();
            // Only windows that are RootPaneContainers have a layered pane; anything else gives
            // null.
            return rootPane != null ? rootPane.getLayeredPane() : null;
        }
        return null;
    }

    private static Color colorOf(Type type) {
        return switch (type) {
            case SUCCESS -> FlatUIUtils.getUIColor("Success", new Color(18, 163, 24));
            case INFO -> FlatUIUtils.getUIColor("Info", new Color(28, 139, 206));
            case WARNING -> FlatUIUtils.getUIColor("Warn", new Color(241, 196, 15));
            case ERROR -> FlatUIUtils.getUIColor("Danger", new Color(238, 82, 83));
        };
    }

    private static String iconOf(Type type) {
        return switch (type) {
            case SUCCESS -> "icons/svg/check_circle.svg";
            case INFO -> "icons/svg/info.svg";
            case WARNING -> "icons/svg/warning.svg";
            case ERROR -> "icons/svg/error.svg";
        };
    }

    /**
     * One toast: icon or spinner, message and close button, or a custom panel.
     */
    private static class ToastPanel extends EPanelRound {

        private final ToastLocation location;
        private final JLabel label = new JLabel();
        private final JButton closeButton = new JButton();
        private SpinnerProgress spinner;
        private JLayeredPane layeredPane;
        private Timer timer;

        ToastPanel(ToastLocation location) {
            // A null location defaults to the top centre.
            this.location = location == null ? ToastLocation.TOP_CENTER : location;
            setRoundTopLeft(20);
            setRoundTopRight(20);
            setRoundBottomLeft(20);
            setRoundBottomRight(20);
            setBorderLineShow(true);
            setBorder(BorderFactory.createEmptyBorder(10, 14, 10, 10));
            setLayout(new BorderLayout(10, 0));
            putClientProperty(FlatClientProperties.STYLE_CLASS, "surface-overlay");

            label.setIconTextGap(10);
            closeButton.setName("Toast.closeButton");
            closeButton.setIcon(UIUtils.createIcon("icons/svg/close.svg", new Color(150, 150, 150), 0.75f));
            closeButton.setFocusable(false);
            closeButton.putClientProperty(FlatClientProperties.BUTTON_TYPE, FlatClientProperties.BUTTON_TYPE_TOOLBAR_BUTTON);
            closeButton.addActionListener(e -> close());

            // The countdown pauses while the mouse is over the toast.
            MouseAdapter hover = new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    if (timer != null) {
                        timer.stop();
                    }
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    // Leaving the panel for its close button also fires mouseExited. The bounds
                    // check, in parent coordinates, restarts the countdown only when the pointer
                    // is really outside the toast.
                    if (timer != null && !getBounds().contains(SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), getParent()))) {
                        timer.restart();
                    }
                }
            };
            addMouseListener(hover);
            // The close button gets the same listener, so hovering it also pauses the countdown.
            closeButton.addMouseListener(hover);
        }

        String getText() {
            return label.getText();
        }

        void setContent(Type type, String message) {
            // Each setter clears the panel first, so switching from spinner to result leaves no
            // spinner behind.
            removeAll();
            Color color = colorOf(type);
            label.setText(html(message));
            label.setIcon(UIUtils.createIcon(iconOf(type), color, 1f));
            setBorderLineColor(color);
            add(label, BorderLayout.CENTER);
            add(closeButton, BorderLayout.EAST);
            relayout();
        }

        void setPromise(String message) {
            removeAll();
            // The spinner is created once and reused when a promise updates its message.
            if (spinner == null) {
                spinner = new SpinnerProgress();
                spinner.setIndeterminate(true);
                spinner.setPreferredSize(new Dimension(22, 22));
            }
            label.setText(html(message));
            label.setIcon(null);
            add(spinner, BorderLayout.WEST);
            add(label, BorderLayout.CENTER);
            relayout();
        }

        void setCustom(JComponent custom) {
            removeAll();
            add(custom, BorderLayout.CENTER);
            relayout();
        }

        private String html(String message) {
            // Multi-line messages keep their line breaks.
            String text = message == null ? "" : message;
            if (text.contains("\n") && !text.startsWith("<html>")) {
                // Only text that has newlines and is not already HTML gets wrapped, so single-line
                // text is passed as it is. The ampersand is escaped first so the added entities
                // are not doubled.
                text = "<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>";
            }
            return text;
        }

        private void relayout() {
            // Until open attaches the pane, content changes need no layout.
            if (layeredPane != null) {
                Toast.layout(layeredPane);
            }
        }

        void startTimer(int duration) {
            // Any earlier timer is stopped and replaced, so only one countdown runs per toast.
            if (timer != null) {
                timer.stop();
            }
            timer = new Timer(duration, e -> close());
            // Fires once; close is not repeated.
            timer.setRepeats(false);
            timer.start();
        }

        void close() {
            // Calls from other threads are posted to the EDT again before any Swing state is
            // touched.
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(this::close);
                return;
            }
            if (timer != null) {
                timer.stop();
            }
            if (spinner != null) {
                // Stops the spinner's animation once the toast is removed.
                spinner.setIndeterminate(false);
            }
            if (layeredPane != null) {
                List<ToastPanel> list = toasts.get(layeredPane);
                if (list != null) {
                    list.remove(this);
                }
                layeredPane.remove(this);
                Toast.layout(layeredPane);
                // Cleared so that a second close only stops the timer and changes nothing else.
                layeredPane = null;
            }
        }
    }
}
