package info.valnodor.erp.components.modal.drawer.menu;

/**
 * The modal kit's menu action: the same as the glass pane kit's.
 */
public class MenuAction extends info.valnodor.erp.components.glasspanepopup.drawer.component.menu.MenuAction {
}
