package info.valnodor.erp.components.glasspanepopup.drawer.component.menu.data;

/**
 * Common type for drawer menu entries; isMenu separates menus from other entries.
 */
public interface MenuItem {

    /**
     * true if it is menu
     */
    public boolean isMenu();
}
