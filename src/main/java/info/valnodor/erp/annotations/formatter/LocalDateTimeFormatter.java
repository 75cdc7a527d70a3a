/*
 * Converts LocalDateTime values to and from text with a literal T between date and time; null
 * becomes an empty string when formatting and null when parsing.
 */
package info.valnodor.erp.annotations.formatter;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class LocalDateTimeFormatter implements ExportFormatter {

    /**
     * Seconds are required: parse rejects text that omits them or adds a fraction.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    @Override
    public String format(Object obj) {
        if (obj == null) {
            return "";
        }
        return ((LocalDateTime) obj).format(FORMATTER);
    }

    @Override
    public Object parse(Object obj) {
        if (obj == null) {
            return null;
        }
        return LocalDateTime.parse(obj.toString(), FORMATTER);
    }

    @Override
    public String getName() {
        return "LocalDateTime";
    }
}
