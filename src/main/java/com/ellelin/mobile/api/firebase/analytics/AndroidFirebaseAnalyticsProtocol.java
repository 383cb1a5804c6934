/*
 * Static bridge that exposes FirebaseAnalyticsProtocol instances through integer handles. link()
 * creates an instance from the registered supplier and returns its index, reusing the first slot
 * freed by unlink(). The other methods look up the instance by handle and forward the call;
 * logEvent first turns a byte array into a string map through ObjectMapper. initialize must be
 * called before link, because link calls the supplier directly.
 */
package com.ellelin.mobile.api.firebase.analytics;

import com.ellelin.mobile.bridge.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * @hide
 */
public final class AndroidFirebaseAnalyticsProtocol extends ObjectMapper {

    private static Supplier implementationSupplier;
    /**
     * The list index is the handle, and null marks a slot freed by unlink. Example: with handles
     * 0, 1 and 2 linked, unlink(1) nulls slot 1, and the next link returns 1 again.
     */
    private static List<FirebaseAnalyticsProtocol> implementations = Collections.synchronizedList(
            new ArrayList<FirebaseAnalyticsProtocol>());

    public static FirebaseAnalyticsProtocol getImplementation(int implId) {
        // Valid handles run from 0 to size minus 1; freed slots pass this check and return null.
        if (implId < 0 || implId >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + implId);
        }

        return implementations.get(implId);
    }

    /**
     * Unlike getImplementation, these forwarders skip the bounds check. A handle out of range
     * raises the list's IndexOutOfBoundsException, and an unlinked handle raises a
     * NullPointerException.
     */
    public static void init(int implId) {
        implementations.get(implId).init();
    }

    public static void initialize(Supplier supplier) {
        implementationSupplier = supplier;
    }

    /**
     * Synchronized on the class so that two concurrent links cannot claim the same empty slot. The
     * synchronized list guards only single operations, not this find-then-set sequence.
     */
    public static synchronized int link() {

        int emptyId = implementations.indexOf(null);

        if (emptyId < 0) {
            emptyId = implementations.size();
            implementations.add(implementationSupplier.get());
        } else {
            implementations.set(emptyId, implementationSupplier.get());
        }

        return emptyId;
    }

    public static void logEvent(int implId, String eventName, byte[] param) {
        Map<String, String> params = ObjectMapper.convert_ByteArray_To_StringToStringMap(param);
        implementations.get(implId).logEvent(eventName, params);
    }

    public static void logPredictionEvent(int implId, String key, String eventName) {
        implementations.get(implId).logPredictionEvent(key, eventName);
    }

    public static void resetAnalyticsData(int implId) {
        implementations.get(implId).resetAnalyticsData();
    }

    public static void setAnalyticsCollectionEnabled(int implId, boolean enabled) {
        implementations.get(implId).setAnalyticsCollectionEnabled(enabled);
    }

    public static void setConsent(int implId, boolean adStorage, boolean analyticsStorage) {
        implementations.get(implId).setConsent(adStorage, analyticsStorage);
    }

    public static void setUserId(int implId, String userId) {
        implementations.get(implId).setUserId(userId);
    }

    public static void unlink(int implId) {
        if (implId < 0 || implId >= implementations.size()) {
            throw new RuntimeException("Invalid handle: " + implId);
        }

        // The slot is nulled rather than removed, so the other handles keep their indices.
        implementations.set(implId, null);

    }

    public interface Supplier {
        FirebaseAnalyticsProtocol get();
    }

}
