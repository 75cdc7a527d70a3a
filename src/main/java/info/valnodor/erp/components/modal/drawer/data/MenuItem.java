/*
 * Menu entry contract that reports whether the item is itself a menu.
 */
package info.valnodor.erp.components.modal.drawer.data;

public interface MenuItem {

    public boolean isMenu();
}
