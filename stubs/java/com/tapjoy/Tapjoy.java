// Stand-in for the Tapjoy offerwall SDK. It answers as the service answers a new user: connect
// succeeds for a non-empty SDK key (and fails for an empty one); placements are requested from a
// server that has content only for the names in CONTENT, which starts empty (no offers); only test
// code adds to it. Setting the user id succeeds once connected with a non-empty id. The segment,
// the advertising id opt-out and the privacy policy are kept and sent nowhere. Each call that takes
// a listener answers once, on the main thread.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class Tapjoy {
    /** The placements the server has offers for, for this user: none. */
    public static final Set<String> CONTENT = new CopyOnWriteArraySet<>();

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final TJPrivacyPolicy PRIVACY_POLICY = new TJPrivacyPolicy();
    static volatile boolean connected;

    private Tapjoy() {
    }

    public static void connect(Context context, String sdkKey, Hashtable<String, ?> connectFlags, TJConnectListener listener) {
        MAIN.post(() -> {
            connected = sdkKey != null && !sdkKey.isEmpty();
            if (connected) listener.onConnectSuccess(); else listener.onConnectFailure();
        });
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static void setUserID(String userId, TJSetUserIDListener listener) {
        MAIN.post(() -> {
            if (!connected) listener.onSetUserIDFailure("Tapjoy is not connected");
            else if (userId == null || userId.isEmpty()) listener.onSetUserIDFailure("Empty user id");
            else listener.onSetUserIDSuccess();
        });
    }

    public static void setUserSegment(TJSegment segment) {
    }

    public static void optOutAdvertisingID(Context context, boolean optOut) {
    }

    public static TJPrivacyPolicy getPrivacyPolicy() {
        return PRIVACY_POLICY;
    }
}
