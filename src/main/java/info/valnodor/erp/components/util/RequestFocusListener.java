package info.valnodor.erp.components.util;

import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Gives the keyboard focus to a component when it is added to a showing window, e.g. a text field
 * inside a JOptionPane, which would otherwise focus its first button.
 */
public class RequestFocusListener implements AncestorListener {

    private final boolean removeListener;

    /**
     * The focus is requested only the first time the component appears.
     */
    public RequestFocusListener() {
        this(true);
    }

    /**
     * @param removeListener true to request the focus only the first time; false to request it
     *                       every time the component appears again
     */
    public RequestFocusListener(boolean removeListener) {
        this.removeListener = removeListener;
    }

    @Override
    public void ancestorAdded(AncestorEvent e) {
        JComponent component = e.getComponent();
        component.requestFocusInWindow();
        if (removeListener) {
            component.removeAncestorListener(this);
        }
    }

    @Override
    public void ancestorMoved(AncestorEvent e) {
    }

    @Override
    public void ancestorRemoved(AncestorEvent e) {
    }
}
