package info.valnodor.erp.components.glasspanepopup.drawer.component.menu;

/**
 * Callback that receives the chosen menu's action together with its index array.
 */
public interface MenuEvent {

    /**
     * @param action        the action of the selected menu
     * @param index         the index array. <p>
     */
    public void selected(MenuAction action, int[] index);
}
