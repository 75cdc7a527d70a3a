/*
 * Callback that receives the modal's controller and an integer action code.
 */
package info.valnodor.erp.components.modal.listener;

public interface ModalCallback {
    void action(ModalController controller, int action);
}
