/*
 * JPanel base for custom toast content that stores the Action given to initToastAction, so
 * subclasses can call close() on it.
 */
package info.valnodor.erp.components.modal.toast;

import javax.swing.JPanel;

/**
 * Painel customizado para apresentação toast
 */
public class ToastCustomPanel extends JPanel implements ToastCustom {
    
    protected Action toastAction;
    
    @Override
    public void initToastAction(Action toastAction) {
        this.toastAction = toastAction;
    }
}
