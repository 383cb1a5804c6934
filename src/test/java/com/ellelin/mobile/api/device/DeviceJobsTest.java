/*
 * Checks the Android device protocol's answers about the device, the app, the display and the
 * media volume under Robolectric. Tests start the host activity and link a handle. They then
 * change system state such as settings, the default locale and time zone, the GL view's surface
 * size, or the music volume plus a broadcast. Finally they read either direct return values or the
 * listener lines the protocol reports. Surface changes and listener edits are queued on the GL
 * view's event queue, so they run in the order queued, while volume broadcasts are delivered by
 * idling the main looper.
 */
package com.ellelin.mobile.api.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;

import com.welvarel.meq.Host;
import com.welvarel.meq.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Captured when the test instance is made, before any test changes them, because both defaults
     * are shared by the whole JVM.
     */
    private final Locale locale = Locale.getDefault();
    private final TimeZone timeZone = TimeZone.getDefault();

    @After
    public void restoreLocaleAndZone() {
        Locale.setDefault(locale);
        TimeZone.setDefault(timeZone);
    }

    @Test
    public void answersTheDeviceAndAppFacts() throws IOException {
        MainActivity activity = Host.start();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Locale.setDefault(new Locale("de", "AT"));
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        int h = AndroidDeviceApiProtocol.link();

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(AndroidDeviceApiProtocol.getInfo(h)));
        assertFalse(in.readBoolean());
        Map<String, String> info = new HashMap<>();
        // The info payload is a false null flag and a count, then key and value strings in pairs.
        for (int n = in.readInt(); n > 0; n--) {
            info.put(Host.string(in), Host.string(in));
        }
        // The high half is the Android ID's String hashCode widened to long, and the low half is
        // the complement of that value shifted left 16; a hash of 1 would give halves 1 and
        // -65537.
        long hash = "9774d56d682e549c".hashCode();
        String deviceId = new UUID(hash, ~(hash << 16)).toString();
        assertEquals(deviceId, AndroidDeviceApiProtocol.getDeviceId(h));
        assertEquals(deviceId, info.get("device.id"));
        assertEquals(AndroidDeviceApiProtocol.getABI(h), info.get("app.library.abi"));
        assertEquals("1.0", AndroidDeviceApiProtocol.getAppVersion(h));
        assertEquals("1.0", info.get("android.version.name"));
        assertEquals("de_AT", AndroidDeviceApiProtocol.getLocale(h));
        assertEquals("de_AT", info.get("device.locale"));
        assertEquals("de", AndroidDeviceApiProtocol.getDefaultLanguage(h));
        assertEquals("JST", AndroidDeviceApiProtocol.getTimeZone(h));
        // Tokyo's raw offset in milliseconds: 9 hours is 32400000.
        assertEquals(32400000, AndroidDeviceApiProtocol.getTimeZoneRawOffset(h));
        assertEquals("32400000", info.get("device.timezone.raw.offset"));
        assertEquals("Android", info.get("system.name"));
        assertEquals("sym", info.get("symbol.format"));
        // getInfo with a default answers a known key's value, and the default for a key it does
        // not have.
        assertEquals("android", AndroidDeviceApiProtocol.getInfo(h, "platform.name", "none"));
        assertEquals("none", AndroidDeviceApiProtocol.getInfo(h, "flexion.channel", "none"));
    }

    @Test
    public void tellsTheDisplayMetricsTheGlViewSets() throws IOException {
        MainActivity activity = Host.start();
        int h = AndroidDeviceApiProtocol.link();
        // Registered before the surface change, so the first size reaches it.
        AndroidDeviceApiProtocol.addDisplayMetricsChangedListener(h, 11, 12);
        surface(activity, 640, 360);

        String line = Host.await("AndroidDeviceApiProtocol.DisplayMetricsChangedListener_onDisplayMetricsChanged(11, 12, ");
        DataInputStream in = Host.bytes(line);
        // Payload: a false null flag, then width, height and density dpi as ints, then density as
        // a float.
        assertFalse(in.readBoolean());
        assertEquals(640, in.readInt());
        assertEquals(360, in.readInt());
        assertEquals(activity.getResources().getDisplayMetrics().densityDpi, in.readInt());
        assertEquals(activity.getResources().getDisplayMetrics().density, in.readFloat(), 0);
        // The stored display-metrics bytes equal the line's whole payload, read again from the
        // start.
        assertArrayEquals(AndroidDeviceApiProtocol.getDisplayMetricsData(h), Host.bytes(line).readAllBytes());
    }

    @Test
    public void anUnchangedSizeTellsNoOneAndARemovedListenerHearsNoMore() {
        MainActivity activity = Host.start();
        int h = AndroidDeviceApiProtocol.link();
        AndroidDeviceApiProtocol.addDisplayMetricsChangedListener(h, 13, 14);
        // The second call repeats the same size, which must not be reported again.
        surface(activity, 640, 360);
        surface(activity, 640, 360);
        // Queued behind the surface changes on the same queue, so the swap happens after both
        // 640x360 events and before the rotated one.
        activity.getView().queueEvent(() -> {
            AndroidDeviceApiProtocol.removeDisplayMetricsChangedListener(h, 13, 14);
            AndroidDeviceApiProtocol.addDisplayMetricsChangedListener(h, 15, 16);
        });
        surface(activity, 360, 640);

        // Awaiting the new listener's line ensures the rotated size was handled before the old
        // listener's lines are counted.
        Host.await("AndroidDeviceApiProtocol.DisplayMetricsChangedListener_onDisplayMetricsChanged(15, 16, ");
        assertEquals(1, Host.lines("AndroidDeviceApiProtocol.DisplayMetricsChangedListener_onDisplayMetricsChanged(13, 14, ").size());
    }

    @Test
    public void tellsTheMediaVolumeStateWhenABroadcastFlipsIt() {
        MainActivity activity = Host.start();
        int h = AndroidDeviceApiProtocol.link();
        // Level 0 with a music-stream volume broadcast turns the state off before any listener is
        // added.
        volume(activity, 0, new Intent(VolumeChangesBroadcastReceiver.VOLUME_CHANGED_ACTION)
                .putExtra(VolumeChangesBroadcastReceiver.EXTRA_VOLUME_STREAM_TYPE, AudioManager.STREAM_MUSIC));
        assertFalse(AndroidDeviceApiProtocol.isMediaVolumeOn(h));
        AndroidDeviceApiProtocol.addMediaVolumeStateListener(h, 21, 22);

        // A headset plug broadcast also makes the protocol re-read the volume, now 5.
        volume(activity, 5, new Intent(Intent.ACTION_HEADSET_PLUG));
        assertTrue(AndroidDeviceApiProtocol.isMediaVolumeOn(h));
        Host.await("AndroidDeviceApiProtocol.MediaVolumeStateListener_onMediaVolumeStateChanged(21, 22, true)");
        AndroidDeviceApiProtocol.removeMediaVolumeStateListener(h, 21, 22);
    }

    @Test
    public void onlyAMusicStreamFlipIsTold() {
        MainActivity activity = Host.start();
        int h = AndroidDeviceApiProtocol.link();
        Intent music = new Intent(VolumeChangesBroadcastReceiver.VOLUME_CHANGED_ACTION)
                .putExtra(VolumeChangesBroadcastReceiver.EXTRA_VOLUME_STREAM_TYPE, AudioManager.STREAM_MUSIC);
        volume(activity, 5, music);
        AndroidDeviceApiProtocol.addMediaVolumeStateListener(h, 23, 24);

        // A ring-stream broadcast is ignored, even though the music level is now 0.
        volume(activity, 0, new Intent(VolumeChangesBroadcastReceiver.VOLUME_CHANGED_ACTION)
                .putExtra(VolumeChangesBroadcastReceiver.EXTRA_VOLUME_STREAM_TYPE, AudioManager.STREAM_RING));
        // A music broadcast at level 3 keeps the state on, so nothing is reported.
        volume(activity, 3, music);
        // The interruption-filter broadcast makes the protocol see level 0 and report false, the
        // only line expected.
        volume(activity, 0, new Intent(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED));
        Host.await("AndroidDeviceApiProtocol.MediaVolumeStateListener_onMediaVolumeStateChanged(23, 24, ");
        assertEquals(Collections.singletonList("AndroidDeviceApiProtocol.MediaVolumeStateListener_onMediaVolumeStateChanged(23, 24, false)"),
                Host.lines("AndroidDeviceApiProtocol.MediaVolumeStateListener_onMediaVolumeStateChanged(23, 24, "));
        AndroidDeviceApiProtocol.removeMediaVolumeStateListener(h, 23, 24);
    }

    /**
     * The GL thread's surface change, as the renderer gets it.
     */
    private static void surface(MainActivity activity, int width, int height) {
        // Runs onSurfaceChanged on the GL view's event queue with a null GL object, in order with
        // other queued events.
        activity.getView().queueEvent(() -> activity.getView().onSurfaceChanged(null, width, height));
    }

    private static void volume(MainActivity activity, int level, Intent broadcast) {
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
        activity.sendBroadcast(broadcast);
        // Delivers the broadcast now, so the state is updated before the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
