package info.valnodor.erp.components.modal.listener;

import info.valnodor.erp.components.glasspanepopup.popup.component.PopupController;

/**
 * Handle given to a modal's callback so it can close the modal: the same contract as the glass
 * pane popups' controller.
 */
public interface ModalController extends PopupController {
}
