/*
 * Single-method contract implemented by AndroidTimeZoneInfo to report a time zone ID.
 */
package com.ellelin.mobile.utils.time;

public interface TimeZoneInfoProtocol {
    String getDefaultTimeZoneId();
}
