/*
 * Lists the six format types for ResolvableExport.formatType, STRING by default.
 */
package info.valnodor.erp.annotations;

public enum ResolvableExportFormatTypeEnum {
    STRING, REAIS, PERCENTUAL, NUMERO, LOCALDATE, LOCALDATETIME
}
