/*
 * Converts Long ids to text padded with leading zeros to six digits, and parses that text back.
 */
package info.valnodor.erp.view.formatter;

import com.towel.bean.Formatter;

/**
 * Formatador de id para complementar zeros à esquerda.
 */
public class LongFormatter implements Formatter
{

    @Override
    public String format(Object o) {
        Long id = (Long) o;
        // Example: 42 becomes "000042", while 1234567 keeps all seven digits.
        return String.format("%06d", id);
    }

    @Override
    public Object parse(Object o) {
        String id = (String) o;
        return Long.parseLong(id);
    }

    public String getName() {
        return "id";
    }
}
