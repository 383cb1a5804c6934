/*
 * Robolectric tests for AndroidInAppUpdatesProtocolApi, which connects the game to the in-app
 * update flow of Play, here driven through static fields on AppUpdateManager. Each test calls
 * start to set the offered update and launch the game. It then asks for update info, starts an
 * update with a serialized update type, and checks the listener lines and the update screen the
 * activity started. Each start needs fresh info from requestAppUpdateInfo, and a choice the user
 * makes on the update screen is kept until a user actions listener is registered.
 */
package com.ellelin.mobile.api.inappupdates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ellelin.mobile.utils.RenderingThreadRunner;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.welvarel.meq.Host;
import com.welvarel.meq.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.DataInputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class InAppUpdatesJobsTest {
    /**
     * A serialized update type in the layout that readEnum reads: one false boolean byte, then the
     * big-endian int 1; IMMEDIATE carries 2 the same way.
     */
    private static final byte[] FLEXIBLE = {0, 0, 0, 0, 1};
    private static final byte[] IMMEDIATE = {0, 0, 0, 0, 2};
    /**
     * Prefix of every listener line the protocol emits.
     */
    private static final String P = "AndroidInAppUpdatesProtocolApi.";

    private MainActivity activity;
    private int handle;

    /** Starts the game with Play offering an update in the given state (2 available, 3 in progress). */
    private void start(int availability, int installStatus) {
        // The listeners are cleared and the update is set before Host.start, because an update
        // that is in progress is acted on at launch.
        AppUpdateManager.listeners.clear();
        // Only availability and installStatus vary between tests; the other values come back in
        // the info record read in findsAnUpdateAndStartsItFlexibly.
        AppUpdateManager.availableUpdate = new AppUpdateInfo(42, availability, installStatus, 3, 4, 0, 1000);
        activity = Host.start();
        handle = AndroidInAppUpdatesProtocolApi.link();
    }

    @After
    public void reset() {
        // This state is static, so it is reset here and the next test's start sees none of it.
        AppUpdateManager.availableUpdate = null;
        AppUpdateManager.listeners.clear();
    }

    /** The Play update screen the game started. */
    private ShadowActivity.IntentForResult updateScreen() {
        // Idling first lets the work posted to the main looper run, so that a screen started from
        // there is found.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.play.core.appupdate.UPDATE", started.intent.getAction());
        return started;
    }

    private static int readEnum(DataInputStream in) throws IOException {
        // Each enum is written as a boolean that must be false, followed by its int, so a true
        // flag fails here.
        assertFalse(in.readBoolean());
        return in.readInt();
    }

    @Test
    public void findsAnUpdateAndStartsItFlexibly() throws IOException {
        start(2, 0);
        AndroidInAppUpdatesProtocolApi.requestAppUpdateInfo(handle, 1, 2);
        // The info follows the listener ids as bytes, and the reads below must follow the order in
        // which its fields are written.
        DataInputStream in = Host.bytes(Host.await(P + "RequestAppUpdateInfoListener_onSuccess(1, 2, "));
        assertFalse(in.readBoolean());
        assertEquals(42, in.readInt());
        assertEquals(0, in.readLong());
        assertEquals(1000, in.readLong());
        assertTrue(in.readBoolean());
        assertTrue(in.readBoolean());
        assertEquals(PlayInstallStatus.UNKNOWN.ordinal(), readEnum(in));
        assertEquals(PlayUpdateAvailability.UPDATE_AVAILABLE.ordinal(), readEnum(in));
        assertEquals(PlayUpdateType.UNKNOWN.ordinal(), readEnum(in));
        assertEquals(4, in.readInt());
        assertEquals(3, readEnum(in));

        // The listener is registered before the start, so the user's acceptance below has a
        // listener to reach at once.
        AndroidInAppUpdatesProtocolApi.registerUserActionsListener(handle, 3, 4);
        AndroidInAppUpdatesProtocolApi.startUpdate(handle, FLEXIBLE, 5, 6);
        // The success line repeats the requested type, here the 1 encoded in FLEXIBLE.
        Host.await(P + "StartUpdateListener_onSuccess(5, 6, 0000000001)");
        ShadowActivity.IntentForResult screen = updateScreen();
        // The flexible flow starts its screen with request code 900002, and the immediate flow
        // uses 900003.
        assertEquals(900002, screen.requestCode);
        // RESULT_OK on the flexible screen is reported as the user accepting the install.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, null);
        Host.await(P + "UserActionsListener_onUserAcceptedToInstallFlexibleUpdate(3, 4)");
    }

    @Test
    public void startingNeedsFreshInfoAndAnAllowedType() {
        start(2, 0);
        // No info has been requested yet, so the start is refused with
        // onNeedToRequestAppUpdateInfo.
        AndroidInAppUpdatesProtocolApi.startUpdate(handle, IMMEDIATE, 7, 8);
        Host.await(P + "StartUpdateListener_onNeedToRequestAppUpdateInfo(7, 8, 0000000002)");
        AndroidInAppUpdatesProtocolApi.requestAppUpdateInfo(handle, 9, 10);
        Host.await(P + "RequestAppUpdateInfoListener_onSuccess(9, 10, ");
        // Type 0 is answered as not allowed.
        AndroidInAppUpdatesProtocolApi.startUpdate(handle, new byte[]{0, 0, 0, 0, 0}, 11, 12);
        Host.await(P + "StartUpdateListener_onPlayUpdateTypeIsNotAllowed(11, 12, 0000000000)");
        AndroidInAppUpdatesProtocolApi.startUpdate(handle, IMMEDIATE, 13, 14);
        Host.await(P + "StartUpdateListener_onSuccess(13, 14, 0000000002)");
        assertEquals(900003, updateScreen().requestCode);
        // One launch per info.
        AndroidInAppUpdatesProtocolApi.startUpdate(handle, IMMEDIATE, 15, 16);
        Host.await(P + "StartUpdateListener_onNeedToRequestAppUpdateInfo(15, 16, 0000000002)");

        // With no update offered, the info request still succeeds, but a flexible start is not
        // allowed.
        AppUpdateManager.availableUpdate = null;
        AndroidInAppUpdatesProtocolApi.requestAppUpdateInfo(handle, 17, 18);
        Host.await(P + "RequestAppUpdateInfoListener_onSuccess(17, 18, ");
        AndroidInAppUpdatesProtocolApi.startUpdate(handle, FLEXIBLE, 19, 20);
        Host.await(P + "StartUpdateListener_onPlayUpdateTypeIsNotAllowed(19, 20, 0000000001)");
    }

    @Test
    public void anUpdateInProgressResumesImmediatelyAtLaunchAndTheChoiceWaitsForAListener() {
        start(3, 2);
        // Because an update is in progress at launch, the game resumes it at once through the
        // immediate screen, with the appUpdateType extra set to 1.
        ShadowActivity.IntentForResult screen = updateScreen();
        assertEquals(900003, screen.requestCode);
        assertEquals(1, screen.intent.getIntExtra("appUpdateType", -1));
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The cancel is not reported while no user actions listener is registered.
        assertTrue(Host.lines(P + "UserActionsListener_").isEmpty());
        // From the GL thread, as the engine calls: after the result that thread already handled.
        new RenderingThreadRunner().run(() -> AndroidInAppUpdatesProtocolApi.registerUserActionsListener(handle, 21, 22));
        // Registering the listener then delivers the kept cancel as a declined immediate update.
        Host.await(P + "UserActionsListener_onUserDeclinedToInstallImmediateUpdate(21, 22)");
    }

    @Test
    public void aDownloadedFlexibleUpdateInstallsAndReportsItsState() throws IOException {
        start(2, 11);
        AndroidInAppUpdatesProtocolApi.requestAppUpdateInfo(handle, 23, 24);
        Host.await(P + "RequestAppUpdateInfoListener_onSuccess(23, 24, ");
        AndroidInAppUpdatesProtocolApi.startUpdate(handle, FLEXIBLE, 25, 26);
        Host.await(P + "StartUpdateListener_onSuccess(25, 26, ");
        // Of the two install state listeners, the second is removed before installing, so only 27,
        // 28 should get the state.
        AndroidInAppUpdatesProtocolApi.registerInstallStateListener(handle, 27, 28);
        AndroidInAppUpdatesProtocolApi.registerInstallStateListener(handle, 29, 30);
        AndroidInAppUpdatesProtocolApi.unregisterInstallStateListener(handle, 29, 30);
        AndroidInAppUpdatesProtocolApi.installFlexibleUpdate(handle);

        // The state record holds a false flag, 1000, the error code enum, 1000 again, the status
        // enum and the type enum, read in that order.
        DataInputStream in = Host.bytes(Host.await(P + "InstallStateListener_onStateUpdated(27, 28, "));
        assertFalse(in.readBoolean());
        assertEquals(1000, in.readLong());
        assertEquals(PlayInstallErrorCode.NO_ERROR.ordinal(), readEnum(in));
        assertEquals(1000, in.readLong());
        assertEquals(PlayInstallStatus.INSTALLING.ordinal(), readEnum(in));
        assertEquals(PlayUpdateType.FLEXIBLE.ordinal(), readEnum(in));
        // The unregistered listener receives nothing.
        assertTrue(Host.lines(P + "InstallStateListener_onStateUpdated(29, 30").isEmpty());
    }
}
