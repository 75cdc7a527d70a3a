/*
 * Event object holding only its source; DateSelectionListener.dateSelected takes it as its
 * argument.
 */
package info.valnodor.erp.components.datetime.component.date;

import java.util.EventObject;

@SuppressWarnings("serial")
public class DateEvent extends EventObject {

    public DateEvent(Object source) {
        super(source);
    }
}
