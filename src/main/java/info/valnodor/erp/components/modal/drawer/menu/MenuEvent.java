/*
 * Listener told which menu action was selected, together with an int array index.
 */
package info.valnodor.erp.components.modal.drawer.menu;

public interface MenuEvent {

    public void selected(MenuAction menuAction, int[] index);
}
