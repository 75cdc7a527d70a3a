/*
 * Remembers each JFrame's position, size, maximized state and monitor in user Preferences, keyed
 * by the frame class's simple name plus a suffix. registerFrame restores the saved layout, or
 * centers the frame on its saved monitor, and then attaches window, state and component listeners
 * that keep writing changes back. Geometry is written only while the frame is not maximized, so
 * the normal size survives a maximize. Frames of the same class share one set of keys.
 */
package info.valnodor.erp.util;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScreenUtil {
    private static final Logger log = LoggerFactory.getLogger("ScreenUtil");
    /**
     * Monitor last seen by the listeners of the most recently registered frame. getInstance()
     * builds a new object each time, so each frame can get its own.
     */
    private int currentMonitorIndex;
    /**
     * Created in the instance initializer from this class's package, so every instance shares the
     * same node.
     */
    private final Preferences prefs;

    /**
     * Appended to the frame's simple name, e.g. a MainFrame stores its x position under
     * "MainFrame.x".
     */
    private static final String PREFS_KEY_X = ".x";
    private static final String PREFS_KEY_Y = ".y";
    private static final String PREFS_KEY_WIDTH = ".width";
    private static final String PREFS_KEY_HEIGHT = ".height";
    private static final String PREFS_KEY_MAX = ".max";
    private static final String PREFS_KEY_MONITOR = ".monitor";

    {
        prefs = Preferences.userNodeForPackage(getClass());
    }

    public static ScreenUtil getInstance() {
        return new ScreenUtil();
    }

    /**
     * Clears the whole package node, so every registered frame loses its saved layout, not only
     * the one passed in.
     */
    public void limparPrefs(final JFrame frame) {
        try {
            prefs.clear();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
    }

    public void registerFrame(final JFrame frame) {
        registerFrame(frame, false);
    }

    public void registerFrame(final JFrame frame, boolean center) {
        registerFrame(frame, center, false);
    }

    /**
     * The fallback point is computed from the frame's size before setBounds, while the fallback
     * size is the preferred size. An unsized frame therefore falls back to a point based on width
     * and height 0. When manterAspectoInicial is true, the preferred size wins over any saved one.
     */
    public void registerFrame(final JFrame frame, boolean center, boolean manterAspectoInicial) {
        String frameSimpleName = frame.getClass().getSimpleName();
        currentMonitorIndex = prefs.getInt(frameSimpleName + PREFS_KEY_MONITOR, 0);

        Point pointPadrao = monitorIndexToLocation(frame, currentMonitorIndex);

        // Recupera os dados salvos no Prefs
        int x = prefs.getInt(frameSimpleName + PREFS_KEY_X, pointPadrao.x);
        int y = prefs.getInt(frameSimpleName + PREFS_KEY_Y, pointPadrao.y);
        int width = prefs.getInt(frameSimpleName + PREFS_KEY_WIDTH, frame.getPreferredSize().width);
        int height = prefs.getInt(frameSimpleName + PREFS_KEY_HEIGHT, frame.getPreferredSize().height);

        // se manterAspectoInicial for true, ignora o tamanho salvo
        if (manterAspectoInicial) {
            width = frame.getPreferredSize().width;
            height = frame.getPreferredSize().height;
        }

        // sobrescreve os dados centralizado
        if (center) {
            // The size is set first because centered() reads the frame's current width and height.
            frame.setSize(width, height);
            Point pointCenter = centered(frame);
            x = pointCenter.x;
            y = pointCenter.y;
        }

        // seta os dados salvos frame
        frame.setBounds(x, y, width, height);

        // Consulta se é maximizada, e maximiza
        boolean maximizada = prefs.getBoolean(frameSimpleName + PREFS_KEY_MAX, false);
        // Maximizing comes after setBounds, so un-maximizing returns to the restored bounds.
        if (maximizada) {
            frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        }

        // Salva os dados de posicionamento na finalização
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                boolean maximizada = prefs.getBoolean(frameSimpleName + PREFS_KEY_MAX, false);
                if (!maximizada) {
                    Rectangle bounds = frame.getBounds();
                    prefs.putInt(frameSimpleName + PREFS_KEY_X, bounds.x);
                    prefs.putInt(frameSimpleName + PREFS_KEY_Y, bounds.y);
                    prefs.putInt(frameSimpleName + PREFS_KEY_WIDTH, bounds.width);
                    prefs.putInt(frameSimpleName + PREFS_KEY_HEIGHT, bounds.height);
                }
            }
        });

        // Estado de maximização
        frame.addWindowStateListener(e -> {
            // On leaving the maximized state, the frame takes back its saved normal size and is
            // re-centered on whichever monitor it sits on.
            if ((e.getNewState() & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH) {
                // Salva o frame como maximizado
                prefs.putBoolean(frameSimpleName + PREFS_KEY_MAX, true);
            } else {
                // Salva como desmaximizado
                prefs.putBoolean(frameSimpleName + PREFS_KEY_MAX, false);
                // Recupera os dados salvos no Prefs
                int prefsWidth = prefs.getInt(frameSimpleName + PREFS_KEY_WIDTH, frame.getPreferredSize().width);
                int prefsHeight = prefs.getInt(frameSimpleName + PREFS_KEY_HEIGHT, frame.getPreferredSize().height);
                frame.setSize(prefsWidth, prefsHeight);

                // The result can be -1 when no device matches; monitorIndexToLocation then falls
                // back to the first monitor.
                int screenIndex = locationToMonitorIndex(frame);
                Point point = monitorIndexToLocation(frame, screenIndex);
                frame.setLocation(point);
            }
        });

        // Salva os dados de posicionamento
        frame.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                boolean maximizada = prefs.getBoolean(frameSimpleName + PREFS_KEY_MAX, false);
                // Skipped while maximized, so full-screen geometry never overwrites the saved
                // normal size.
                if (!maximizada) {
                    prefs.putInt(frameSimpleName + PREFS_KEY_WIDTH, e.getComponent().getWidth());
                    prefs.putInt(frameSimpleName + PREFS_KEY_HEIGHT, e.getComponent().getHeight());
                }
            }

            @Override
            public void componentMoved(ComponentEvent e) {
                boolean maximizada = prefs.getBoolean(frameSimpleName + PREFS_KEY_MAX, false);
                if (!maximizada) {
                    prefs.putInt(frameSimpleName + PREFS_KEY_X, e.getComponent().getX());
                    prefs.putInt(frameSimpleName + PREFS_KEY_Y, e.getComponent().getY());

                    // Registra o monitor quando a janela muda de monitor
                    int screenIndex = locationToMonitorIndex(frame);
                    // The monitor key is written only when it changes.
                    if (screenIndex != currentMonitorIndex) {
                        currentMonitorIndex = screenIndex;
                        prefs.putInt(frameSimpleName + PREFS_KEY_MONITOR, screenIndex);
                    }
                }
            }
        });
    }

    /**
     * Finds the monitor by comparing the frame's graphics configuration bounds with each device's
     * default bounds, and returns -1 when none match.
     */
    private int locationToMonitorIndex(JFrame frame) {
        GraphicsConfiguration gc = frame.getGraphicsConfiguration();
        GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        int screenIndex = -1;
        for (int i = 0; i < devices.length; i++) {
            if (devices[i].getDefaultConfiguration().getBounds().equals(gc.getBounds())) {
                screenIndex = i;
                break;
            }
        }
        return screenIndex;
    }

    private Point monitorIndexToLocation(JFrame frame, int currentMonitor) {
        GraphicsDevice[] screenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        // Out-of-range indices, including -1, fall back to device 0. E.g. bounds x=1920 with width
        // 1920 and a frame 800 wide give x = 1920 + 560 = 2480.
        if (currentMonitor >= 0 && currentMonitor < screenDevices.length) {
            Rectangle bounds = screenDevices[currentMonitor].getDefaultConfiguration().getBounds();

            // Calcule a posição para centralizar o quadro
            int x = bounds.x + (bounds.width - frame.getWidth()) / 2;
            int y = bounds.y + (bounds.height - frame.getHeight()) / 2;
            return new Point(x, y);
        }
        Rectangle bounds = screenDevices[0].getDefaultConfiguration().getBounds();
        int x = bounds.x + (bounds.width - frame.getWidth()) / 2;
        int y = bounds.y + (bounds.height - frame.getHeight()) / 2;
        return new Point(x, y);
    }

    public Point centered(JFrame frame) {
        String frameSimpleName = frame.getClass().getSimpleName();
        int monitor = prefs.getInt(frameSimpleName + PREFS_KEY_MONITOR, 0);
        // Obtenha informações dos monitores disponíveis
        GraphicsDevice[] screenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        // A saved index beyond the device list is clamped to the last monitor. E.g. a saved index
        // 2 with only two monitors uses index 1.
        if ((screenDevices.length - 1) < monitor) {
            // Se o monitor salvo não existir mais, replanejamos para o último monitor existente
            monitor = screenDevices.length - 1;
        }
        Rectangle bounds = screenDevices[monitor].getDefaultConfiguration().getBounds();

        // Calcule a posição para centralizar o quadro
        int x = bounds.x + (bounds.width - frame.getWidth()) / 2;
        int y = bounds.y + (bounds.height - frame.getHeight()) / 2;

        return new Point(x, y);
    }

    /**
     * Applies the same clamp as centered() and returns the device itself rather than a point.
     */
    public GraphicsDevice getMonitor(JFrame frame) {
        String frameSimpleName = frame.getClass().getSimpleName();
        int monitor = prefs.getInt(frameSimpleName + PREFS_KEY_MONITOR, 0);
        GraphicsDevice[] screenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        if ((screenDevices.length - 1) < monitor) {
            monitor = screenDevices.length - 1;
        }
        return screenDevices[monitor];
    }
}
