/*
 * Stand-in for play-services-games-v2's AnnotatedData: the loaded data, possibly null.
 */
package com.google.android.gms.games;

public final class AnnotatedData<T> {
    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
