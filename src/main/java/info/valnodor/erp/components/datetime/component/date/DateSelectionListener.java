/*
 * Listener contract with one callback, dateSelected, which receives a DateEvent carrying its
 * source.
 */
package info.valnodor.erp.components.datetime.component.date;

public interface DateSelectionListener {

    public void dateSelected(DateEvent event);
    
}
