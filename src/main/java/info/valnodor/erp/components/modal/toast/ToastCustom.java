/*
 * Contract for toast content that is handed an Action it can use to close the toast.
 */
package info.valnodor.erp.components.modal.toast;

public interface ToastCustom {
    
    void initToastAction(Action toastAction);
    
    public interface Action {
        void close();
        
    }
}
