package info.valnodor.erp.components.glasspanepopup.popup.component;

/**
 * Handle given to a popup's callback so it can close the popup itself.
 */
public interface PopupController {

    void closePopup();
}
