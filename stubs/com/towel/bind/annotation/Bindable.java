// Stand-in for towel-project (com.towel.bind.annotation.Bindable): written from the callers in this project.
package com.towel.bind.annotation;

import com.towel.bean.Formatter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a form component to the model property named by field; formatter converts the property
 * value to the component's text and back.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Bindable {

    String field();

    Class<? extends Formatter> formatter() default Formatter.Identity.class;
}
