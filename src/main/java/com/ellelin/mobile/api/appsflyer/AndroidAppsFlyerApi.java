/*
 * Implements AppsFlyerProtocol on top of the AppsFlyer SDK singleton, bound to one activity.
 * appsFlyerInit reads the dev key from manifest meta-data and initializes the SDK, and
 * startTracking refuses to run until that key exists. Deep links from the SDK are kept as a
 * pending result and delivered once a OneLinkListener is present, whichever of the two arrives
 * last. Conversion data is turned into string maps before it is forwarded. The collection flags
 * and the cached UID are static, so they carry over between instances.
 */
package com.ellelin.mobile.api.appsflyer;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkResult;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("unused")
class AndroidAppsFlyerApi implements AppsFlyerProtocol {

    /**
     * Meta-data key looked up in the application's manifest by init.
     */
    private static final String APPSFLYER_DEV_KEY = "APPSFLYER_DEV_KEY";

    /**
     * Both flags start true. Every setCollect* call updates them, and appsFlyerInit reapplies them
     * to the SDK.
     */
    private static boolean trackAndroidID = true;
    private static boolean trackIMEI = true;
    /**
     * Cached after the first successful lookup and shared by all instances.
     */
    private static String appsflyerUID;

    /**
     * Set by the first startTracking call and never cleared here, stopTracking included, so any
     * later startTracking on this instance only logs.
     */
    private boolean trackingStarted;
    /**
     * Stays null until init finds the key; startTracking checks it.
     */
    private String devKey;

    private final BaseActivity activity;

    private OneLinkListener oneLinkListener = null;

    private ConversionDataListener conversionDataListener = null;

    /**
     * Deep-link callbacks are moved onto the rendering thread through this runner before they
     * touch deepLinkResult and the listener.
     */
    private final RenderingThreadRunner renderingThreadRunner = new RenderingThreadRunner();

    /**
     * Holds a deep link that arrived before any listener existed; handleDeepLinkResult clears it
     * after delivery, so each result is delivered once.
     */
    private DeepLinkResult deepLinkResult = null;

    private final AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
        @Override
        public void onConversionDataSuccess(final Map<String, Object> conversionData) {
            // Example: {"campaign": "x", "is_first_launch": true, "media": null} becomes
            // {"campaign": "x", "is_first_launch": "true", "media": ""}. The raw data is logged
            // even when no listener is set.
            final Map<String, String> normalizedConversionData = new HashMap<>();
            AndroidLog.forClass(AndroidAppsFlyerApi.class).debug(dumpMapAsString(conversionData));
            if (null != conversionDataListener) {
                for (final String key : conversionData.keySet()) {
                    final String v = conversionData.get(key) != null ? conversionData.get(key).toString() : "";
                    normalizedConversionData.put(key, v);
                }
                conversionDataListener.onConversionDataSuccess(normalizedConversionData);
            }
        }

        @Override
        public void onConversionDataFail(final String errorMessage) {
            if (null != conversionDataListener) {
                // The SDK's message is forwarded with the fixed CONVERSION_DATA_FAIL code.
                conversionDataListener.onConversionDataFail(AppsFlyerError.CONVERSION_DATA_FAIL, errorMessage);
            }
        }

        @Override
        public void onAppOpenAttribution(final Map<String, String> conversionData) {
            // Do nothing
        }

        @Override
        public void onAttributionFailure(final String errorMessage) {
            // Do nothing
        }

        private String dumpMapAsString(final Map<String, Object> conversionData) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Conversion Info: ");
            for (final String key : conversionData.keySet()) {
                sb.append("\n").append(key).append(" : ").append(conversionData.get(key));
            }
            return sb.toString();
        }
    };

    /**
     * The deep-link subscription is made at construction, before init, so a link that arrives
     * early is kept until a listener is added.
     */
    public AndroidAppsFlyerApi(final BaseActivity activity) {
        this.activity = activity;
        AppsFlyerLib.getInstance().setDebugLog(false);
        AppsFlyerLib.getInstance().subscribeForDeepLink(result -> renderingThreadRunner.run(() -> {
            AndroidLog.forClass(AndroidAppsFlyerApi.class).info("onDeepLinking: " + result.getStatus());
            this.deepLinkResult = result;
            handleDeepLinkResult();
        }));
    }

    /**
     * Clamps to the enum's ordinal range: -1 maps to the first level, and anything at or past the
     * level count maps to the last.
     */
    private AFLogger.LogLevel convertIntToAFLogLevel(final int logLevel) {
        final AFLogger.LogLevel[] levels = AFLogger.LogLevel.values();
        final int levelIndex;
        if (logLevel < 0) {
            levelIndex = 0;
        } else if (logLevel < levels.length) {
            levelIndex = logLevel;
        } else {
            levelIndex = levels.length - 1;
        }
        return levels[levelIndex];
    }

    private String emptyStringIfNull(final String string) {
        return string != null ? string : "";
    }

    private boolean falseIfNull(final Boolean b) {
        return b != null && b;
    }

    /**
     * Only called from handleDeepLinkResult, which has already checked that oneLinkListener is
     * non-null. Each click-event key is copied with a missing value turned into "", and every null
     * field becomes "" or false, so the listener never receives null.
     */
    private void handleDeepLink(final DeepLink deepLink) {
        final Map<String, String> deepLinkData = new HashMap<>();
        final Iterator<String> keys = deepLink.getClickEvent().keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            deepLinkData.put(key, emptyStringIfNull(deepLink.getStringValue(key)));
        }
        oneLinkListener.onFetchOneLink(
                deepLinkData,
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
                falseIfNull(deepLink.isDeferred())
        );
    }

    /**
     * Called both from the deep-link subscription and from addOneLinkListener, so the result is
     * delivered as soon as both exist. Any status other than NOT_FOUND or ERROR is treated as a
     * found link.
     */
    private void handleDeepLinkResult() {
        if (oneLinkListener != null && deepLinkResult != null) {
            final DeepLinkResult.Status status = deepLinkResult.getStatus();
            if (status == DeepLinkResult.Status.NOT_FOUND) {
                oneLinkListener.onOneLinkNotFound();
            } else if (status == DeepLinkResult.Status.ERROR) {
                oneLinkListener.onOneLinkError();
            } else {
                handleDeepLink(deepLinkResult.getDeepLink());
            }
            deepLinkResult = null;
        }
    }

    /**
     * A missing key or a failed package lookup is only logged and devKey keeps its earlier value.
     * TCF data collection is enabled only after the SDK has been initialized with a key.
     */
    private void init() {
        try {
            final ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            final Bundle configBundle = appInfo.metaData;

            final String newDevKey = null != configBundle ? configBundle.getString(APPSFLYER_DEV_KEY) : null;
            if (null != newDevKey) {
                devKey = newDevKey;
                AppsFlyerLib.getInstance().init(devKey, conversionListener, activity);
                AppsFlyerLib.getInstance().enableTCFDataCollection(true);
            } else {
                AndroidLog.forClass(AndroidAppsFlyerApi.class).error("Dev key not found in the manifest meta-data");
            }
        } catch (final PackageManager.NameNotFoundException e) {
            AndroidLog.forClass(AndroidAppsFlyerApi.class).error(e.getMessage());
        }
    }

    @Override
    public void appsFlyerInit(final String gcmKey, final String amazonKey, final String appInviteOneLinkID) {

        // The SDK is initialized first; the OneLink id and the collection flags are applied after
        // it.
        init();

        AppsFlyerLib.getInstance().setAppInviteOneLink(appInviteOneLinkID);

        AndroidLog.forClass(AndroidAppsFlyerApi.class).info("trackImei: " + trackIMEI + " trackAndroidID: " + trackAndroidID);

        AndroidLog.forClass(AndroidAppsFlyerApi.class).info("devKey: " + gcmKey + " activity: " + activity);

        // Reapplies the static flags, so a value set through setCollect* on an earlier instance
        // carries over to this one.
        activity.runOnUiThread(() -> {
            setCollectIMEI(trackIMEI);
            setCollectAndroidID(trackAndroidID);
        });
    }

    @Override
    public void appsFlyerSetCustomerId(final String customerId) {
        // Sets the SDK customer id and also logs a "customer_id" event carrying it as
        // af_customer_user_id.
        activity.runOnUiThread(() -> {
            final Map<String, Object> properties = new HashMap<>();
            properties.put("af_customer_user_id", customerId);
            AppsFlyerLib.getInstance().setCustomerUserId(customerId);
            AppsFlyerLib.getInstance().logEvent(activity, "customer_id", properties);
        });
    }

    @Override
    public void appsFlyerEmit(final String eventName, final Map<String, String> eventValues) {
        // The values are copied into a new HashMap because logEvent takes a map of Object values.
        activity.runOnUiThread(() -> AppsFlyerLib.getInstance().logEvent(activity, eventName, new HashMap<>(eventValues)));
    }

    @Override
    public void appsFlyerEmit(final String originalEventName, final Map<String, String> originalEventValues, final double revenue) {
            // Example: revenue 1.99 with {"iap id": "p1", "currency": "USD"} logs af_purchase with
            // af_revenue 1.99, af_content_type InApp, af_content_id p1 and af_currency USD.
            // Revenue of zero, a negative amount or NaN all fail the check and log the original
            // name and values.
            activity.runOnUiThread(() -> {
                String event = originalEventName;
                final Map<String, String> eventValue = originalEventValues;

                final Map<String, Object> properties = new HashMap<>();

                // When revenue is positive, the event is renamed to af_purchase and only "iap id"
                // and "currency" are taken from the values, so the values map must be non-null.
                // Otherwise the event is logged under its own name with its values.
                if (revenue > 0.0) {
                    event = "af_purchase";

                    properties.put("af_revenue", revenue);
                    properties.put("af_content_type", "InApp");
                    properties.put("af_content_id",  eventValue.get("iap id"));
                    properties.put("af_currency",  eventValue.get("currency"));
                } else {
                    properties.putAll(eventValue);
                }

                AppsFlyerLib.getInstance().logEvent(activity, event, properties);
            });
    }

    @Override
    public void appsFlyerWaitForAttUserAuthorizationWithTimeoutInterval(final int timeoutInterval) {
    }

    @Override
    public void startTracking() {
        // Requires a dev key from init; the flag is set before the start is posted, so a second
        // call logs instead of starting again.
        if(devKey != null) {
            if (!trackingStarted) {
                trackingStarted = true;
                activity.runOnUiThread(() -> AppsFlyerLib.getInstance().start(activity));
            } else {
                AndroidLog.forClass(AndroidAppsFlyerApi.class).error("Multiple calls to AppsFlyerSDK#startTracking");
            }
        } else {
            AndroidLog.forClass(AndroidAppsFlyerApi.class).error("Trying to start AppsFlyer tracking without devKey. Maybe you forgot to call AppsFlyerSDK#init first?");
        }
    }

    @Override
    public void stopTracking() {
        // Passing true stops the SDK; the log line reports isStopped() afterwards.
        AppsFlyerLib.getInstance().stop(true, activity);
        AndroidLog.forClass(AndroidAppsFlyerApi.class).error("AppsFlyer tracking stopped: " + AppsFlyerLib.getInstance().isStopped());
    }

    @Override
    public void setConsent(final boolean isGdprUser, final boolean hasConsentForDataUsage, final boolean hasConsentForAds) {
        // For non-GDPR users both consent flags are ignored; for GDPR users they are passed to the
        // SDK unchanged.
        if (!isGdprUser) {
            AppsFlyerConsent gdprAppsFlyerConsent = AppsFlyerConsent.forNonGDPRUser();
            AppsFlyerLib.getInstance().setConsentData(gdprAppsFlyerConsent);
        } else {
            final AppsFlyerConsent gdprAppsFlyerConsent = AppsFlyerConsent.forGDPRUser(hasConsentForDataUsage, hasConsentForAds);
            AppsFlyerLib.getInstance().setConsentData(gdprAppsFlyerConsent);
        }
    }

    @Override
    public void setLogLevel(final int logLevel) {
        // The int is clamped by convertIntToAFLogLevel, so out-of-range values still map to a
        // valid level.
        AppsFlyerLib.getInstance().setLogLevel(convertIntToAFLogLevel(logLevel));
    }

    @Override
    public void addOneLinkListener(final OneLinkListener oneLinkListener) {
        // Replaces any earlier listener and at once delivers a deep link that is still pending.
        this.oneLinkListener = oneLinkListener;
        handleDeepLinkResult();
    }

    @Override
    public void removeOneLinkListener(final OneLinkListener oneLinkListener) {
        // The argument is ignored: whichever listener is set is cleared.
        this.oneLinkListener = null;
    }

    @Override
    public void addConversionDataListener(final ConversionDataListener conversionDataListener) {
        // Only one conversion listener is kept; a new one replaces the old one.
        this.conversionDataListener = conversionDataListener;
    }

    @Override
    public void removeConversionDataListener(final ConversionDataListener conversionDataListener) {
        this.conversionDataListener = null;
    }

    @Override
    public void setSharingFilterForAllPartners() {
        AppsFlyerLib.getInstance().setSharingFilterForAllPartners();
    }

    @Override
    public void generateInviteUrl(final String channel, final String campaign, final GenerateInviteLinkListener listener) {

        // The channel always goes into deep_link_sub1; af_r is added only when a campaign is
        // given.
        final LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(activity.getApplicationContext());
        linkGenerator.addParameter("deep_link_sub1", channel);

        if (null != campaign) {
            linkGenerator.addParameter("af_r", campaign);
        }

        final LinkGenerator.ResponseListener responseListener = new LinkGenerator.ResponseListener() {
            // The listener reference is nulled after the first callback, so at most one success or
            // error is reported for each call.
            private GenerateInviteLinkListener generateInviteLinkListener = listener;

            @Override
            public void onResponse(final String s) {
                if (generateInviteLinkListener != null) {
                    generateInviteLinkListener.onInviteLinkSuccess(s);
                    generateInviteLinkListener = null;
                }
            }

            @Override
            public void onResponseError(final String s) {
                if (generateInviteLinkListener != null) {
                    listener.onInviteLinkError(s);
                    generateInviteLinkListener = null;
                }
            }
        };
        linkGenerator.generateLink(activity.getApplicationContext(), responseListener);
    }

    @Override
    public String getAppsFlyerUID() {
        try {
            // While the cache is null, each call asks the SDK again; an exception is logged and
            // the cached value, possibly null, is returned.
            if (null == appsflyerUID) {
                appsflyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
            }
        } catch(final Exception e) {
            AndroidLog.forClass(AndroidAppsFlyerApi.class).error("getAppsFlyerUID error: " + e);
        }
        return appsflyerUID;
    }

    @Override
    public void setCollectAndroidID(final boolean isCollect) {
        AppsFlyerLib.getInstance().setCollectAndroidID(isCollect);
        // Recorded statically so that a later appsFlyerInit reapplies it.
        trackAndroidID = isCollect;
    }

    @Override
    public void setCollectIMEI(final boolean isCollect) {
        AppsFlyerLib.getInstance().setCollectIMEI(isCollect);
        // Recorded statically so that a later appsFlyerInit reapplies it.
        trackIMEI = isCollect;
    }

    @Override
    public AppsFlyerPluginInfo getPluginInfo() {
        // The SDK version string is prefixed with "AppsFlyer SDK: ".
        final String sdkVersion = "AppsFlyer SDK: " + AppsFlyerLib.getInstance().getSdkVersion();
        return new AppsFlyerPluginInfo(sdkVersion);
    }

}
