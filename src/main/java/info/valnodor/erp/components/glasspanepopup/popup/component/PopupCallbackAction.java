package info.valnodor.erp.components.glasspanepopup.popup.component;

public interface PopupCallbackAction {

    /**
     * @param action    for close popup use -1
     */
    public void action(PopupController pc, int action);

    /**
     * Passed as the action code to request that the popup close.
     */
    public static final int CLOSE = -1;
}
