/*
 * Event object holding only its source; TimeSelectionListener.timeSelected takes it as its
 * argument.
 */
package info.valnodor.erp.components.datetime.component.time;

import java.util.EventObject;

@SuppressWarnings("serial")
public class TimeEvent extends EventObject{

    public TimeEvent(Object source) {
        
        super(source);
    }
}
