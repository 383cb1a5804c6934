/*
 * Static helpers over java.util lists: counting, mapping, filtering, min and max by a key,
 * unchecked casting, predicate tests and removal. Methods that take an output list append to it,
 * except the two-list map, which clears its output first. Apart from isEmpty, every method
 * dereferences its list, so null is not accepted.
 */
package com.ellelin.mobile.sucre.itertools;

import com.ellelin.mobile.sucre.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;

public class Lists {

    public static <T> int count(List<? extends T> seq, Predicate<T> pred) {
        int count = 0;

        for (T item : seq) {
            if (pred.test(item)) {
                count += 1;
            }
        }

        return count;
    }

    public static <T> void foreach(List<T> seq, Processor<T> fun) {
        // Size is read once before the loop, so items that fun adds to the list are not visited.
        for (int i = 0, len = seq.size(); i < len; ++i) {
            fun.apply(seq.get(i));
        }
    }

    public static <F, T> List<T> map(List<F> seq, Function<F, T> fun) {
        int size = seq.size();
        List<T> transformedItems = new ArrayList<>(size);

        for (int i = 0; i < size; ++i) {
            transformedItems.add(fun.apply(seq.get(i)));
        }

        return transformedItems;
    }

    public static <F, T> void map(List<F> seq, List<T> output, Function<F, T> fun) {
        int size = seq.size();

        // Earlier contents of output are discarded, so it ends with exactly one result per input
        // item, in input order.
        if (!output.isEmpty()) {
            output.clear();
        }

        for (int i = 0; i < size; ++i) {
            output.add(fun.apply(seq.get(i)));
        }
    }

    public static <T> List<T> list(Collection<T> collection) {
        return new LinkedList<T>(collection);
    }

    /**
     * Matches are appended after whatever output already holds, and the same list is returned.
     */
    public static <T> List<T> filter(List<T> output, List<? extends T> seq, Predicate<T> predicate) {
        for (int i = 0, len = seq.size(); i < len; ++i) {
            T value = seq.get(i);

            if (predicate.test(value)) {
                output.add(value);
            }
        }

        return output;
    }

    public static <T> List<T> filter(List<? extends T> seq, Predicate<T> predicate) {
        // Initial capacity assumes about half the items match; the ArrayList grows if more do.
        int capacity = seq.size() / 2;
        return filter(new ArrayList<>(capacity), seq, predicate);
    }

    public static <T> String toString(List<? extends T> seq, Function<T, String> transformer) {
        StringBuilder buf = new StringBuilder();

        for (int i = 0, len = seq.size(); i < len; ++i) {
            // Each item becomes one line, for example index 2 mapped to "x" gives " >2 x" followed
            // by a newline.
            buf.append(" >")
               .append(i)
               .append(" ")
               .append(transformer.apply(seq.get(i)))
               .append("\n");
        }

        return buf.toString();
    }

    /**
     * An empty list gives null; otherwise the item with the lowest key. Only a strictly smaller
     * key replaces the current minimum, so ties keep the earliest item: keys 3, 1, 1 return the
     * item at index 1.
     */
    public static <F, T extends Comparable<T>> F min(List<F> seq, Function<F, T> getter) {
        if (seq.isEmpty()) {
            return null;
        }

        T minValue = getter.apply(seq.get(0));
        F minItem = seq.get(0);

        for (int i = 0, len = seq.size(); i < len; ++i) {
            T current = getter.apply(seq.get(i));

            if (minValue.compareTo(current) > 0) {
                minItem = seq.get(i);
                minValue = current;
            }
        }

        return minItem;
    }

    /**
     * Mirrors min: only a strictly greater key replaces the current item, so the earliest of equal
     * keys wins, and an empty list gives null.
     */
    public static <F, T extends Comparable<T>> F max(List<F> seq, Function<F, T> getter) {
        if (seq.isEmpty()) {
            return null;
        }

        T maxValue = getter.apply(seq.get(0));
        F maxItem = seq.get(0);

        for (int i = 0, len = seq.size(); i < len; ++i) {
            T current = getter.apply(seq.get(i));

            if (maxValue.compareTo(current) < 0) {
                maxItem = seq.get(i);
                maxValue = current;
            }
        }

        return maxItem;
    }

    public static int max(int... elements) {
        // Starting from Integer.MIN_VALUE means an empty argument list returns Integer.MIN_VALUE.
        int result = Integer.MIN_VALUE;

        for (int e : elements) {
            if (result < e) {
                result = e;
            }
        }

        return result;
    }

    public static <T, V> List<V> select(List<? extends V> seq, Predicate<T> predicate) {
        List<V> output = new ArrayList<>(seq.size());

        for (V _value : seq) {
            // The cast to T is unchecked; the predicate sees each item as T, and the original V
            // item is what gets kept.
            T value = (T) _value;

            if (predicate.test(value)) {
                output.add(_value);
            }
        }

        return output;
    }

    /**
     * Appends every item to output through an unchecked cast, so element types are not checked
     * here.
     */
    public static <T> List<T> cast(List<?> seq, List<T> output) {
        int count = seq.size();

        for (int i = 0; i < count; ++i) {
            output.add((T) seq.get(i));
        }

        return output;
    }

    public static <T> T findOne(List<T> seq, Predicate<T> predicate) {
        for (int i = 0, len = seq.size(); i < len; ++i) {
            T value = seq.get(i);

            if (predicate.test(value)) {
                return value;
            }
        }

        return null;
    }

    public static <T> boolean any(List<? extends T> seq, Predicate<T> predicate) {
        boolean result = false;

        // Unlike the array version, the loop stops at the first match.
        for (int i = 0, count = seq.size(); (i < count) && !result; ++i) {
            result = predicate.test(seq.get(i));
        }

        return result;
    }

    public static <T> boolean all(List<? extends T> seq, Predicate<T> predicate) {
        boolean result = true;

        for (int i = 0, count = seq.size(); (i < count) && result; ++i) {
            result &= predicate.test(seq.get(i));
        }

        // The loop stops at the first failing item, and an empty list yields false.
        return (seq.size() != 0) && result;
    }

    public static boolean isEmpty(List seq) {
        return seq == null || seq.isEmpty();
    }

    public static <T> void deleteIf(List<T> seq, Predicate<T> predicate) {
        Iterator<T> it = seq.iterator();

        // Removing through the iterator keeps the iteration valid; a list whose iterator lacks
        // remove throws UnsupportedOperationException.
        while (it.hasNext()) {
            T value = it.next();

            if (predicate.test(value)) {
                it.remove();
            }
        }
    }

    public static <T> T exactOneOrNull(List<T> seq) throws Exception {
        // More than one item throws a plain Exception, zero items give null, and exactly one gives
        // that item.
        if (seq.size() > 1) {
            throw new Exception();
        }
        return seq.size() == 0 ? null : seq.get(0);
    }
}
