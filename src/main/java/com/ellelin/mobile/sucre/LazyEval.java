package com.ellelin.mobile.sucre;

/**
 * A value computed only when asked for.
 */
public interface LazyEval<T> {
	T eval();
}
