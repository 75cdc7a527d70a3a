// Stand-in for towel-project (com.towel.bind.annotation.Form): written from the callers in this project.
package com.towel.bind.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the model class a form edits; its {@code @Bindable} fields refer to that class's
 * properties.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Form {

    Class<?> value();
}
