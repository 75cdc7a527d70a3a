package info.valnodor.erp.components.modal.toast;

import info.valnodor.erp.components.modal.Toast;

/**
 * Work shown by a toast while it runs: {@link Toast#showPromise} runs {@link #execute} on a
 * background thread and the toast shows a spinner with the message until the callback's
 * {@code done} gives the result. An id lets callers ask {@link Toast#checkPromiseId} whether the
 * same work is still running.
 */
public abstract class ToastPromise {

    private final String id;

    public ToastPromise() {
        this(null);
    }

    public ToastPromise(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Runs off the event thread. Must end with {@code callback.done(...)}; if it returns without
     * it, the toast just closes.
     */
    public abstract void execute(PromiseCallback callback);

    public interface PromiseCallback {

        /**
         * Replaces the message shown while the work goes on.
         */
        void update(String message);

        /**
         * Ends the work: the toast turns into a normal toast of the type with the message and
         * closes by itself.
         */
        void done(Toast.Type type, String message);
    }
}
