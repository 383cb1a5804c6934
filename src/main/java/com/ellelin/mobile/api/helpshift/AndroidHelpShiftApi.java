/*
 * Adapts the Helpshift SDK to HelpShiftProtocol. User properties, tags, custom issue fields and a
 * privacy flag are kept in instance state and bundled into a fresh config map each time an FAQ or
 * conversation screen is opened on the UI thread. A single events listener forwards SDK events to
 * one external delegate and to a one-shot unread-count handler, and caches whether a conversation
 * is open. Instance setup installs the SDK with that listener, so delegate callbacks only flow
 * after it has run. The static entry points install the SDK on demand, without a listener, before
 * registering a push token or handling a push.
 */
package com.ellelin.mobile.api.helpshift;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.helpshift.Helpshift;
import com.helpshift.HelpshiftAuthenticationFailureReason;
import com.helpshift.HelpshiftEventsListener;
import com.helpshift.UnsupportedOSVersionException;
import com.helpshift.core.HSContext;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.api.helpshift.config.ContactUsPolicy;
import com.ellelin.mobile.sucre.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class AndroidHelpShiftApi implements HelpShiftProtocol {
    private static final Log LOG = AndroidLog.forClass(AndroidHelpShiftApi.class);
    private final Activity activity;
    /**
     * User properties from the addUser*Property methods, keyed by property name, where a later put
     * with the same key replaces the value; the map itself is passed as "customMetadata" in every
     * screen config.
     */
    private final ConcurrentMap<String, Object> metadata = new ConcurrentHashMap<>();
    /**
     * Keyed by field name; each value is a map holding a "type" entry and a "value" entry, built
     * by addLongIssueField or addStringIssueField and sent as "cifs".
     */
    private final ConcurrentHashMap<String, Object> customIssueFields = new ConcurrentHashMap<>();
    /**
     * Replaced wholesale by setTags and copied into a new array each time a screen config is
     * built.
     */
    private final List<String> userTags = new ArrayList<>();
    /**
     * Manifest meta-data keys read by config() for notification icons; a missing key makes
     * Bundle.getInt return 0.
     */
    private final static String SMALL_ICON_KEY = "com.ellelin.mobile.android.ICON_RESOURCE_ID_SMALL";
    private final static String LARGE_ICON_KEY = "com.ellelin.mobile.android.ICON_RESOURCE_ID_LARGE";
    private final static String KEY_TYPE = "type";
    private final static String KEY_VALUE = "value";

    /**
     * One-shot handler set by requestUnreadMessagesCount and cleared after the next unread-count
     * event, so a second request before that event replaces the first handler and only the latest
     * one is answered.
     */
    private HelpShiftNotificationHandler notificationHandler = null;
    /**
     * Cached from conversationStatus events and false until the first one arrives;
     * checkIfConversationActive reads it instead of querying the SDK.
     */
    private boolean isConversationOpen = false;
    private boolean isFullPrivacy = false;

    public AndroidHelpShiftApi(BaseActivity activity) {
        this.activity = activity;
    }

    private HelpShiftDelegate externalDelegate = null;
    /**
     * Registered with the SDK only through the instance setup path; the static setup paths pass no
     * listener.
     */
    private final HelpshiftEventsListener helpshiftEventsListener = new HelpshiftEventsListener() {
        @Override
        public void onEventOccurred(@androidx.annotation.NonNull String eventName, Map<String, Object> eventData) {
            switch (eventName) {
                case "conversationStatus":
                    // Boolean.TRUE.equals treats a missing or non-Boolean "open" value as closed.
                    isConversationOpen = Boolean.TRUE.equals(eventData.get("open"));
                    break;
                case "receivedUnreadMessageCount":
                    if (notificationHandler != null) {
                        final Object count = eventData.get("count");
                        if (count != null) {
                            // A present count is cast to Integer; an event without a count reports
                            // an error to the handler instead.
                            notificationHandler.handleNotificationCountUpdate((Integer) count);
                        } else {
                            notificationHandler.handleNotificationError();
                        }
                    }
                    // Cleared on every unread-count event, so an event that arrives with no
                    // pending request is simply dropped.
                    notificationHandler = null;
                    break;
                case "helpshiftSessionStarted":
                    if (externalDelegate != null) {
                        externalDelegate.sessionBegan();
                    }
                    break;
                case "helpshiftSessionEnded":
                    if (externalDelegate != null) {
                        externalDelegate.sessionEnded();
                    }
                    break;
                case "conversationStart":
                    if (externalDelegate != null) {
                        final Object message = eventData.get("message");
                        // A missing or non-String message is passed to the delegate as an empty
                        // string.
                        externalDelegate.newConversationStarted(message instanceof String ? (String) message : "");
                    }
                    break;
                case "conversationEnd":
                    if (externalDelegate != null) {
                        externalDelegate.conversationEnded();
                    }
                    break;
                case "messageAdd": {
                    final Object messageBody = eventData.get("body");
                    String messageType = (String) eventData.get("type");
                    String message = "";
                    // The body text wins; an attachment without a text body is reported as
                    // "attachment", and anything else as an empty string, with the delegate still
                    // notified.
                    if (messageBody instanceof String) {
                        message = (String) messageBody;
                    } else if (messageType != null && messageType.equals("attachment")) {
                        message = "attachment";
                    }
                    if (externalDelegate != null) {
                        externalDelegate.userRepliedToConversation(message);
                    }
                    break;
                }
                case "csatSubmit": {
                    Object ratingObj = eventData.get("rating");
                    Object commentObj = eventData.get("additionalFeedback");
                    // A missing rating becomes 0 and a missing or non-String comment becomes an
                    // empty string, so the delegate always gets both values.
                    int rating = ratingObj != null ? (int) ratingObj : 0;
                    String comment = commentObj instanceof String ? (String) commentObj : "";
                    if (externalDelegate != null) {
                        externalDelegate.userCompletedCustomerSatisfactionSurvey(rating, comment);
                    }
                }
            }
        }

        @Override
        public void onUserAuthenticationFailure(@NonNull HelpshiftAuthenticationFailureReason reason) {
            // Logged before the delegate check, so failures are recorded even when no delegate is
            // attached.
            LOG.error("Install", "Invalid credentials: {}", reason.toString());
            if (externalDelegate == null) {
                return;
            }

            // The two known reasons map to their own HelpshiftError codes; every other reason is
            // reported as AUTH_FAILED_UNKNOWN.
            switch (reason) {
                case REASON_AUTH_TOKEN_NOT_PROVIDED:
                    externalDelegate.didReceiveError(HelpshiftError.AUTH_FAILED_TOKEN_NOT_PROVIDED, "Authentication Failed For User With Reason: REASON_AUTH_TOKEN_NOT_PROVIDED");
                    break;
                case REASON_INVALID_AUTH_TOKEN:
                    externalDelegate.didReceiveError(HelpshiftError.AUTH_FAILED_INVALID_TOKEN, "Authentication Failed For User With Reason: REASON_INVALID_AUTH_TOKEN");
                    break;
                default:
                    externalDelegate.didReceiveError(HelpshiftError.AUTH_FAILED_UNKNOWN, "Authentication Failed For User With Reason: UNKNOWN");
            }
        }
    };

    @Override
    public void addDelegate(HelpShiftDelegate delegate) {
        // Only one delegate is held; adding another replaces the previous one.
        externalDelegate = delegate;
    }

    @Override
    public void addLongIssueField(@NonNull String fieldName, @NonNull String key, long value) {
        // Stored as a map of type and value under the field name, so adding the same field name
        // again overwrites the earlier entry.
        Map<String, Object> field = new HashMap<>();
        field.put(KEY_TYPE, key);
        field.put(KEY_VALUE, value);
        customIssueFields.put(fieldName, field);
    }

    @Override
    public void addStringIssueField(@NonNull String fieldName, @NonNull String key, @NonNull String value) {
        Map<String, Object> field = new HashMap<>();
        field.put(KEY_TYPE, key);
        field.put(KEY_VALUE, value);
        customIssueFields.put(fieldName, field);
    }

    @Override
    public void addUserBooleanProperty(@NonNull String key, boolean value) {
        metadata.put(key, value);
    }

    @Override
    public void addUserDateProperty(@NonNull String key, @NonNull String value) {
        metadata.put(key, value);
    }

    @Override
    public void addUserIntProperty(@NonNull String key, int value) {
        metadata.put(key, value);
    }

    @Override
    public void addUserStringProperty(@NonNull String key, @NonNull String value) {
        metadata.put(key, value);
    }

    @Override
    public void checkIfConversationActive(@androidx.annotation.NonNull HelpShiftConversationHandler conversationHandler) {
        // Answers synchronously from the cached flag, so the result is only as fresh as the last
        // conversationStatus event.
        conversationHandler.handleConversationUpdate(isConversationOpen);
    }

    @Override
    public void clearIssueFields() {
        customIssueFields.clear();
    }

    @Override
    public void clearProperties() {
        metadata.clear();
    }

    @Override
    public void setEnableContactUs(@NonNull ContactUsPolicy policy) {
    }

    @Override
    public void removeDelegate(@NonNull HelpShiftDelegate delegate) {
        externalDelegate = null;
    }

    @Override
    public void requestUnreadMessagesCount(@androidx.annotation.NonNull HelpShiftNotificationHandler notificationHandler) {
        // The count arrives later through the events listener's receivedUnreadMessageCount case,
        // which calls this handler once.
        this.notificationHandler = notificationHandler;
        Helpshift.requestUnreadMessageCount(true);
    }

    @Override
    public void setFullPrivacy(boolean isFullPrivacy) {
        this.isFullPrivacy = isFullPrivacy;
    }

    @Override
    public void setLanguage(@androidx.annotation.NonNull String language) {
        // Only the exact code "pt" is rewritten to "pt_BR"; every other code, such as "pt_PT",
        // passes through unchanged.
        Helpshift.setLanguage("pt".equals(language) ? "pt_BR" : language);
    }

    @Override
    public void setTags(@androidx.annotation.NonNull String[] tags) {
        // Each call replaces the tags set by the previous call.
        this.userTags.clear();
        this.userTags.addAll(Arrays.asList(tags));
    }

    @Override
    public void setUserIdentifier(String userId, String email, String authToken) {
        // Only non-null values are added, so passing all nulls logs in with an empty map.
        Map<String, String> userDetails = new HashMap<String, String>();
        if (userId != null) {
            userDetails.put("userId", userId);
        }
        if (email != null) {
            userDetails.put("userEmail", email);
        }
        if (authToken != null) {
            userDetails.put("userAuthToken", authToken);
        }

        Helpshift.login(userDetails);
    }

    @Override
    public void setup(String sdkKey, String domain, String appId) {
        // Installs the SDK and attaches this instance's listener, which is what makes delegate and
        // unread-count callbacks reach this object.
        setup(activity, helpshiftEventsListener);
    }

    @Override
    public void showFAQ() {
        // The config is built inside run, so it reflects the properties, tags and fields current
        // when the UI thread executes it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Helpshift.showFAQs(activity, getApiConfig());
            }
        });
    }

    @Override
    public void showFAQ(@NonNull final String sectionId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Helpshift.showFAQSection(activity, sectionId, getApiConfig());
            }
        });
    }

    @Override
    public void showSingleFAQ(@NonNull final String publishId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Helpshift.showSingleFAQ(activity, publishId, getApiConfig());
            }
        });
    }

    @Override
    public void showSupportConversation() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Helpshift.showConversation(activity, getApiConfig());
            }
        });
    }

    /**
     * Built fresh per screen. The metadata and issue-field maps are handed over as the live maps,
     * while tags are copied into a new array, so later setTags calls do not change a config that
     * has already been built.
     */
    private Map<String, Object> getApiConfig() {
        logUserMeta();
        logCustomIssueFields();
        Map<String, Object> config = new HashMap<>();
        config.put("customMetadata", metadata);
        config.put("tags", userTags.toArray(new String[]{}));
        config.put("cifs", customIssueFields);
        config.put("fullPrivacy", isFullPrivacy);
        return config;
    }

    private void logCustomIssueFields() {
        StringBuilder stringBuilder = new StringBuilder();
        Set<String> fieldNames = customIssueFields.keySet();
        for (String name: fieldNames) {
            // Adds a separator before every name except the first; the size check only matters
            // when there is a single field, where the first condition already prevents a
            // separator.
            if (stringBuilder.length() > 0 && fieldNames.size() > 1) {
                stringBuilder.append(", ");
            }
            // Every value in customIssueFields is a map created by the add*IssueField methods, so
            // the raw cast holds for entries stored through this class.
            Map field = (Map) customIssueFields.get(name);
            stringBuilder.append(name).append("=[type=").append(field.get(KEY_TYPE)).append(", value=").append(field.get(KEY_VALUE)).append("]");
        }
        LOG.info("meta", "Custom issue fields: {}", stringBuilder.toString());
    }

    private void logUserMeta() {
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, Object> entry: metadata.entrySet()) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(entry.getKey()).append("=").append(entry.getValue());
        }
        // Tags are joined with ", " and logged together with the metadata, for example "User meta:
        // level=3, vip=true, tags: [beta, pro]".
        LOG.info("meta", "User meta: {}, tags: [{}]", stringBuilder.toString(), Strings.join(", ", userTags));
    }

    // static access
    static void setup(Context context) {
        // Installs the SDK without an events listener, so no delegate callbacks are wired up on
        // this path.
        setup(context, null);
    }

    static void registerPushToken(Context context, String token) {
        // Installs the SDK only if it is not already installed, so push registration and handling
        // work even when no instance setup has run yet.
        setupHelpshiftIfNeeded(context);
        Helpshift.registerPushToken(token);
    }

    static void handlePush(Context context, Map<String, String> data) {
        setupHelpshiftIfNeeded(context);
        Helpshift.handlePush(data);
    }

    private static void setupHelpshiftIfNeeded(Context context) {
        if (!HSContext.verifyInstall()) {
            setup(context);
        }
    }

    private static void setup(Context context, HelpshiftEventsListener listener) {
        // An UnsupportedOSVersionException is logged and not rethrown. In that case the SDK is not
        // installed and no listener is registered.
        try {
            // Uses the application context cast to Application, so any Context passed in must
            // belong to an app whose application context is an Application.
            Helpshift.install((Application) context.getApplicationContext(), "YOUR_HELPSHIFT_PLATFORM_ID", "helpdesk.example", config(context));
            if (listener != null) {
                Helpshift.setHelpshiftEventsListener(listener);
            }
        } catch (UnsupportedOSVersionException ex) {
            LOG.error("Install", "Helpshift install failed, unsupported OS version: {}", ex.getMessage());
        }
    }

    private static Map<String, Object> config(Context context) {
        Map<String, Object> config = new HashMap<>();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            // A missing meta-data bundle is treated as empty, so both icon entries default to 0.
            Bundle bundle = info.metaData != null ? info.metaData : Bundle.EMPTY;
            config.put("notificationLargeIcon", bundle.getInt(LARGE_ICON_KEY));
            config.put("notificationIcon", bundle.getInt(SMALL_ICON_KEY));
            // to enable logging pass here Boolean.TRUE
            config.put("enableLogging", Boolean.FALSE);
        } catch (PackageManager.NameNotFoundException ex) {
            // On lookup failure the method returns whatever was put before the exception, which
            // here is an empty map, and install proceeds with it.
            LOG.error("An error occurred while building a configuration: {}", ex.getMessage());
        }
        return config;
    }
}
