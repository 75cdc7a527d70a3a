package info.valnodor.erp.cadastro;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Watches for the modal dialogs the screens and controllers open (error dialogs, messages,
 * notifications): records their class and text and closes them, so a test never blocks on one.
 */
final class Dialogos implements AutoCloseable {

    final List<String> textos = new CopyOnWriteArrayList<>();
    private final Set<Window> vistos = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Thread vigia;

    Dialogos() {
        vigia = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                for (Window w : Window.getWindows()) {
                    // the modeless progress window of long tasks is left to its screen
                    if (w instanceof Dialog && w.isShowing() && ((Dialog) w).isModal() && vistos.add(w)) {
                        String texto = texto(w);
                        // the main window's start-up news notice is closed, not recorded
                        if (!texto.startsWith("Novidade")) {
                            textos.add(w.getClass().getSimpleName() + ": " + texto);
                        }
                        SwingUtilities.invokeLater(w::dispose);
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "vigia-dialogos");
        vigia.setDaemon(true);
        vigia.start();
    }

    /** Waits for the event thread and the watcher, then gives what was shown so far. */
    List<String> ate() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        Thread.sleep(400);
        return textos;
    }

    static String texto(Container c) {
        StringBuilder sb = new StringBuilder();
        for (Component f : c.getComponents()) {
            if (f instanceof JLabel && ((JLabel) f).getText() != null) {
                sb.append(((JLabel) f).getText()).append(' ');
            } else if (f instanceof JTextComponent) {
                String t = ((JTextComponent) f).getText();
                sb.append(t, 0, Math.min(800, t.length())).append(' ');
            } else if (f instanceof Container) {
                sb.append(texto((Container) f));
            }
        }
        return sb.toString();
    }

    @Override
    public void close() {
        vigia.interrupt();
    }
}
