package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.helpshift.core.HSContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Helpshift SDK's Helpshift. It talks to no server and shows no screen. The
 * user's login, language, push token and pushes are accepted and dropped. Once installed, it sends
 * events to the events listener on the main thread: a show call begins a support session
 * ("helpshiftSessionStarted"), and an unread-count request answers "receivedUnreadMessageCount"
 * with a count of 0, since no agent has written to this new user. The static state below starts
 * empty and only test code fills it: userActions are the events the user makes on the next screen
 * shown (a conversation, a reply, a rating, closing it), sent in order after the session starts;
 * requiredAuthToken turns on the app's user authentication, so that a login without that
 * "userAuthToken" fails (REASON_AUTH_TOKEN_NOT_PROVIDED, or REASON_INVALID_AUTH_TOKEN for another).
 */
public final class Helpshift {
    /** Stand-in state, filled only by test code: the user's actions on the next screen shown. */
    public static final Map<String, Map<String, Object>> userActions = new LinkedHashMap<>();
    /** Stand-in state, filled only by test code: the auth token the app's users must log in with. */
    public static String requiredAuthToken;

    private static volatile HelpshiftEventsListener eventsListener;

    private Helpshift() {
    }

    public static void install(Application application, String platformId, String domain, Map<String, Object> config)
            throws UnsupportedOSVersionException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            throw new UnsupportedOSVersionException("Helpshift needs Android 5.0 or later");
        }
        HSContext.setInstalled();
    }

    public static void setHelpshiftEventsListener(HelpshiftEventsListener listener) {
        eventsListener = listener;
    }

    public static void login(Map<String, String> userData) {
        final HelpshiftEventsListener listener = eventsListener;
        final String token = userData.get("userAuthToken");
        if (requiredAuthToken == null || requiredAuthToken.equals(token) || listener == null) {
            return;
        }
        final HelpshiftAuthenticationFailureReason reason = token == null
                ? HelpshiftAuthenticationFailureReason.REASON_AUTH_TOKEN_NOT_PROVIDED
                : HelpshiftAuthenticationFailureReason.REASON_INVALID_AUTH_TOKEN;
        new Handler(Looper.getMainLooper()).post(() -> listener.onUserAuthenticationFailure(reason));
    }

    public static void setLanguage(String language) {
    }

    public static void registerPushToken(String token) {
    }

    public static void handlePush(Map<String, String> data) {
    }

    public static void requestUnreadMessageCount(boolean shouldFetchFromServer) {
        Map<String, Object> data = new HashMap<>();
        data.put("count", 0);
        sendEvent("receivedUnreadMessageCount", data);
    }

    public static void showConversation(Activity activity, Map<String, Object> config) {
        showScreen();
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        showScreen();
    }

    public static void showFAQSection(Activity activity, String sectionPublishId, Map<String, Object> config) {
        showScreen();
    }

    public static void showSingleFAQ(Activity activity, String publishId, Map<String, Object> config) {
        showScreen();
    }

    private static synchronized void showScreen() {
        sendEvent("helpshiftSessionStarted", Collections.emptyMap());
        for (Map.Entry<String, Map<String, Object>> action : userActions.entrySet()) {
            sendEvent(action.getKey(), action.getValue());
        }
        userActions.clear();
    }

    private static void sendEvent(String eventName, Map<String, Object> data) {
        final HelpshiftEventsListener listener = eventsListener;
        if (HSContext.verifyInstall() && listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onEventOccurred(eventName, data));
        }
    }
}
