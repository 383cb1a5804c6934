package com.ellelin.mobile.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotated code will only be parsed by cpp struct generator if specified condition is true
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.SOURCE)
public @interface CppCondition {
  /**
   * Text placed after the directive chosen by type. For IFDEF and IFNDEF this is a macro name.
   */
  String expression();
  ConditionType type();
}
