/*
 * Predicate contract whose single method answers true or false for a given LocalDate.
 */
package info.valnodor.erp.components.datetime.component.date;

import java.time.LocalDate;

public interface DateSelectionAble {
    public boolean isDateSelectedAble(LocalDate localDate);
}
