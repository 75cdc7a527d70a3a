package info.valnodor.erp.components.datetime.event;

import info.valnodor.erp.components.datetime.component.date.DateEvent;

/**
 * Sent by a {@link info.valnodor.erp.components.datetime.DatePicker} when its selection changes;
 * the source is the picker, from which the new dates are read.
 */
@SuppressWarnings("serial")
public class DateSelectionEvent extends DateEvent {

    public DateSelectionEvent(Object source) {
        super(source);
    }
}
