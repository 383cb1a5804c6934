/*
 * The logging contract used by these classes, with debug, info, warning and error levels, an
 * optional tag, "{}" argument placeholders, and an error form that takes a Throwable.
 */
package com.ellelin.mobile.android;

public interface Log {
    void debug(String tag, String message, Object... args);

    void debug(String message, Object... args);

    void error(String tag, String message, Object... args);

    void error(String message, Object... args);

    void error(String message, Throwable e);

    void info(String tag, String message, Object... args);

    void info(String message, Object... args);

    void warning(String tag, String message, Object... args);

    void warning(String message, Object... args);
}
