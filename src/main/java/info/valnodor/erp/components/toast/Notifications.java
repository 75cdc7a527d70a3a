package info.valnodor.erp.components.toast;

import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.option.ToastLocation;

import java.awt.Window;

/**
 * Application-wide notifications shown as toasts over the window set with {@link #setWindow}
 * (the login window, then the main window). Safe to call from jobs and other background threads;
 * the toasts themselves are {@link Toast}s.
 */
public class Notifications {

    private static Notifications instance;

    private Window window;

    public enum Type {
        SUCCESS,
        INFO,
        WARNING,
        ERROR
    }

    public enum Location {
        TOP_CENTER,
        BOTTOM_CENTER
    }

    public static synchronized Notifications getInstance() {
        if (instance == null) {
            instance = new Notifications();
        }
        return instance;
    }

    private Notifications() {
    }

    /**
     * The window the next notifications appear over.
     */
    public void setWindow(Window window) {
        this.window = window;
    }

    public void show(Type type, String message) {
        show(type, Location.TOP_CENTER, message);
    }

    public void show(Type type, Location location, String message) {
        ToastLocation toastLocation = location == Location.BOTTOM_CENTER ? ToastLocation.BOTTOM_CENTER : ToastLocation.TOP_CENTER;
        Toast.show(window, Toast.Type.valueOf(type.name()), message, toastLocation);
    }
}
