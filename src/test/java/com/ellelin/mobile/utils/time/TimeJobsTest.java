/*
 * Checks under Robolectric that AndroidSimpleDateFormatProtocol formats in the pattern and locale
 * given to link and in the default zone, and that AndroidTimeZoneInfoProtocol reports that zone.
 */
package com.ellelin.mobile.utils.time;

import static org.junit.Assert.assertEquals;

import com.welvarel.meq.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimeJobsTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Puts back the zone captured when the test object was made, so the Berlin default does
        // not leak into later tests.
        TimeZone.setDefault(zone);
    }

    @Test
    public void datesFormatInTheEnginesPatternAndLocaleInTheDefaultZone() {
        Host.start();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        int german = AndroidSimpleDateFormatProtocol.link("EEEE, d. MMMM yyyy HH:mm", "de", "DE", "");
        int english = AndroidSimpleDateFormatProtocol.link("EEEE, MMMM d", "en", "US", "");

        // Epoch 0 is 00:00 UTC, and Berlin is one hour ahead in January, so the time reads 01:00.
        assertEquals("Donnerstag, 1. Januar 1970 01:00", AndroidSimpleDateFormatProtocol.format(german, 0));
        assertEquals("Thursday, January 1", AndroidSimpleDateFormatProtocol.format(english, 0));
        assertEquals("Europe/Berlin", AndroidTimeZoneInfoProtocol.getDefaultTimeZoneId(AndroidTimeZoneInfoProtocol.link()));
    }
}
