/*
 * Defines the two-way contract of format and parse, plus a display name, for export formatters.
 */
package info.valnodor.erp.annotations.formatter;

public interface ExportFormatter {
    public Object format(Object obj);
    public Object parse(Object obj);
    public String getName();
}
