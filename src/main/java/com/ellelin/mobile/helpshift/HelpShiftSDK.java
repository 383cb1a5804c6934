/*
 * Adapts the Helpshift support SDK to HelpShiftApiProtocol. setup installs the SDK with
 * notification icons read from the app's manifest meta-data, then registers one events listener,
 * so events reach this class only after that install succeeds. User properties and tags are
 * buffered in fields and sent as customMetadata and tags whenever a conversation or FAQ screen is
 * shown on the activity's UI thread. The listener turns SDK event names into calls on the one
 * registered delegate, answers a pending unread-count request, and caches the conversation open
 * flag that checkIfConversationActive reports.
 */
package com.ellelin.mobile.helpshift;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.helpshift.Helpshift;
import com.helpshift.HelpshiftAuthenticationFailureReason;
import com.helpshift.HelpshiftEventsListener;
import com.helpshift.UnsupportedOSVersionException;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.helpshift.config.ContactUsPolicy;
import com.ellelin.mobile.sucre.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpShiftSDK implements HelpShiftApiProtocol {
    /**
     * Both icon keys are looked up in the application meta-data by config(); a key that is absent
     * yields resource id 0.
     */
    private static final String SMALL_ICON_KEY = "com.ellelin.mobile.android.ICON_RESOURCE_ID_SMALL";
    private static final String LARGE_ICON_KEY = "com.ellelin.mobile.android.ICON_RESOURCE_ID_LARGE";
    private static final Log LOG = AndroidLog.forClass(HelpShiftSDK.class);

    private final Activity activity;
    /**
     * Holds String, Integer or Boolean values; getApiConfig hands this same map object to the SDK
     * as customMetadata rather than a snapshot.
     */
    private final Map<String, Object> metadata = new HashMap<>();
    private final List<String> userTags = new ArrayList<>();
    /**
     * A one-shot pending callback that receivedUnreadMessageCount clears; a second request before
     * that event replaces the first handler, which is then never called.
     */
    private HelpShiftNotificationHandler notificationHandler = null;
    /**
     * Stays false until a conversationStatus event arrives; it is only refreshed by those events.
     */
    private boolean isConversationOpen = false;
    /**
     * Only one delegate is kept; addDelegate overwrites any earlier one.
     */
    private HelpShiftDelegate externalDelegate = null;

    /**
     * Event names are matched exactly; names not listed fall through the switch and are ignored.
     */
    private final HelpshiftEventsListener helpshiftEventsListener = new HelpshiftEventsListener() {
        @Override public void onEventOccurred(String event, Map<String, Object> dataArgs) {
            switch (event) {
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
                        Object message = dataArgs.get("message");
                        // A missing or non-String message becomes "", so the delegate never
                        // receives null.
                        final String messageText = message instanceof String ? (String) message : "";
                        externalDelegate.newConversationStarted(messageText);
                    }
                    break;
                case "csatSubmit":
                    // Unlike the other cases, the values are read even when no delegate is set.
                    Object rating = dataArgs.get("rating");
                    Object feedback = dataArgs.get("additionalFeedback");
                    // A missing rating is reported as 0; a present rating must be an Integer for
                    // the cast below.
                    if (rating == null) rating = 0;
                    final int ratingValue = (Integer) rating;
                    final String feedbackValue = feedback instanceof String ? (String) feedback : "";
                    if (externalDelegate != null) {
                        externalDelegate.userCompletedCustomerSatisfactionSurvey(ratingValue, feedbackValue);
                    }
                    break;
                case "receivedUnreadMessageCount":
                    if (notificationHandler != null) {
                        Object rawCount = dataArgs.get("count");
                        // A null count is reported through handleNotificationError, so the handler
                        // always gets exactly one answer per event.
                        if (rawCount != null) {
                            notificationHandler.handleNotificationCountUpdate((Integer) rawCount);
                        } else {
                            notificationHandler.handleNotificationError();
                        }
                    }
                    // Cleared after every count event, even when no handler was pending, so each
                    // request is answered at most once.
                    notificationHandler = null;
                    break;
                case "conversationStatus":
                    // Boolean.TRUE.equals treats a missing or non-Boolean value as closed.
                    isConversationOpen = Boolean.TRUE.equals(dataArgs.get("open"));
                    break;
                case "conversationEnd":
                    if (externalDelegate != null) {
                        externalDelegate.conversationEnded();
                    }
                    break;
                case "messageAdd":
                    Object messageObj = dataArgs.get("body");
                    String messageType = (String) dataArgs.get("type");
                    final String messageStr;
                    // Text body wins; e.g. body null with type "attachment" yields the literal
                    // "attachment", and body null with any other type yields "".
                    if (messageObj instanceof String) {
                        messageStr = (String) messageObj;
                    } else if (messageType != null && messageType.equals("attachment")) {
                        messageStr = "attachment";
                    } else {
                        messageStr = "";
                    }
                    if (externalDelegate != null) {
                        externalDelegate.userRepliedToConversation(messageStr);
                    }
                    break;
            }
        }

        // Authentication failures are only logged; no delegate method is called.
        @Override public void onUserAuthenticationFailure(HelpshiftAuthenticationFailureReason reason) {
            LOG.error("Install", "Invalid credentials: {}", reason.toString());
        }
    };

    public HelpShiftSDK(BaseActivity activity) {
        this.activity = activity;
    }

    @Override public void setup(String appId, String apiKey, String domain) {
        try {
            // If the OS is unsupported, the listener is never registered, so no events, unread
            // counts or conversation status arrive. The app id is the platform id; install takes
            // no API key.
            Helpshift.install(activity.getApplication(), appId, domain, config());
            Helpshift.setHelpshiftEventsListener(helpshiftEventsListener);
        } catch (UnsupportedOSVersionException ex) {
            LOG.error("Install", "Helpshift install failed, unsupported OS version: {}", ex.getMessage());
        }
    }

    /**
     * Checks only for API level 21 or higher, independent of whether setup succeeded.
     */
    @Override public boolean isAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override public void setTags(String[] rawTags) {
        // Each call replaces the tags set by the previous call.
        userTags.clear();
        userTags.addAll(Arrays.asList(rawTags));
    }

    @Override public void addUserStringProperty(String propName, String propValue) {
        metadata.put(propName, propValue);
    }

    @Override public void addUserDateProperty(String propName, String dateString) {
        // The date is stored as the caller's string without parsing.
        metadata.put(propName, dateString);
    }

    @Override public void addUserIntProperty(String propName, int propValue) {
        metadata.put(propName, propValue);
    }

    @Override public void addUserBooleanProperty(String propName, boolean propValue) {
        metadata.put(propName, propValue);
    }

    @Override public void clearProperties() {
        // Only properties are cleared; tags set by setTags remain.
        metadata.clear();
    }

    @Override public void addDelegate(HelpShiftDelegate delegate) {
        externalDelegate = delegate;
    }

    @Override public void removeDelegate(HelpShiftDelegate delegate) {
        // Clears the delegate whatever argument is passed, even a different delegate.
        externalDelegate = null;
    }

    @Override public void requestUnreadMessagesCount(HelpShiftNotificationHandler handler) {
        notificationHandler = handler;
        // The count arrives later through the receivedUnreadMessageCount event, which calls the
        // stored handler.
        Helpshift.requestUnreadMessageCount(true);
    }

    @Override public void checkIfConversationActive(HelpShiftConversationHandler handler) {
        // Answers synchronously from the cached flag without querying the SDK, so it reflects the
        // last conversationStatus event.
        handler.handleConversationUpdate(isConversationOpen);
    }

    @Override public void setLanguage(String language) {
        Helpshift.setLanguage(language);
    }

    @Override public void setUserIdentifier(String userId, String username, String email) {
        // Null arguments are placed in the map as null values.
        Map<String, String> config = new HashMap<>();
        config.put("userId", userId);
        config.put("userEmail", email);
        config.put("userName", username);
        Helpshift.login(config);
    }

    @Override public void setEnableContactUs(ContactUsPolicy policy) {
    }

    @Override public void showSupportConversation() {
        // getApiConfig runs inside the runnable, so the properties and tags sent are those present
        // when the UI thread runs it, not at call time.
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                Helpshift.showConversation(activity, getApiConfig());
            }
        });
    }

    @Override public void showFAQ() {
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                Helpshift.showFAQs(activity, getApiConfig());
            }
        });
    }

    @Override public void showFAQ(final String sectionId) {
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                Helpshift.showFAQSection(activity, sectionId, getApiConfig());
            }
        });
    }

    @Override public void showSingleFAQ(final String publishId) {
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                Helpshift.showSingleFAQ(activity, publishId, getApiConfig());
            }
        });
    }

    /**
     * If the package lookup fails, an empty map is returned and install proceeds without icon
     * settings.
     */
    private Map<String, Object> config() {
        Map<String, Object> config = new HashMap<>();
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Bundle.EMPTY stands in for absent meta-data, so getInt returns 0 rather than
            // failing.
            Bundle metaData = info.metaData != null ? info.metaData : Bundle.EMPTY;
            config.put("notificationLargeIcon", metaData.getInt(LARGE_ICON_KEY));
            config.put("notificationIcon", metaData.getInt(SMALL_ICON_KEY));
        } catch (PackageManager.NameNotFoundException e) {
            LOG.error("An error occurred while building a configuration: {}", e.getMessage());
        }
        return config;
    }

    private Map<String, Object> getApiConfig() {
        logUserMeta();
        Map<String, Object> meta = new HashMap<>();
        meta.put("customMetadata", metadata);
		// Tags are copied into a new array each call, so a later setTags does not alter a screen
		// already requested.
		meta.put("tags", userTags.toArray(new String[0]));
        return meta;
    }

    /**
     * Logs entries as "key=value" joined by ", "; e.g. metadata {level=3} and tags [vip] log "User
     * meta: level=3, tags: [vip]", with HashMap order unspecified.
     */
    private void logUserMeta() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> prop : metadata.entrySet()) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(prop.getKey()).append('=').append(prop.getValue());
        }
        LOG.info("meta", "User meta: {}, tags: [{}]", sb.toString(), Strings.join(", ", userTags));
    }
}
