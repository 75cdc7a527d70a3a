/*
 * Listener contract with one callback, timeSelected, which receives a TimeEvent carrying its
 * source.
 */
package info.valnodor.erp.components.datetime.component.time;

public interface TimeSelectionListener {

    public void timeSelected(TimeEvent event);
}
