package info.valnodor.erp.components.datetime.event;

/**
 * Told each time the selection of a DatePicker changes (a date picked, a range completed, the
 * selection set in code or cleared).
 */
public interface DateSelectionListener {

    void dateSelected(DateSelectionEvent event);
}
