/*
 * Routes tagged log messages to android.util.Log, or to a no-op logger, and registers the chosen
 * kind with AndroidLoggingApiProtocol. Each level builds its tag through getLoggerTag.
 */
package com.ellelin.mobile.api.logging;

import android.util.Log;

public class AndroidLoggingApi implements LoggingApiProtocol {

    private String defaultTag = "ellelin";

    private String getLoggerTag(String tag) {
        // A null or empty tag logs as "ellelin". Otherwise, for example, the tag "net" becomes
        // "ellelin::net".
        return (tag == null || tag.isEmpty())
            ? this.defaultTag
            : this.defaultTag + "::" + tag;
    }

    /**
     * The supplier builds a new logger for each link; when useRealLogger is false, every handle
     * linked afterwards gets a Dummy and its messages are dropped.
     */
    public static void initialize(boolean useRealLogger) {
        AndroidLoggingApiProtocol.initialize(useRealLogger
            ? AndroidLoggingApi::new
            : () -> new Dummy()
        );
    }

    @Override
    public void debug(String tag, String msg) {
        Log.d(getLoggerTag(tag), msg);
    }

    @Override
    public void error(String tag, String msg) {
        Log.e(getLoggerTag(tag), msg);
    }

    @Override
    public void info(String tag, String msg) {
        Log.i(getLoggerTag(tag), msg);
    }

    @Override
    public void warn(String tag, String msg) {
        Log.w(getLoggerTag(tag), msg);
    }

    /**
     * Discards every call, for use when real logging is off.
     */
    private static final class Dummy implements LoggingApiProtocol {

        @Override
        public void debug(String tag, String msg) {
        }

        @Override
        public void error(String tag, String msg) {
        }

        @Override
        public void info(String tag, String msg) {
        }

        @Override
        public void warn(String tag, String msg) {
        }

    }


}
