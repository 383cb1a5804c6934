/*
 * Reports the JVM's default time zone ID and registers this class's constructor as the time-zone
 * registry factory.
 */
package com.ellelin.mobile.utils.time;

import java.util.TimeZone;

public class AndroidTimeZoneInfo implements TimeZoneInfoProtocol {
    public static void initialize() {
        AndroidTimeZoneInfoProtocol.initialize(AndroidTimeZoneInfo::new);
    }

    @Override
    public String getDefaultTimeZoneId() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }
}
