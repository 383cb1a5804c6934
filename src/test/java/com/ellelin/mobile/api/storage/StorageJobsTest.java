/*
 * Checks, under Robolectric, the directory paths the storage protocol reports for a linked handle
 * against the paths of the running activity. The first test mounts external storage before linking
 * and expects the cache, files and external files paths to match the activity's own paths, with no
 * SD card. The second test reads the external path before mounting and expects null. It then
 * points the storage API at a two-volume activity to find the removable card, and rebinds the main
 * activity afterwards.
 */
package com.ellelin.mobile.api.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Environment;

import com.welvarel.meq.Host;
import com.welvarel.meq.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StorageJobsTest {

    /**
     * A device with two volumes: one not available now (null) and a removable SD card.
     */
    public static class TwoVolumes extends Activity {
        /**
         * Set by the test before initialize, and returned as the second volume.
         */
        File card;

        @Override
        public File[] getExternalFilesDirs(String type) {
            // The null entry comes first, so the card lookup has to step past an unavailable
            // volume to reach it.
            return new File[]{null, card};
        }
    }

    @Test
    public void theEngineGetsTheAppDirectories() {
        MainActivity activity = Host.start();
        // Mounted before link, so the activity's external files directory exists to compare
        // against.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int handle = AndroidStorageApiProtocol.link();

        assertEquals(activity.getCacheDir().getAbsolutePath(), AndroidStorageApiProtocol.getCacheDirectory(handle));
        assertEquals(activity.getFilesDir().getAbsolutePath(), AndroidStorageApiProtocol.getFilesDirectory(handle));
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), AndroidStorageApiProtocol.getExternalFilesDirectory(handle));
        // This device has no removable volume.
        assertNull(AndroidStorageApiProtocol.getSDCardDirectory(handle));
    }

    @Test
    public void externalPathsNeedMountedStorageAndTheCardIsFoundPastAnUnavailableVolume() throws Exception {
        MainActivity activity = Host.start();
        int handle = AndroidStorageApiProtocol.link();
        // External storage has not been mounted yet in this test, so no external path is reported.
        assertNull(AndroidStorageApiProtocol.getExternalFilesDirectory(handle));

        TwoVolumes device = Robolectric.buildActivity(TwoVolumes.class).get();
        device.card = new File(activity.getCacheDir(), "card");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Flags the card path as removable, the property that sets it apart from the unavailable
        // first volume.
        ShadowEnvironment.setExternalStorageRemovable(device.card, true);
        AndroidStorageApi.initialize(device);
        try {
            // A fresh link made after initialize reads from the two-volume activity, and expects a
            // "com.welvarel.meq" child of the card.
            assertEquals(new File(device.card, "com.welvarel.meq").getAbsolutePath(),
                    AndroidStorageApiProtocol.getSDCardDirectory(AndroidStorageApiProtocol.link()));
        } finally {
            // Rebinding in finally means a failed assertion cannot leave the storage API bound to
            // the throwaway activity.
            AndroidStorageApi.initialize(activity);
        }
    }
}
