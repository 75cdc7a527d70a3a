/*
 * Declares a field annotation kept at runtime, so reflection can read its column settings, its
 * ResolvableExportEnum and format-type choices, and an ExportFormatter implementation class.
 */
package info.valnodor.erp.annotations;

import info.valnodor.erp.annotations.formatter.DefaultExportFormatter;
import info.valnodor.erp.annotations.formatter.ExportFormatter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ResolvableExport {
    String field() default "";
    String field2() default "";
    String colName() default "";
    boolean ocultarColuna() default false;
    ResolvableExportEnum fieldType() default ResolvableExportEnum.PADRAO;
    ResolvableExportFormatTypeEnum formatType() default ResolvableExportFormatTypeEnum.STRING;
    /**
     * Defaults to DefaultExportFormatter; any class given here must implement ExportFormatter.
     */
    Class<? extends ExportFormatter> formatter() default DefaultExportFormatter.class;
}
