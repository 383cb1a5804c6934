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

/**
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib. It talks to no server: events, the customer id,
 * consent and the uninstall token are accepted and dropped. Started with a dev key (and not
 * stopped), it answers as for an install that no campaign brought: the conversion listener gets
 * organic data once per launch ("is_first_launch" true only the first time on this device), and
 * the deep link listener gets NOT_FOUND, unless test code has filled the deep link of this launch
 * (the static state below, which starts empty), which it then gets once as FOUND. Both answer on
 * the main thread. The AppsFlyer UID is made once and kept in this app's preferences.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final String PREFERENCES = "appsflyer-data";
    private static final String VERSION = "6.13.0-stand-in";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** Stand-in state, filled only by test code: the OneLink deep link this launch came from. */
    public static DeepLink pendingDeepLink;

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private DeepLinkListener deepLinkListener;
    private String appInviteOneLinkId;
    private boolean launched;
    private volatile boolean stopped;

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
        pendingDeepLink = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (conversion != null) {
                Map<String, Object> data = new HashMap<>();
                data.put("af_status", "Organic");
                data.put("is_first_launch", firstLaunch);
                conversion.onConversionDataSuccess(data);
            }
            if (deepLink != null) {
                deepLink.onDeepLinking(new DeepLinkResult(link, link != null ? DeepLinkResult.Status.FOUND : DeepLinkResult.Status.NOT_FOUND));
            }
        });
    }

    public void stop(boolean shouldStop, Context context) {
        stopped = shouldStop;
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
    }

    public void setLogLevel(AFLogger.LogLevel logLevel) {
    }

    public void updateServerUninstallToken(Context context, String token) {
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
