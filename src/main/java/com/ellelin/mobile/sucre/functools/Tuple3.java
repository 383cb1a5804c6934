/*
 * Extends the pair with a third final value, so a triple can be passed wherever a pair is
 * expected.
 */
package com.ellelin.mobile.sucre.functools;

public class Tuple3<U, V, Z> extends Tuple2<U, V> {
    public final Z $3;

    public Tuple3(U first, V second, Z third) {
        super(first, second);
        this.$3 = third;
    }

    public String toString() {
        return String.format("(%s, %s, %s)", this.$1, this.$2, this.$3);
    }
}
