/*
 * Keeps a static table of date formatters addressed by integer handles. initialize must install
 * the factory before link runs, because link calls it to build each entry. link returns the slot
 * index, later calls pass that index to format or getImplementation, and unlink empties the slot
 * so a later link can reuse it.
 */
package com.ellelin.mobile.utils.time;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AndroidSimpleDateFormatProtocol {
    public interface Supplier {
        SimpleDateFormatProtocol get(String pattern, String languageCode, String countryCode,
                String variant);
    }

    private static Supplier implementationSupplier;

    /**
     * Handles are list indices, so freed slots are set to null rather than removed; removing would
     * shift every later entry and break handles already given out.
     */
    private static List<SimpleDateFormatProtocol> implementations
            = Collections.synchronizedList(new ArrayList<>());

    public static void initialize(Supplier supplier) {
        implementationSupplier = supplier;
    }

    // Reuses the first slot freed by unlink, otherwise appends a new one.
    public static synchronized int link(String pattern, String languageCode, String countryCode, String variant) {
        // indexOf(null) finds the lowest freed slot; with entries [A, null, C], the new formatter
        // goes to index 1 and 1 is returned.
        int idx = implementations.indexOf(null);
        if (idx < 0) {
            idx = implementations.size();
            implementations.add(implementationSupplier.get(pattern, languageCode, countryCode,
                        variant));
        } else {
            implementations.set(idx, implementationSupplier.get(pattern, languageCode, countryCode,
                        variant));
        }

        return idx;
    }

    public static void unlink(int reference) {
        // Any index inside the list is accepted, including a slot already unlinked, which just
        // receives null again.
        if (reference >= 0 && reference < implementations.size()) {
            implementations.set(reference, null);
        } else {
            throw new RuntimeException("Invalid handle: " + reference);
        }
    }

    public static SimpleDateFormatProtocol getImplementation(int reference) {
        if (reference >= 0 && reference < implementations.size()) {
            // A slot freed by unlink yields null here rather than an exception.
            return implementations.get(reference);
        } else {
            throw new RuntimeException("Invalid handle: " + reference);
        }
    }

    public static String format(int reference, long date) {
        return implementations.get(reference).format(date);
    }
}
