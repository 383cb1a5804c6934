/*
 * Keeps a static table of time-zone info objects addressed by integer handles, using the same slot
 * scheme as the formatter registry. initialize installs the factory that link invokes. link
 * returns an index for use with getDefaultTimeZoneId or getImplementation, and unlink nulls the
 * slot for reuse.
 */
package com.ellelin.mobile.utils.time;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AndroidTimeZoneInfoProtocol {
    public interface Supplier {
        TimeZoneInfoProtocol get();
    }

    private static Supplier implementationSupplier;

    /**
     * Entries are nulled instead of removed so that outstanding handles keep pointing at the same
     * positions.
     */
    private static List<TimeZoneInfoProtocol> implementations
            = Collections.synchronizedList(new ArrayList<>());

    public static void initialize(Supplier supplier) {
        implementationSupplier = supplier;
    }

    // Reuses the first slot freed by unlink, otherwise appends a new one.
    public static synchronized int link() {
        // With entries [A, B] and no nulls, idx is -1, so the new object is appended and 2 is
        // returned.
        int idx = implementations.indexOf(null);
        if (idx < 0) {
            idx = implementations.size();
            implementations.add(implementationSupplier.get());
        } else {
            implementations.set(idx, implementationSupplier.get());
        }

        return idx;
    }

    public static void unlink(int reference) {
        if (reference >= 0 && reference < implementations.size()) {
            implementations.set(reference, null);
        } else {
            throw new RuntimeException("Invalid handle: " + reference);
        }
    }

    public static TimeZoneInfoProtocol getImplementation(int reference) {
        if (reference >= 0 && reference < implementations.size()) {
            // Returns null for a slot that unlink has freed.
            return implementations.get(reference);
        } else {
            throw new RuntimeException("Invalid handle: " + reference);
        }
    }

    public static String getDefaultTimeZoneId(int reference) {
        return implementations.get(reference).getDefaultTimeZoneId();
    }
}
