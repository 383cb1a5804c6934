/*
 * Adapts the game's offerwall calls to the Tapjoy SDK. init sets the privacy flags, connects with
 * the SDK key and reports the outcome to the init listener. Each offerwall name maps to one Tapjoy
 * placement, created on its first request and kept in a concurrent map. The Placement object is
 * also the SDK's listener, so Tapjoy's request and dismiss callbacks reach the caller's listener
 * stored in it. A name must be requested before it can be shown, because showOfferwall shows a
 * placement only once its content is ready.
 */
package com.ellelin.mobile.api.advertising;

import android.content.Context;

import com.ellelin.mobile.api.advertising.offerwall.OfferwallConfig;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallInitListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallRequestListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallShowListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallUserIdListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallUserSegment;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSegment;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.TJStatus;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyConnectFlag;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends offerwall calls to the Tapjoy SDK. Each offerwall name is a Tapjoy placement; a request
 * succeeds once Tapjoy has answered, and the offerwall is ready when its content is.
 */
public final class TapjoyOfferwallApi implements OfferwallProtocol {

    private final Context applicationContext;
    /**
     * Entries are never removed, so each later request for a name reuses its placement and SDK
     * object.
     */
    private final Map<String, Placement> placements = new ConcurrentHashMap<>();

    public TapjoyOfferwallApi(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * TJStatus also has an unknown state, but this helper never yields it.
     */
    private static TJStatus status(boolean value) {
        return value ? TJStatus.TRUE : TJStatus.FALSE;
    }

    @Override
    public void init(OfferwallConfig config, final OfferwallInitListener listener) {
        Tapjoy.optOutAdvertisingID(applicationContext, config.isChildDirected());
        // The flag is TRUE when the user is a child or the age is unknown; only a user known to be
        // of age gets FALSE.
        Tapjoy.getPrivacyPolicy().setBelowConsentAge(status(config.isChildDirected() || config.isChildOrAgeUnknown()));
        Hashtable<String, Object> connectFlags = new Hashtable<>();
        // Without a user id the flag table stays empty, and setUserId can supply an id later.
        if (config.getUserId() != null) {
            connectFlags.put(TapjoyConnectFlag.USER_ID, config.getUserId());
        }
        Tapjoy.connect(applicationContext, config.getSdkKey(), connectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onConnectWarning(int code, String message) {
                listener.onWarning(message);
            }

            @Override
            public void onConnectFailure() {
                listener.onFailure();
            }
        });
    }

    @Override
    public boolean isOfferwallReady(String name) {
        Placement placement = placements.get(name);
        // An unknown name and a placement whose content is still loading both read as not ready.
        return placement != null && placement.tjPlacement.isContentReady();
    }

    @Override
    public void requestOfferwall(String name, OfferwallRequestListener offerwallRequestListener) {
        // computeIfAbsent creates at most one placement per name even when requests come in at the
        // same time. A repeated request replaces the stored listener, so only the latest caller
        // hears the outcome.
        Placement placement = placements.computeIfAbsent(name, Placement::new);
        placement.requestListener = offerwallRequestListener;
        placement.tjPlacement.requestContent();
    }

    @Override
    public void showOfferwall(String name, OfferwallShowListener offerwallShowListener) {
        if (isOfferwallReady(name)) {
            Placement placement = placements.get(name);
            placement.showListener = offerwallShowListener;
            placement.tjPlacement.showContent();
        } else {
            // Nothing is stored in this case, so a later dismiss cannot reach this listener.
            offerwallShowListener.onOfferwallNotReady(name);
        }
    }

    @Override
    public void setUserId(String userId, final OfferwallUserIdListener offerwallUserIdListener) {
        Tapjoy.setUserID(userId, new TJSetUserIDListener() {
            @Override
            public void onSetUserIDSuccess() {
                offerwallUserIdListener.onSetUserIdSuccess();
            }

            @Override
            public void onSetUserIDFailure(String error) {
                offerwallUserIdListener.onSetUserIdFailure(error);
            }
        });
    }

    @Override
    public void setUserConsent(boolean haveConsent) {
        Tapjoy.getPrivacyPolicy().setUserConsent(status(haveConsent));
    }

    @Override
    public void setUserSegment(OfferwallUserSegment segment) {
        // The segment is matched by constant name, so every OfferwallUserSegment constant needs a
        // TJSegment of the same name, or valueOf throws; null goes out as UNKNOWN.
        Tapjoy.setUserSegment(segment == null ? TJSegment.UNKNOWN : TJSegment.valueOf(segment.name()));
    }

    /**
     * Compliance means the user has not opted out of the sale of personal data, as for IronSource.
     */
    @Override
    public void setCcpaCompliance(boolean ccpaCompliance) {
        Tapjoy.getPrivacyPolicy().setUSPrivacy(ccpaCompliance ? "1YNN" : "1YYN");
    }

    @Override
    public void setGdprApplies(boolean gdpr) {
        Tapjoy.getPrivacyPolicy().setSubjectToGDPR(status(gdpr));
    }

    /**
     * One Tapjoy placement with the listeners of its latest request and show; each is answered
     * once.
     */
    private static final class Placement implements TJPlacementListener {
        private final TJPlacement tjPlacement;
        /**
         * These fields are volatile so that a listener set by one thread is seen by an SDK
         * callback on another.
         */
        private volatile OfferwallRequestListener requestListener;
        private volatile OfferwallShowListener showListener;

        Placement(String name) {
            tjPlacement = Tapjoy.getPlacement(name, this);
        }

        @Override
        public void onRequestSuccess(TJPlacement placement) {
            // The listener is read and cleared before it is called, so a repeated callback finds
            // null and the listener is answered at most once.
            OfferwallRequestListener listener = requestListener;
            requestListener = null;
            if (listener != null) {
                listener.onSuccess(placement.getName());
            }
        }

        @Override
        public void onRequestFailure(TJPlacement placement, TJError error) {
            OfferwallRequestListener listener = requestListener;
            requestListener = null;
            if (listener != null) {
                listener.onFailure(error.message, error.code, placement.getName());
            }
        }

        /**
         * Readiness is polled through isContentReady, so neither this callback nor onContentShow
         * needs to act.
         */
        @Override
        public void onContentReady(TJPlacement placement) {
        }

        @Override
        public void onContentShow(TJPlacement placement) {
        }

        @Override
        public void onContentDismiss(TJPlacement placement) {
            OfferwallShowListener listener = showListener;
            showListener = null;
            if (listener != null) {
                listener.onOfferwallClosed(placement.getName());
            }
        }
    }
}
