/*
 * Keeps up to max released objects for reuse: obtain pops one or calls newObject when none are
 * held, and free stores the object only while fewer than max are kept, resetting it either way.
 */
package com.ellelin.mobile.utils;

import java.util.LinkedList;

public abstract class Pool<T extends  Pool.PoolObject> {

	public interface PoolObject {

		void reset();
		void free();
	}

	public final int max;
	private final LinkedList<T> freeObjects;

	public Pool(int max) {
		this.max = max;
		freeObjects = new LinkedList<T>();
	}

	protected abstract T newObject();

	public void free(T object) {
		if (object == null) {
			throw new IllegalArgumentException("object cannot be null.");
		}
		if (freeObjects.size() < max) {
			freeObjects.add(object);
		}
		reset(object);
	}

	public T obtain() {
		return freeObjects.isEmpty() ? newObject() : freeObjects.pop();
	}

	protected void reset(T object) {
		object.reset();
	}

	public void clear() {
		freeObjects.clear();
	}
}
