/*
 * Wraps the AppsFlyerLib singleton for one activity: reads the dev key from manifest meta-data,
 * starts and stops tracking, logs events and the customer id, and relays deep-link results to one
 * OneLinkListener. A deep-link result is stored and delivered only once both it and a listener are
 * present; whichever arrives second triggers delivery, after which the stored result is cleared.
 * Most SDK calls are posted to the activity's UI thread, while deep-link handling runs through a
 * RenderingThreadRunner. init has to run before startTracking, since tracking starts only when a
 * dev key was found.
 */
package com.ellelin.mobile.api.statistics.appsflyer;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class AndroidAppsFlyerSdk {
    /**
     * Name of the meta-data entry looked up in the application's manifest, not the key itself.
     */
    private static final String APPSFLYER_DEV_KEY = "APPSFLYER_DEV_KEY";

    private final BaseActivity activity;
    private OneLinkListener oneLinkListener = null;
    private String devKey;
    /**
     * Guards startTracking so the SDK start call is posted at most once per instance.
     */
    private boolean trackingStarted;
    /**
     * Static, so the first UID fetched successfully is cached for every instance of this class.
     */
    private static String appsflyerUID = null;
    private DeepLinkResult deepLinkResult = null;

    private final RenderingThreadRunner renderingThreadRunner = new RenderingThreadRunner();
    
    public AndroidAppsFlyerSdk(BaseActivity activity) {
        this.activity = activity;

        // Subscribed at construction so a result that arrives before any listener is kept in
        // deepLinkResult for later delivery.
        AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {
            @Override
            public void onDeepLinking(final DeepLinkResult deepLinkResult) {
                renderingThreadRunner.run(new Runnable() {
                    @Override
                    public void run() {
                        AndroidLog.forClass(AndroidAppsFlyerSdk.class).info("onDeepLinking: " + deepLinkResult.getStatus());

                        // Only the newest result is kept; an earlier undelivered one is replaced.
                        AndroidAppsFlyerSdk.this.deepLinkResult = deepLinkResult;
                        AndroidAppsFlyerSdk.this.handleDeepLinkResult();
                    }
                });
            }
        });
    }

    /**
     * Null strings become empty strings so every listener argument is non-null.
     */
    private String emptyStringIfNull(String val) {
        return val == null ? "" : val;
    }

    private boolean falseIfNull(Boolean val) {
        return val == null ? false : val;
    }

    /**
     * Clamps the number into the enum's index range and returns that constant, e.g. -2 maps to
     * index 0 and values.length + 3 maps to values.length - 1.
     */
    private AFLogger.LogLevel convertIntToAFLogLevel(int logLevel) {
        AFLogger.LogLevel[] values = AFLogger.LogLevel.values();

        if (logLevel < 0) {
            logLevel = 0;
        }

        if (logLevel >= values.length) {
            logLevel = values.length - 1;
        }

        return values[logLevel];
    }

    /**
     * Copies each click-event key into a string map, replacing null values with empty strings,
     * then reports the whole link to the listener; only called while oneLinkListener is non-null.
     */
    private void handleDeepLink(DeepLink deepLink) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> it = deepLink.getClickEvent().keys();

        while(it.hasNext()){
            String key = it.next();
            map.put(key, emptyStringIfNull(deepLink.getStringValue(key)));
        }

        // isDeferred is a Boolean here; a null is reported as false.
        oneLinkListener.onFetchOneLink(
                map,
                emptyStringIfNull(deepLink.getDeepLinkValue()),
                emptyStringIfNull(deepLink.getMatchType()),
                emptyStringIfNull(deepLink.getMediaSource()),
                emptyStringIfNull(deepLink.getCampaign()),
                emptyStringIfNull(deepLink.getCampaignId()),
                emptyStringIfNull(deepLink.getAfSub1()),
                emptyStringIfNull(deepLink.getAfSub2()),
                emptyStringIfNull(deepLink.getAfSub3()),
                emptyStringIfNull(deepLink.getAfSub4()),
                emptyStringIfNull(deepLink.getAfSub5()),
                falseIfNull(deepLink.isDeferred()));
    }

    private void handleDeepLinkResult() {
        //Check that listener and deep link result are set
        //Notify of the result and reset saved deep link result
        if (oneLinkListener != null && deepLinkResult != null) {
            // Reached from both the SDK callback and addOneLinkListener, so delivery happens on
            // whichever of the two comes last.
            DeepLinkResult.Status status = deepLinkResult.getStatus();

            if (status == DeepLinkResult.Status.NOT_FOUND) {
                oneLinkListener.onOneLinkNotFound();
            } else if (status == DeepLinkResult.Status.ERROR) {
                oneLinkListener.onOneLinkError();
            } else {
                handleDeepLink(deepLinkResult.getDeepLink());
            }
            // Clearing stops the same result being delivered again when a listener is added later.
            deepLinkResult = null;
        }
    }

    void addOneLinkListener(OneLinkListener listener) {
        // Replaces any previous listener, then delivers a result that arrived while none was set.
        oneLinkListener = listener;

        handleDeepLinkResult();
    }

    /**
     * Reads the dev key and initializes the SDK on the calling thread, then posts the two
     * collection settings to the UI thread.
     */
    void appsFlyerInit(final boolean trackImei, final boolean trackAndroidID) {
        init();

        AndroidLog.forClass(AndroidAppsFlyerSdk.class).info("trackImei: " + trackImei + " trackAndroidID: " + trackAndroidID);
        // Only whether the dev key is set is logged, never its value.
        AndroidLog.forClass(AndroidAppsFlyerSdk.class).info("devKey: " + (devKey != null ? "<set>" : "null") + " activity: " + activity);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setCollectIMEI(trackImei);
                setCollectAndroidID(trackAndroidID);
            }
        });

    }

    public String getAppsFlyerUID() {
        try {
            // Asks the SDK only while nothing is cached; if the call throws, the error is logged,
            // null is returned, and the next call tries again.
            if( appsflyerUID == null ) {
                appsflyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
            }
        } catch( Exception e ) {
            AndroidLog.forClass(AndroidAppsFlyerSdk.class).error("getAppsFlyerUID error: " + e);
        }
        return appsflyerUID;
    }

    void init() {
        try {
            // A missing package or missing meta-data leaves devKey null, which makes a later
            // startTracking log an error instead of starting.
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            String key = ai.metaData != null ? ai.metaData.getString(APPSFLYER_DEV_KEY) : null;
            if (key != null) {
                devKey = key;
                AppsFlyerLib.getInstance().init(devKey, null, activity);
            } else {
                AndroidLog.forClass(AndroidAppsFlyerSdk.class).error("Dev key not found in the manifest meta-data");
            }
        } catch (PackageManager.NameNotFoundException e) {
            AndroidLog.forClass(AndroidAppsFlyerSdk.class).error(e.getMessage());
        }
    }

    void removeOneLinkListener() {
        // After this, a new deep-link result is stored until another listener is added.
        oneLinkListener = null;
    }

    public void setCollectAndroidID(boolean isCollect) {
        AppsFlyerLib.getInstance().setCollectAndroidID(isCollect);
    }

    public void setCollectIMEI(boolean isCollect) {
        AppsFlyerLib.getInstance().setCollectIMEI(isCollect);
    }

    public void setCustomerId(final String customerId) {
        // Posted to the UI thread; sets the customer user id and also logs a customer_id event
        // carrying it under af_customer_user_id.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> eventValues = new HashMap<>();
                eventValues.put("af_customer_user_id", customerId);
                AppsFlyerLib.getInstance().setCustomerUserId(customerId);
                AppsFlyerLib.getInstance().logEvent(activity, "customer_id", eventValues);
            }
        });
    }

    public void setLogLevel(int logLevel) {
        AppsFlyerLib.getInstance().setLogLevel(convertIntToAFLogLevel(logLevel));
    }

    void setSharingFilterForAllPartners() {
        AppsFlyerLib.getInstance().setSharingFilterForAllPartners();
    }

    public void startTracking() {
        // Only the first call with a dev key set posts the start; later calls and calls without a
        // key just log.
        if (devKey != null) {
            if (!trackingStarted) {
                // Set before posting, so a second call arriving before the UI thread runs is still
                // rejected.
                trackingStarted = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppsFlyerLib.getInstance().start(activity);
                    }
                });
            } else {
                AndroidLog.forClass(AndroidAppsFlyerSdk.class).error("Multiple calls to AppsFlyerSDK#startTracking");
            }
        } else {
            AndroidLog.forClass(AndroidAppsFlyerSdk.class).error("Trying to start AppsFlyer tracking without devKey. Maybe you forgot to call AppsFlyerSDK#init first?");
        }
    }

    public void stopTracking(boolean isStopTracking) {
        // Runs on the calling thread, unlike start, and logs the SDK's resulting stopped state.
        AppsFlyerLib.getInstance().stop(isStopTracking, this.activity);
        AndroidLog.forClass(AndroidAppsFlyerSdk.class).error("AppsFlyer tracking stopped: " + AppsFlyerLib.getInstance().isStopped());
    }

    public void trackEvent(final String event, final Map eventValues, final Double value) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String verifiedEvent = event;
                Map<String, Object> map = new HashMap<>();

                // A positive value turns the event into af_purchase with revenue, item id and
                // currency read from the eventValues keys "iap id" and "currency"; otherwise the
                // original name is logged with an empty map. E.g. 0.99 with {iap id=gems,
                // currency=USD} logs af_purchase with af_revenue 0.99.
                if (value > 0) {
                    verifiedEvent = "af_purchase";
                    map.put("af_revenue", value);
                    map.put("af_content_type", "InApp");
                    map.put("af_content_id", eventValues.get("iap id"));
                    map.put("af_currency", eventValues.get("currency"));
                }

                AppsFlyerLib.getInstance().logEvent(activity, verifiedEvent, map);
            }
        });
    }
}
