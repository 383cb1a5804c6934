/*
 * Work run through call, with no argument and no result.
 */
package com.ellelin.mobile.sucre;

public interface Callback {
	void call();
}
