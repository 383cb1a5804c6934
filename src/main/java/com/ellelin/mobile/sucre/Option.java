/*
 * Dispatches a value when the object is built: a non-null value goes to matchSome, and a null goes
 * to matchNothing, which does nothing unless overridden. Static helpers test nullable values and
 * supply defaults for them.
 */
package com.ellelin.mobile.sucre;

public abstract class Option<T> {

	private final T object;

	public Option(T object) {
		this.object = object;
		// This runs inside the superclass constructor, so subclass fields are not yet assigned
		// when matchSome or matchNothing executes.
		match();
	}

	public static boolean some(Object object) {
		return object != null;
	}

	public static boolean none(Object object) {
		return object == null;
	}

	public static <T> T getOrElse(T val, T defVal) {
		return some( val ) ? val : defVal;
	}
	public static <T> T getOrElse(T val, Exception e) {
		if ( some( val ) ) {
			return val;
		} else {
			throw new RuntimeException( e );
		}
	}

	private void match() {
		if ( some( object ) ) {
			matchSome( object );
		} else {
			matchNothing();
		}
	}

	protected void matchNothing() {
	}

	protected abstract void matchSome(T val);
}
