/*
 * Rewrites ISO date-time text into the yyyy-MM-dd'T'HH:mm:ss shape when formatting, returning the
 * input's own text when it cannot be read, and parses that shape back into a LocalDateTime.
 */
package info.valnodor.erp.annotations.formatter;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class LocalDateTimeStringFormatter implements ExportFormatter {

    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    @Override
    public String format(Object obj) {
        if (obj == null) {
            return "";
        }
        try {
            // Uses the default ISO parser, so input without seconds or with a fraction is accepted
            // and then written with whole seconds, dropping the fraction.
            LocalDateTime parse = LocalDateTime.parse(obj.toString());
            return parse.format(FORMATTER);
        } catch (Exception e) {
            // Any failure returns the value's text unchanged instead of throwing.
            return obj.toString();
        }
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
