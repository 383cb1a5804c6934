/*
 * Describes one constructor parameter by field name and type, both defaulted.
 */
package com.ellelin.mobile.bridge.annotations;

public @interface ConstructorParam {
    String fieldName() default "";

    Class type() default Object.class;
}
