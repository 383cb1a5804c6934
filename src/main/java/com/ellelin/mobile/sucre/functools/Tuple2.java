/*
 * Immutable pair of two public final values that toString prints as "(a, b)".
 */
package com.ellelin.mobile.sucre.functools;

public class Tuple2<U, V> {
    public final U $1;
    public final V $2;

    public Tuple2(U first, V second) {
        this.$1 = first;
        this.$2 = second;
    }

    public String toString() {
        return String.format("(%s, %s)", this.$1, this.$2);
    }
}
