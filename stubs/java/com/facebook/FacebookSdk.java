package com.facebook;

import android.content.Context;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's FacebookSdk (the SDK is not used here). It talks to no server:
 * sdkInitialize marks the SDK initialized, and the setters keep their values in memory. The
 * logging behaviours turned on stay on for the process.
 */
public final class FacebookSdk {
    private static final String VERSION = "16.0.0-stand-in";
    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);
    private static volatile boolean initialized;
    private static volatile boolean fullyInitialized;
    private static String applicationId;
    private static String clientToken;
    private static boolean autoLogAppEventsEnabled = true;
    private static boolean autoInitEnabled = true;
    private static boolean advertiserIdCollectionEnabled = true;
    private static boolean debugEnabled;
    private static String[] dataProcessingOptions = new String[0];

    private FacebookSdk() {
    }

    public static String getSdkVersion() {
        return VERSION;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setApplicationId(String applicationId) {
        FacebookSdk.applicationId = applicationId;
    }

    public static void setClientToken(String clientToken) {
        FacebookSdk.clientToken = clientToken;
    }

    public static synchronized void sdkInitialize(Context applicationContext) {
        initialized = true;
    }

    public static void fullyInitialize() {
        fullyInitialized = true;
    }

    public static boolean getAutoLogAppEventsEnabled() {
        return autoLogAppEventsEnabled;
    }

    public static void setAutoLogAppEventsEnabled(boolean flag) {
        autoLogAppEventsEnabled = flag;
    }

    public static void setAutoInitEnabled(boolean flag) {
        autoInitEnabled = flag;
    }

    public static void setAdvertiserIDCollectionEnabled(boolean flag) {
        advertiserIdCollectionEnabled = flag;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        synchronized (loggingBehaviors) {
            loggingBehaviors.add(behavior);
        }
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * Whether the SDK logs this behaviour to logcat: only with debugging on.
     */
    public static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        synchronized (loggingBehaviors) {
            return debugEnabled && loggingBehaviors.contains(behavior);
        }
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        dataProcessingOptions = options != null ? options.clone() : new String[0];
    }
}
