package com.ellelin.mobile.api.logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * link returns an index into the list, and unlink nulls that slot so a later link can reuse it.
 */
public final class AndroidLoggingApiProtocol {

    private static Supplier implementationSupplier;
    private static List<LoggingApiProtocol> implementations = Collections.synchronizedList(new ArrayList<>());

    public static void debug(int __instance, String tag, String msg) {
        // No range check is done here. An out-of-range handle throws IndexOutOfBoundsException,
        // and an unlinked one throws NullPointerException.
        AndroidLoggingApiProtocol.implementations.get(__instance).debug(tag, msg);
    }

    public static void error(int __instance, String tag, String msg) {
        AndroidLoggingApiProtocol.implementations.get(__instance).error(tag, msg);
    }

    public static LoggingApiProtocol getImplementation(int __instance) {
        if (__instance < 0 || __instance >= AndroidLoggingApiProtocol.implementations.size()) {
            throw new RuntimeException("Invalid handle: " + __instance);
        }
        return AndroidLoggingApiProtocol.implementations.get(__instance);
    }

    public static void info(int __instance, String tag, String msg) {
        AndroidLoggingApiProtocol.implementations.get(__instance).info(tag, msg);
    }

    /**
     * Must run before link(), which otherwise throws NullPointerException on the supplier.
     */
    public static void initialize(Supplier supplier) {
        AndroidLoggingApiProtocol.implementationSupplier = supplier;
    }

    /**
     * The supplier is called once per link. With the suppliers from AndroidLoggingApi.initialize,
     * each handle gets its own object.
     */
    public static int link() {
        synchronized (AndroidLoggingApiProtocol.implementations) {
            int __instance = AndroidLoggingApiProtocol.implementations.indexOf(null);
            if (__instance < 0) {
                __instance = AndroidLoggingApiProtocol.implementations.size();
                AndroidLoggingApiProtocol.implementations.add(AndroidLoggingApiProtocol.implementationSupplier.get());
            } else {
                AndroidLoggingApiProtocol.implementations.set(__instance, AndroidLoggingApiProtocol.implementationSupplier.get());
            }
            return __instance;
        }
    }

    public static void unlink(int __instance) {
        if (__instance < 0 || __instance >= AndroidLoggingApiProtocol.implementations.size()) {
            throw new RuntimeException("Invalid handle: " + __instance);
        }
        AndroidLoggingApiProtocol.implementations.set(__instance, null);
    }

    public static void warn(int __instance, String tag, String msg) {
        AndroidLoggingApiProtocol.implementations.get(__instance).warn(tag, msg);
    }

    public static interface Supplier {

        LoggingApiProtocol get();

    }

}
