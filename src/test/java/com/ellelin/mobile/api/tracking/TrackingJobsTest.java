/*
 * Checks that on Android the tracking protocol reports a fixed authorization status through a
 * linked handle, as five bytes.
 */
package com.ellelin.mobile.api.tracking;

import static org.junit.Assert.assertArrayEquals;

import com.welvarel.meq.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingJobsTest {

    @Test
    public void theStatusOnAndroidIsNotDetermined() {
        Host.start();
        int h = AndroidTrackingApiProtocol.link();
        // A null flag, then the ordinal of NOT_DETERMINED.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 3}, AndroidTrackingApiProtocol.getTrackingAuthorizationStatus(h));
    }
}
