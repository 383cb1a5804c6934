/*
 * Maps integer handles from native code to logging implementations held in a shared list.
 * initialize stores a supplier, link fills a slot from it and returns the index, unlink nulls the
 * slot, and debug, info, warn and error forward to the implementation at a handle. initialize must
 * run before link.
 */
package com.ellelin.mobile.api.logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AndroidLoggingApiProtocol {

    private static Supplier implementationSupplier;
    private static List<LoggingApiProtocol> implementations = Collections.synchronizedList(new ArrayList<>());

    /**
     * No range or null check here: the handle must be linked and not yet unlinked.
     */
    public static void debug(int handle, String tag, String msg) {
        AndroidLoggingApiProtocol.implementations.get(handle).debug(tag, msg);
    }

    public static void error(int handle, String tag, String msg) {
        AndroidLoggingApiProtocol.implementations.get(handle).error(tag, msg);
    }

    public static LoggingApiProtocol getImplementation(int handle) {
        if (handle < 0 || handle >= AndroidLoggingApiProtocol.implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        return AndroidLoggingApiProtocol.implementations.get(handle);
    }

    public static void info(int handle, String tag, String msg) {
        AndroidLoggingApiProtocol.implementations.get(handle).info(tag, msg);
    }

    public static void initialize(Supplier supplier) {
        AndroidLoggingApiProtocol.implementationSupplier = supplier;
    }

    /**
     * Locking the list itself keeps indexOf together with the add or set among concurrent links;
     * with [A, null] the new logger goes to slot 1 and 1 is returned.
     */
    public static int link() {
        synchronized (AndroidLoggingApiProtocol.implementations) {
            int handle = AndroidLoggingApiProtocol.implementations.indexOf(null);
            if (handle < 0) {
                handle = AndroidLoggingApiProtocol.implementations.size();
                AndroidLoggingApiProtocol.implementations.add(AndroidLoggingApiProtocol.implementationSupplier.get());
            } else {
                AndroidLoggingApiProtocol.implementations.set(handle, AndroidLoggingApiProtocol.implementationSupplier.get());
            }
            return handle;
        }
    }

    /**
     * Leaves a null in place so the other handles keep their indices and the next link can reuse
     * this one.
     */
    public static void unlink(int handle) {
        if (handle < 0 || handle >= AndroidLoggingApiProtocol.implementations.size()) {
            throw new RuntimeException("Invalid handle: " + handle);
        }
        AndroidLoggingApiProtocol.implementations.set(handle, null);
    }

    public static void warn(int handle, String tag, String msg) {
        AndroidLoggingApiProtocol.implementations.get(handle).warn(tag, msg);
    }

    public static interface Supplier {

        LoggingApiProtocol get();

    }

}
