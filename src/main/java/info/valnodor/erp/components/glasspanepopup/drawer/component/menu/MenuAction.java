package info.valnodor.erp.components.glasspanepopup.drawer.component.menu;

/**
 * Passed to {@link MenuEvent#selected} with the chosen menu item; the handler calls
 * {@link #consume()} to keep the drawer from doing its default (closing itself).
 */
public class MenuAction {

    private boolean consume;

    public void consume() {
        consume = true;
    }

    public boolean isConsume() {
        return consume;
    }
}
