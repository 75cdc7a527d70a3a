/*
 * Converts booleans to and from S/N flags: format writes S only when the value's text is true in
 * any letter case, and parse accepts S or true.
 */
package info.valnodor.erp.annotations.formatter;

public class BooleanFormatter implements ExportFormatter {

    @Override
    public String format(Object obj) {
        if (obj == null) {
            return "N";
        }
        boolean valor = Boolean.parseBoolean(obj.toString());
        return valor ? "S" : "N";
    }

    @Override
    public Object parse(Object obj) {
        // obj must be a String or null; null yields false.
        String valor = (String) obj;
        return "S".equalsIgnoreCase(valor) || "true".equalsIgnoreCase(valor);
    }

    @Override
    public String getName() {
        return "Boolean";
    }

}
