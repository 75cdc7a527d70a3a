/*
 * Shows notifications one after another through a static queue of AlertUtil frames. Each show call
 * builds an alert with an 8000 tick countdown, queues it, and then drains the queue on the calling
 * thread, playing the notification sound before opening each alert.
 */
package info.valnodor.erp.components;

import info.valnodor.erp.util.TocaAudioUtil;
import info.valnodor.erp.view.exception.DialogException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertManager {
    private static final Logger log = LoggerFactory.getLogger(AlertManager.class);
    /**
     * Shared by all show calls; the head is always the next alert to open.
     */
    private static final List<AlertUtil> filaProcessos = new ArrayList<>();

    public static void show(String message) {
        show("Aviso!", message);
    }

    public static void show(String titulo, String message) {
        show(titulo, message, null);
    }

    public static void show(String message, AlertUtil.Command mouseListener) {
        // A null title becomes Aviso! in the AlertUtil constructor.
        show(null, message, mouseListener);
    }

    public static void show(String titulo, String message, AlertUtil.Command mouseListener) {
        // get may wait here while an earlier alert is still visible.
        AlertUtil alert = AlertUtil.get(titulo, message, 8000, mouseListener);
        filaProcessos.add(alert);
        while (!filaProcessos.isEmpty()) {
            try {
                TocaAudioUtil.exec(TocaAudioUtil.Audio.NOTIFICACAO);
                AlertUtil processo = filaProcessos.get(0);
                // abrir runs the countdown inline, so this returns only after the alert's
                // countdown loop ends.
                processo.abrir();
                // If abrir throws, the catch drops the alert from the queue, so it is not opened again.
                filaProcessos.remove(processo);
            } catch (Exception ex) {
                filaProcessos.remove(0);
                DialogException.open("Problemas ao utilizar alert", ex).get();
            }
        }
    }


    /**
     * Demo: three alerts, the second with an action that prints to the console.
     */
    public static void main(String[] args) {

        AlertManager.show("Lorem ipsum dolor sit amet, consectetur adipiscing elit. Nunc vitae mollis sapien. Vivamus malesuada enim sed libero imperdiet mollis. Duis leo quam, fermentum at varius non, congue et lacus. Nam convallis laoreet mi, ut gravida erat fringilla id. Aliquam erat volutpat. Nulla consequat vel risus at varius.");
        AlertManager.show("Lorem ipsum dolor sit amet, consectetur adipiscing elit. Nunc vitae mollis sapien. Vivamus Nunc vitae mollis sapien", () -> System.out.println("Outro teste"));
        AlertManager.show("Lorem ipsum dolor sit amet, consectetur adipiscing elit. Nunc vitae mollis sapien. Vivamus");
    }
}
