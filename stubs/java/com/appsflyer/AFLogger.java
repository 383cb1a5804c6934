package com.appsflyer;

/**
 * Stand-in for the AppsFlyer SDK's AFLogger: its log levels, from none to the most verbose.
 */
public final class AFLogger {
    private AFLogger() {
    }

    public enum LogLevel {
        NONE,
        ERROR,
        WARNING,
        INFO,
        DEBUG,
        VERBOSE
    }
}
