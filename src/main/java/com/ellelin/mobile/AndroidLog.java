/*
 * Provides a Log that sends each level to android.util.Log under a tag built from "ellelin", an
 * optional constructor suffix and an optional per-call tag. The message is formatted with its
 * arguments by Strings.format first. Message-only overloads pass a null tag, so they log under the
 * instance's default tag. The static factories return the Dummy instance rather than an
 * AndroidLog.
 */
package com.ellelin.mobile;

import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.sucre.Strings;

/**
 * Writes to android.util.Log under tags that start with "ellelin". Both forClass and just return a
 * shared no-op logger.
 */
public class AndroidLog implements Log {

    /**
     * Dummy has no fields, so one instance serves every caller of just and forClass.
     */
    private static final Log DUMMY = new Dummy();
    /**
     * The constructor may extend this, and getLoggerTag builds every tag on top of it.
     */
    private String defaultTag = "ellelin";

    /**
     * A tag of "net" gives "ellelin::net"; a null or empty tag keeps "ellelin".
     */
    private AndroidLog(final String defaultTag) {
        super();
        if (defaultTag != null && !defaultTag.isEmpty()) {
            // Uses += so the "ellelin" prefix stays: a constructor tag "net" and a call tag "ui"
            // give "ellelin::net::ui".
            this.defaultTag += "::" + defaultTag;
        }
    }

    /**
     * The class argument is not read, so the result is the same object just() returns.
     */
    public static Log forClass(final Class c) {
        return just();
    }

    /**
     * With the default tag "ellelin" and a logTag of "ui", this returns "ellelin::ui". A null or empty
     * logTag returns the default tag unchanged.
     */
    private String getLoggerTag(final String logTag) {
        if (logTag != null && !logTag.isEmpty()) {
            return defaultTag + "::" + logTag;
        }
        return defaultTag;
    }

    public static Log just() {
        return DUMMY;
    }

    @Override
    public void debug(final String logTag, final String message, final Object... args) {
        // A null or empty logTag logs under defaultTag; the formatted text, not the raw message,
        // reaches android.util.Log.d.
        android.util.Log.d(getLoggerTag(logTag), Strings.format(message, args));
    }

    @Override
    public void error(final String logTag, final String message, final Object... args) {
        android.util.Log.e(getLoggerTag(logTag), Strings.format(message, args));
    }

    @Override
    public void info(final String logTag, final String message, final Object... args) {
        android.util.Log.i(getLoggerTag(logTag), Strings.format(message, args));
    }

    @Override
    public void warning(final String logTag, final String message, final Object... args) {
        android.util.Log.w(getLoggerTag(logTag), Strings.format(message, args));
    }

    @Override
    public void debug(final String message, final Object... args) {
        // Passing null makes getLoggerTag fall back to defaultTag, and the other three
        // message-only overloads do the same.
        debug(null, message, args);
    }

    @Override
    public void error(final String message, final Object... args) {
        error(null, message, args);
    }

    @Override
    public void info(final String message, final Object... args) {
        info(null, message, args);
    }

    @Override
    public void warning(final String message, final Object... args) {
        warning(null, message, args);
    }

    @Override
    public void error(final String message, final Throwable throwable) {
        // Unlike the varargs overloads, the message is not formatted, and android.util.Log.e
        // appends the throwable's stack trace under the default tag.
        android.util.Log.e(getLoggerTag(null), message, throwable);
    }

    /**
     * Every method has an empty body, so calls through it are dropped and their messages are never
     * formatted.
     */
    private static final class Dummy implements Log {

        @Override
        public void debug(final String logTag, final String message, final Object... args) {
        }

        @Override
        public void error(final String logTag, final String errorMessage, final Object... args) {
        }

        @Override
        public void info(final String logTag, final String message, final Object... args) {
        }

        @Override
        public void warning(final String logTag, final String warningMessage, final Object... args) {
        }

        @Override
        public void debug(final String message, final Object... args) {
        }

        @Override
        public void error(final String errorMessage, final Throwable throwable) {
        }

        @Override
        public void info(final String message, final Object... args) {
        }

        @Override
        public void warning(final String warningMessage, final Object... args) {
        }

        @Override
        public void error(final String errorMessage, final Object... args) {
        }
    }
}
