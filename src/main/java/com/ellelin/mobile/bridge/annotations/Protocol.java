/*
 * Type annotation, source-retained, listing constructor parameters; if omitted, it holds one
 * ConstructorParam carrying that annotation's defaults.
 */
package com.ellelin.mobile.bridge.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface Protocol {
    ConstructorParam[] constructorParams() default @ConstructorParam;
}
