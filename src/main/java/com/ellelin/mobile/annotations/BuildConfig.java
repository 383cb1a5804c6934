package com.ellelin.mobile.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specify that variable is declared as C++ type but will be generated from buildConfig.java if needed.
 */
@Target({ElementType.LOCAL_VARIABLE, ElementType.FIELD})
@Retention(RetentionPolicy.SOURCE)
public @interface BuildConfig {
  String key() default "";
  boolean required() default false;
}
