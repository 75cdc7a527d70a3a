/*
 * Static entry point and bookkeeping for notifications. The shortcut methods build a Notification
 * of the matching type at the bottom centre of the main frame and show it. A synchronized counter,
 * raised when a notification begins fading in and lowered when its dialog closes, lets new
 * notifications stack above the ones already showing.
 */
package info.valnodor.erp.components.notification;

import info.valnodor.erp.view.FrmPrincipal;

/**
 * Classe de controle das instancias de notificacao
 */
public class NotifyManager {
    /**
     * Active-notification count that Notification.begin() reads to compute the stacking offset;
     * every access goes through the synchronized methods.
     */
    private static Integer NOTIFICATION_ATIVAS = 0;
    /**
     * Last Y position stored through setY and returned by getY.
     */
    private static Integer ultimoLocationY = 0;

    public static synchronized void plus(){
        NOTIFICATION_ATIVAS++;
    }

    public static synchronized void minus(){
        NOTIFICATION_ATIVAS--;
    }

    public static synchronized int  get(){
        return NOTIFICATION_ATIVAS;
    }

    public static synchronized void setY(int y){
        ultimoLocationY = y;
    }

    public static synchronized int getY(){
        return ultimoLocationY;
    }

    /**
     * Variants without a command pass an empty lambda, because the click handler in Notification
     * calls exec() unconditionally.
     */
    public static void sucesso(String mensagem) {
        sucesso(mensagem, () -> {
        });
    }

    public static void sucesso(String mensagem, Notification.Command comando) {
        notificar(mensagem, Notification.Type.SUCCESS, comando);
    }

    public static void info(String mensagem) {
        info(mensagem, () -> {
        });
    }

    public static void info(String mensagem, Notification.Command comando) {
        notificar(mensagem, Notification.Type.INFO, comando);
    }

    public static void aviso(String mensagem) {
        aviso(mensagem, () -> {
        });
    }

    public static void aviso(String mensagem, Notification.Command comando) {
        notificar(mensagem, Notification.Type.WARNING, comando);
    }

    public static void erro(String mensagem) {
        erro(mensagem, () -> {
        });
    }

    public static void erro(String mensagem, Notification.Command comando) {
        notificar(mensagem, Notification.Type.ERROR, comando);
    }

    /**
     * Creates and immediately shows a new notification owned by the frame that
     * FrmPrincipal.getInstancia() returns, always anchored at BOTTOM_CENTER.
     */
    public static void notificar(String mensagem, Notification.Type type, Notification.Command comando) {
        new Notification(FrmPrincipal.getInstancia(), type, Notification.Location.BOTTOM_CENTER, mensagem, comando).showNotification();
    }
}
