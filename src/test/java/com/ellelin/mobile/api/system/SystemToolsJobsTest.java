/*
 * Exercises the system tools protocol end to end under Robolectric. Most tests start the host
 * activity, link a handle, call one protocol method, and then check its return value or a callback
 * line read back by prefix through Host.await. The permission tests also drive PermissionChecker
 * directly, with a listener that records "granted" or "denied" strings. The store-review, memory,
 * install, share, clipboard, dialog and settings calls are checked against Robolectric shadows,
 * and the main looper is idled wherever the result only appears after posted work runs.
 */
package com.ellelin.mobile.api.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.test.platform.app.InstrumentationRegistry;

import com.welvarel.meq.Host;
import com.welvarel.meq.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SystemToolsJobsTest {
    /**
     * WRITE_APP_SPECIFIC_EXTERNAL_STORAGE as the engine sends it: a null flag, then the ordinal.
     */
    private static final byte[] STORAGE = {0, 0, 0, 0, 0};

    @Test
    public void theEnginesPermissionIsHeldAndGranted() {
        Host.start();
        int h = AndroidSystemToolsProtocol.link();
        // hasPermission answers true, and askForPermission then reports granted, with ids 31 and
        // 32 echoed first and the result printed as 0000000000.
        assertTrue(AndroidSystemToolsProtocol.hasPermission(h, STORAGE));
        AndroidSystemToolsProtocol.askForPermission(h, STORAGE, 31, 32);
        Host.await("AndroidSystemToolsProtocol.PermissionListener_onPermissionGranted(31, 32, 0000000000)");
    }

    @Test
    public void theCheckerGrantsAHeldPermissionWithoutAsking() {
        MainActivity activity = Host.start();
        // Granting on the application shadow makes the check pass at once, and the null last
        // request below shows that no system request was raised.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        List<String> heard = new ArrayList<>();
        PermissionChecker.check(activity, Manifest.permission.CAMERA, listener(heard));
        assertEquals(List.of("granted " + Manifest.permission.CAMERA), heard);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void theCheckerAsksAndHearsOnlyItsOwnResultOnce() {
        MainActivity activity = Host.start();
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        List<String> heard = new ArrayList<>();
        PermissionChecker.check(activity, Manifest.permission.CAMERA, listener(heard));
        // The checker asks with request code 6937, and results carrying any other code must be
        // ignored.
        assertEquals(6937, shadowOf(activity).getLastRequestedPermission().requestCode);

        int[] granted = {PackageManager.PERMISSION_GRANTED};
        // A result for a different code and permission must not reach the listener.
        activity.onRequestPermissionsResult(1900, new String[]{Manifest.permission.POST_NOTIFICATIONS}, granted);
        assertTrue(heard.isEmpty());
        // An empty grant array is delivered as denied, and the granted result that follows for the
        // same code is not heard, so each request gets a single answer.
        activity.onRequestPermissionsResult(6937, new String[]{Manifest.permission.CAMERA}, new int[0]);
        activity.onRequestPermissionsResult(6937, new String[]{Manifest.permission.CAMERA}, granted);
        assertEquals(List.of("denied " + Manifest.permission.CAMERA), heard);
    }

    @Test
    public void theReviewFlowAnswersWhetherItShowed() {
        // Nothing pauses the activity here, so the flow reports that no review card showed.
        Host.start();
        int h = AndroidSystemToolsProtocol.link();
        AndroidSystemToolsProtocol.askRateApplication(h, 41, 42);
        Host.await("AndroidSystemToolsProtocol.RequestRatingListener_onShown(41, 42, false)");
    }

    @Test
    public void aReviewCardThatPausesTheGameCountsAsShownForThatRequestOnly() {
        MainActivity activity = Host.start();
        int h = AndroidSystemToolsProtocol.link();
        AndroidSystemToolsProtocol.askRateApplication(h, 43, 44);
        // The card covers the game while the flow runs.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        Host.await("AndroidSystemToolsProtocol.RequestRatingListener_onShown(43, 44, true)");
        // Resumed before the next request, so the earlier pause must not carry over and the second
        // request answers false.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);

        AndroidSystemToolsProtocol.askRateApplication(h, 45, 46);
        Host.await("AndroidSystemToolsProtocol.RequestRatingListener_onShown(45, 46, false)");
    }

    @Test
    public void answersMemoryUptimeApkPathAndInstallFacts() {
        MainActivity activity = Host.start();
        int h = AndroidSystemToolsProtocol.link();
        AndroidSystemToolsProtocol.getMemoryUsageMb(h, 51, 52);
        // Only the prefix is fixed because the megabyte count varies, so the line is checked to
        // end in a number.
        String line = Host.await("AndroidSystemToolsProtocol.MemoryUsageListener_onMemoryUsageUpdated(51, 52, ");
        assertTrue(line, line.matches(".*, \\d+\\)"));
        // An exact match relies on Robolectric's SystemClock not moving between the two reads.
        assertEquals(SystemClock.elapsedRealtime(), AndroidSystemToolsProtocol.getSystemUptime(h));
        assertEquals(activity.getPackageCodePath(), AndroidSystemToolsProtocol.getApkPath(h));
        // Default location, with last byte 0, while the next test expects 1 once the app is
        // flagged as on external storage.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0}, AndroidSystemToolsProtocol.getInstallLocation(h));
        // No install source has been set, so the app is not counted as installed from a market.
        assertFalse(AndroidSystemToolsProtocol.wasInstalledFromMarket(h));
    }

    @Test
    public void aStoreInstallOnTheSdCardIsToldSo() {
        MainActivity activity = Host.start();
        String name = activity.getPackageName();
        // Gives the package an installer name so that it counts as a market install, and leaves
        // the initiating package null.
        shadowOf(activity.getPackageManager()).setInstallSourceInfo(name, null, "com.sec.android.app.samsungapps");
        // Both changes are made on the package manager shadow before link, so the reported install
        // location becomes the SD card value 1.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(name).applicationInfo.flags
                |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        int h = AndroidSystemToolsProtocol.link();
        assertTrue(AndroidSystemToolsProtocol.wasInstalledFromMarket(h));
        assertArrayEquals(new byte[]{0, 0, 0, 0, 1}, AndroidSystemToolsProtocol.getInstallLocation(h));
    }

    @Test
    public void sharesTheTextUnderItsTitleAndCopiesToTheClipboard() {
        MainActivity activity = Host.start();
        int h = AndroidSystemToolsProtocol.link();
        // The text comes first and the title second; the call starts one chooser that wraps a
        // text/plain SEND intent.
        AndroidSystemToolsProtocol.shareString(h, "Come and play", "An invitation");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Come and play", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("An invitation", send.getStringExtra(Intent.EXTRA_TITLE));

        AndroidSystemToolsProtocol.putToClipboard(h, "CODE-123");
        // Idling the main looper lets any work posted there finish before the clip is read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aThreeButtonDialogAnswersTheButtonPressed() {
        Host.start();
        int h = AndroidSystemToolsProtocol.link();
        // Arguments are title, message, three button labels, the flag that makes the dialog
        // non-cancelable when true (see the next test), and the two ids echoed in the result.
        AndroidSystemToolsProtocol.showDialog(h, "Update", "A new level is out", "Play", "Quit", "Later", false, 61, 62);
        // Idle first so that the dialog exists before getLatestAlertDialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new level is out", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // NEUTRAL
        Host.await("AndroidSystemToolsProtocol.DialogResultListener_onDialogFinished(61, 62, 0000000002)");
    }

    @Test
    public void aForcedOneButtonDialogCannotBeDismissedAndACancelableOneSendsNothingWhenDismissed() throws Exception {
        MainActivity activity = Host.start();
        int h = AndroidSystemToolsProtocol.link();
        // A null negative label and an empty neutral label both leave their buttons hidden, as the
        // visibility checks confirm.
        AndroidSystemToolsProtocol.showDialog(h, "Sorry", "Try again later", "OK", null, "", true, 63, 64);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(android.view.View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals(android.view.View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // POSITIVE
        Host.await("AndroidSystemToolsProtocol.DialogResultListener_onDialogFinished(63, 64, 0000000000)");

        // A cancelable dialog that is cancelled rather than clicked.
        AndroidSystemToolsProtocol.showDialog(h, "Leave?", "", "Yes", "No", null, false, 65, 66);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // A marker queued on the view's event queue and awaited ensures that any result the cancel
        // had queued there would already be logged before checking that none was.
        CountDownLatch gl = new CountDownLatch(1);
        activity.getView().queueEvent(gl::countDown);
        assertTrue(gl.await(10, TimeUnit.SECONDS));
        assertTrue(Host.lines("AndroidSystemToolsProtocol.DialogResultListener_onDialogFinished(65, 66, ").isEmpty());
    }

    @Test
    public void opensTheSystemAndNotificationSettings() {
        MainActivity activity = Host.start();
        PackageManager manager = activity.getPackageManager();
        // Registers a resolvable settings activity for each action; without these, both calls
        // return false, as the next test shows.
        shadowOf(manager).addResolveInfoForIntent(new Intent(Settings.ACTION_SETTINGS), settings());
        shadowOf(manager).addResolveInfoForIntent(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS), settings());
        int h = AndroidSystemToolsProtocol.link();

        assertTrue(AndroidSystemToolsProtocol.openSystemSettings(h));
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(AndroidSystemToolsProtocol.openNotificationsSettings(h));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.getAction());
        assertEquals(activity.getPackageName(), started.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void withoutASettingsScreenNothingOpens() {
        MainActivity activity = Host.start();
        int h = AndroidSystemToolsProtocol.link();
        // Nothing resolves either intent, so both calls answer false and start no activity.
        assertFalse(AndroidSystemToolsProtocol.openSystemSettings(h));
        assertFalse(AndroidSystemToolsProtocol.openNotificationsSettings(h));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * A minimal ResolveInfo naming a settings activity, enough for the package manager shadow to
     * resolve the intents.
     */
    private static ResolveInfo settings() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "com.android.settings.Settings";
        return info;
    }

    /**
     * Records each callback in order as "granted <permission>" or "denied <permission>", so tests
     * compare the whole list and catch a second answer.
     */
    private static PermissionChecker.Listener listener(List<String> heard) {
        return new PermissionChecker.Listener() {
            @Override
            public void onGranted(String permission) {
                heard.add("granted " + permission);
            }

            @Override
            public void onDenied(String permission) {
                heard.add("denied " + permission);
            }
        };
    }
}
