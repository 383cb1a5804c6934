/*
 * Wraps a java.text.SimpleDateFormat built from a pattern and locale parts, and registers this
 * class's constructor as the factory the formatter handle registry uses.
 */
package com.ellelin.mobile.utils.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AndroidSimpleDateFormat implements SimpleDateFormatProtocol {
    private final SimpleDateFormat formatter;

    public static void initialize() {
        AndroidSimpleDateFormatProtocol.initialize(AndroidSimpleDateFormat::new);
    }

    public AndroidSimpleDateFormat(String pattern, String languageCode, String countryCode,
            String variant) {
        formatter = new SimpleDateFormat(pattern, new Locale(languageCode, countryCode, variant));
    }

    @Override
    public String format(long date) {
        // Callers pass epoch milliseconds, which are wrapped in a Date because SimpleDateFormat
        // formats Date objects.
        return formatter.format(new Date(date));
    }
}
