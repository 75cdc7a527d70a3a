/*
 * Converts LocalDate values to and from dash-separated year-month-day text; null becomes an empty
 * string when formatting and null when parsing.
 */
package info.valnodor.erp.annotations.formatter;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class LocalDateFormatter implements ExportFormatter {

    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    @Override
    public String format(Object obj) {
        if (obj == null) {
            return "";
        }
        // A non-null value that is not a LocalDate fails the cast with ClassCastException.
        return ((LocalDate) obj).format(FORMATTER);
    }

    @Override
    public Object parse(Object obj) {
        if (obj == null) {
            return null;
        }
        // Text not in yyyy-MM-dd makes parse throw DateTimeParseException.
        return LocalDate.parse(obj.toString(), FORMATTER);
    }

    @Override
    public String getName() {
        return "LocalDate";
    }
}
