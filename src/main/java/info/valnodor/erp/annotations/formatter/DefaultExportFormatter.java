package info.valnodor.erp.annotations.formatter;

/**
 * Default of ResolvableExport.formatter: exports the value as it is. null exports as an empty
 * text, so callers can always call toString on the result.
 */
public class DefaultExportFormatter implements ExportFormatter {

    @Override
    public Object format(Object obj) {
        return obj == null ? "" : obj;
    }

    @Override
    public Object parse(Object obj) {
        return obj;
    }

    @Override
    public String getName() {
        return "Default";
    }

}
