package info.valnodor.erp.components.modal.toast.option;

/**
 * Where a toast is placed in its window: centred at the top or at the bottom.
 */
public enum ToastLocation {
    TOP_CENTER,
    BOTTOM_CENTER
}
