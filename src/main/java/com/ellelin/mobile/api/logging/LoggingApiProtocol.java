package com.ellelin.mobile.api.logging;

/**
 * Defines four log levels, each taking a tag and a message.
 */
public interface LoggingApiProtocol {

    void debug(String tag, String msg);

    void error(String tag, String msg);

    void info(String tag, String msg);

    void warn(String tag, String msg);

}
