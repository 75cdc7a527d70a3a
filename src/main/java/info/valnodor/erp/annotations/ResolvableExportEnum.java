/*
 * Lists the four kinds ResolvableExport.fieldType accepts, PADRAO by default.
 */
package info.valnodor.erp.annotations;

public enum ResolvableExportEnum {
    PADRAO, ENTIDADE, JOIN, XML
}
