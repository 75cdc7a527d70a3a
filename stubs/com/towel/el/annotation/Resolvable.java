// Stand-in for towel-project (com.towel.el.annotation.Resolvable): written from the callers in this project.
package com.towel.el.annotation;

import com.towel.bean.Formatter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field shown in an ObjectTableModel column: colName is the column header used when the
 * column list gives no title, formatter converts the value for display and back.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Resolvable {

    String colName() default "";

    Class<? extends Formatter> formatter() default Formatter.Identity.class;
}
