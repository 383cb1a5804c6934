package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib. It talks to no server: events, the customer id,
 * consent and the uninstall token are accepted and dropped; at log level DEBUG or VERBOSE each
 * event and uninstall token is first logged to logcat under the tag "AppsFlyer", as
 * "logEvent name {key=value, ...}" and "updateServerUninstallToken token". Started with a dev key
 * (and not stopped), it answers as for an install that no campaign brought: the conversion
 * listener gets organic data once per launch (one Application instance; "is_first_launch" true
 * only the first time on this device), and the deep link listener gets NOT_FOUND, unless test code
 * has filled the deep link of this launch (pendingDeepLink), which it then gets once as FOUND.
 * When test code has filled serverError (as when AppsFlyer's servers cannot be reached), the
 * conversion data fails with it and the deep link lookup answers ERROR. Both answer on the main
 * thread. The AppsFlyer UID is made once and kept in this app's preferences.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final String PREFERENCES = "appsflyer-data";
    private static final String VERSION = "6.13.0-stand-in";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** Stand-in state, filled only by test code: the OneLink deep link this launch came from. */
    public static DeepLink pendingDeepLink;
    /** Stand-in state, filled only by test code: the error AppsFlyer's servers answer with. */
    public static String serverError;

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private DeepLinkListener deepLinkListener;
    private String appInviteOneLinkId;
    private Context launch;
    private boolean launched;
    private volatile boolean stopped;
    private volatile AFLogger.LogLevel logLevel = AFLogger.LogLevel.NONE;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        return this;
    }

    public synchronized void start(Context context) {
        if (devKey == null) {
            Log.e(TAG, "start() without a dev key: call init first");
            return;
        }
        newLaunch(context);
        if (stopped || launched) {
            return;
        }
        launched = true;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        final boolean firstLaunch = !preferences.getBoolean("launched", false);
        preferences.edit().putBoolean("launched", true).apply();
        final AppsFlyerConversionListener conversion = conversionListener;
        final DeepLinkListener deepLink = deepLinkListener;
        final DeepLink link = pendingDeepLink;
        final String error = serverError;
        pendingDeepLink = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (conversion != null && error != null) {
                conversion.onConversionDataFail(error);
            } else if (conversion != null) {
                Map<String, Object> data = new HashMap<>();
                data.put("af_status", "Organic");
                data.put("is_first_launch", firstLaunch);
                conversion.onConversionDataSuccess(data);
            }
            if (deepLink != null) {
                DeepLinkResult.Status status = error != null ? DeepLinkResult.Status.ERROR
                        : link != null ? DeepLinkResult.Status.FOUND : DeepLinkResult.Status.NOT_FOUND;
                deepLink.onDeepLinking(new DeepLinkResult(status == DeepLinkResult.Status.FOUND ? link : null, status));
            }
        });
    }

    public synchronized void stop(boolean shouldStop, Context context) {
        newLaunch(context);
        stopped = shouldStop;
    }

    /**
     * A new Application instance is a new launch: nothing started or stopped in it yet.
     */
    private void newLaunch(Context context) {
        if (context.getApplicationContext() != launch) {
            launch = context.getApplicationContext();
            launched = false;
            stopped = false;
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    public synchronized void subscribeForDeepLink(DeepLinkListener deepLinkListener) {
        this.deepLinkListener = deepLinkListener;
    }

    public void setAppInviteOneLink(String oneLinkId) {
        this.appInviteOneLinkId = oneLinkId;
    }

    /**
     * The stand-in's own accessor, for its ShareInviteHelper.
     */
    public String getAppInviteOneLinkId() {
        return appInviteOneLinkId;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        debug("logEvent " + eventName + " " + new TreeMap<>(eventValues));
    }

    public void setCustomerUserId(String id) {
    }

    public void setConsentData(AppsFlyerConsent consent) {
    }

    public void enableTCFDataCollection(boolean shouldCollect) {
    }

    public void setSharingFilterForAllPartners() {
    }

    public void setCollectAndroidID(boolean isCollect) {
    }

    public void setCollectIMEI(boolean isCollect) {
    }

    public void setDebugLog(boolean shouldEnable) {
        logLevel = shouldEnable ? AFLogger.LogLevel.DEBUG : AFLogger.LogLevel.NONE;
    }

    public void setLogLevel(AFLogger.LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void updateServerUninstallToken(Context context, String token) {
        debug("updateServerUninstallToken " + token);
    }

    private void debug(String message) {
        if (logLevel.ordinal() >= AFLogger.LogLevel.DEBUG.ordinal()) {
            Log.d(TAG, message);
        }
    }

    public String getSdkVersion() {
        return VERSION;
    }

    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String uid = preferences.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + (new Random().nextLong() & Long.MAX_VALUE);
            preferences.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
