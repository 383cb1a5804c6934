/*
 * Static helpers over object arrays: an in-place shuffle, a varargs-to-array shortcut, visiting
 * each element, and predicate tests for whether any element, all elements or one element matches.
 * Every method except isEmpty reads the array's length or elements, so it needs a non-null array.
 */
package com.ellelin.mobile.sucre.itertools;

import java.util.Random;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class Arrays {
    public static <T> void shuffle(T[] array) {
        Random rand = new Random();
        // Fisher–Yates: each pass picks j in [0, i] and swaps it into slot i, so slot i is settled
        // once the loop moves down; a new Random is made per call.
        for (int i = array.length - 1; i > 0; --i) {
            int j = rand.nextInt(i + 1);

            if (j != i) {
                T t = array[i];
                array[i] = array[j];
                array[j] = t;
            }
        }
    }

    public static <T> T[] array(T... elements) {
        return elements;
    }

    public static <T> void map(T[] array, Consumer<T> consumer) {
        for (T t : array) {
            consumer.accept(t);
        }
    }

    public static <T> boolean any(T[] array, Predicate<T> pred) {
        boolean result = false;

        for (T i : array) {
            // The predicate runs on every element even after a match has been found.
            result |= pred.test(i);
        }

        return result;
    }

    public static <T> boolean all(T[] array, Predicate<T> pred) {
        boolean result = true;

        for (T i : array) {
            result &= pred.test(i);
        }

        // An empty array yields false, not true.
        return (array.length != 0) && result;
    }

    public static <T> T findOne(T[] array, Predicate<T> pred) {
        for (T i : array) {
            if (pred.test(i)) {
                return i;
            }
        }
        return null;
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }
}
