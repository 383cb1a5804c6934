package com.ellelin.mobile.annotations;

/**
 * Selects the preprocessor directive, if, ifdef or ifndef, that wraps CppCondition.expression.
 */
public enum ConditionType {
  /**
   * Condition is #if expression
   */
  IF,
  /**
   * Condition is #ifdef expression
   */
  IFDEF,
  /**
   * Condition is #ifndef expression
   */
  IFNDEF
}
