/*
 * Adds a fourth final value to the triple, so it also passes as a pair or a triple, and toString
 * prints all four.
 */
package com.ellelin.mobile.sucre.functools;

public class Tuple4<U, V, Z, X> extends Tuple3<U, V, Z> {
    public final X $4;

    public Tuple4(U first, V second, Z third, X fourth) {
        super(first, second, third);
        this.$4 = fourth;
    }

    public String toString() {
        return String.format("(%s, %s, %s, %s)", this.$1, this.$2, this.$3, this.$4);
    }
}
