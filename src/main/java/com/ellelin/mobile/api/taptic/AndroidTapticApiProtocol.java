/*
 * Static registry that maps integer handles to haptic implementations for callers that pass plain
 * ints. initialize stores a factory, link creates an instance from it and returns its slot index,
 * the per-effect methods dispatch by handle, and unlink clears a slot so a later link can reuse
 * it.
 */
package com.ellelin.mobile.api.taptic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AndroidTapticApiProtocol {
    public interface Supplier {
        TapticApiProtocol get();
    }

    /**
     * Null until initialize runs, so a link before that throws a NullPointerException.
     */
    private static Supplier implementationSupplier = null;
    /**
     * Freed slots hold null instead of being removed, so the handles of other entries keep their
     * indices.
     */
    private static List<TapticApiProtocol> implementations = Collections.synchronizedList(new ArrayList<TapticApiProtocol>());

    public static void initialize(Supplier implementationSupplier) {
        AndroidTapticApiProtocol.implementationSupplier = implementationSupplier;
    }

    /**
     * Checks the range first; a handle that was unlinked passes the check and returns null.
     */
    public static TapticApiProtocol getImplementation(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        return implementations.get(handle);
    }

    /**
     * Reuses the first freed slot: with [A, null, C], indexOf(null) gives 1 and the new instance
     * takes handle 1, otherwise it appends at index size. Holding the list's lock keeps the search
     * and the insert together.
     */
    public static int link() {
        int handle;
        synchronized (implementations) {
            handle = implementations.indexOf(null);
            if (handle < 0) {
                handle = implementations.size();
                implementations.add(implementationSupplier.get());
            } else {
                implementations.set(handle, implementationSupplier.get());
            }
        }

        return handle;
    }

    /**
     * These skip the range check, so an unlinked handle throws NullPointerException and an
     * out-of-range one throws IndexOutOfBoundsException.
     */
    public static void selection(int handle) {
        implementations.get(handle).selection();
    }

    public static void light(int handle) {
        implementations.get(handle).light();
    }

    public static void medium(int handle) {
        implementations.get(handle).medium();
    }

    public static void heavy(int handle) {
        implementations.get(handle).heavy();
    }

    public static void success(int handle) {
        implementations.get(handle).success();
    }

    public static void warning(int handle) {
        implementations.get(handle).warning();
    }

    public static void error(int handle) {
        implementations.get(handle).error();
    }

    public static void unlink(int handle) {
        if (handle < 0 || handle >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        implementations.set(handle, null);
    }
}
