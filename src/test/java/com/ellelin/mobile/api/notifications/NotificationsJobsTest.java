/*
 * Drives the engine's notification protocol end to end: permission and token registration, local
 * scheduling backed by alarms and storage, posting and tapping, settings queries, and incoming
 * pushes. Each test begins by clearing static singletons by reflection and starting the host
 * again, as a fresh process would. Engine answers are text lines that start with P plus the
 * listener name and the two handler numbers passed in. Tests pick those lines with Host.await and
 * Host.lines. Many steps run main-looper work by hand with idle(), so posted callbacks have
 * happened before anything is asserted.
 */
package com.ellelin.mobile.api.notifications;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.welvarel.meq.Host.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ellelin.mobile.api.appsflyer.FcmReceiver;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welvarel.meq.Host;
import com.welvarel.meq.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.DataInputStream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationsJobsTest {
    private static final String P = "AndroidNotificationsProtocol.";
    /**
     * The tail of a failed registration's line: an error field, written as "00" and eight hex
     * digits, and then the message.
     */
    private static final String DECLINED = "0000000000, \"POST_NOTIFICATIONS permission is not granted\")";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Seconds since the epoch, one hour ahead. The alarms hold milliseconds, so they are compared
     * with time * 1000.
     */
    private final long time = System.currentTimeMillis() / 1000 + 3600;
    private MainActivity activity;
    private int h;

    @Before
    public void startAsANewProcess() throws Exception {
        // Clears the notification API's init flag, the storage singleton and Firebase's cached
        // instances, so that the next start rebuilds them. A later test calls this method again to
        // act as a restart.
        reset(AbstractNotificationsApi.class, "isInitialized", false);
        reset(NotificationsStorage.class, "INSTANCE", null);
        reset(FirebaseApp.class, "defaultApp", null);
        reset(FirebaseMessaging.class, "instance", null);
        activity = Host.start();
        h = AndroidNotificationsProtocol.link();
    }

    @After
    public void unmute() {
        // One test mutes the static push receiver; unmuting here keeps that from silencing later
        // tests.
        FirebaseRemoteMessagingService.muteReceiver(false);
    }

    @Test
    public void localRegistrationAsksForThePermissionAndAnswersTheGrant() {
        AndroidNotificationsProtocol.registerLocalNotifications(h, 101, 102);
        assertEquals(POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        // The grant must be in place before the result is answered. The test grants the permission
        // and then answers, so the success is expected after both.
        answerPermission(PERMISSION_GRANTED);
        Host.await(P + "LocalRegistrationListener_onSuccess(101, 102)");
    }

    @Test
    public void aDenialAnswersEveryWaitingRegistrationAndAGrantedPermissionAnswersAtOnce() {
        // Both registrations wait on the same permission request. The single denial below must
        // answer each of them, one local and one remote, with onFail.
        AndroidNotificationsProtocol.registerLocalNotifications(h, 111, 112);
        AndroidNotificationsProtocol.registerRemoteNotification(h, 113, 114);
        answerPermission(PERMISSION_DENIED);
        assertEquals(P + "LocalRegistrationListener_onFail(111, 112, " + DECLINED,
                Host.await(P + "LocalRegistrationListener_onFail(111, 112"));
        assertEquals(P + "RemoteRegistrationListener_onFail(113, 114, " + DECLINED,
                Host.await(P + "RemoteRegistrationListener_onFail(113, 114"));

        // Once granted, no dialog is needed.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        AndroidNotificationsProtocol.registerLocalNotifications(h, 115, 116);
        Host.await(P + "LocalRegistrationListener_onSuccess(115, 116)");
    }

    @Test
    public void remoteRegistrationAnswersTheTokenOnceAndHandsItToHelpshiftAndAppsFlyer() {
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        AndroidNotificationsProtocol.registerRemoteNotification(h, 201, 202);
        String line = Host.await(P + "RemoteRegistrationListener_onSuccess(201, 202, ");
        // The token is the quoted part of the success line, taken between its first and last
        // double quote.
        String token = line.substring(line.indexOf('"') + 1, line.lastIndexOf('"'));
        assertEquals(token, sentToken(com.ellelin.mobile.api.helpshift.FcmReceiver.class));

        // The new token reaches the messaging service, as the host starts it.
        Intent newToken = shadowOf(app).getNextStartedService();
        // Other services may have been started first, so the queue is skipped forward to the
        // NEW_TOKEN intent.
        while (!"com.google.firebase.messaging.NEW_TOKEN".equals(newToken.getAction())) {
            newToken = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(FirebaseRemoteMessagingService.class, newToken).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(token, sentToken(FcmReceiver.class));
        // Running NEW_TOKEN again after the registration has been answered must not add a second
        // onSuccess for 201/202.
        assertEquals(1, Host.lines(P + "RemoteRegistrationListener_onSuccess(201, 202").size());
    }

    @Test
    public void aFailedTokenFetchWaitsForTheNextNewTokenAndAnswersOnlyOnce() {
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS);
        // With no active network the token fetch fails, so the registration stays open until a
        // NEW_TOKEN intent arrives.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AndroidNotificationsProtocol.registerRemoteNotification(h, 211, 212);
        shadowOf(Looper.getMainLooper()).idle();
        newToken("first");
        Host.await(P + "RemoteRegistrationListener_onSuccess(211, 212, \"first\")");
        newToken("second");
        // The GL thread runs in order: once this answer is in, a second one would be too.
        AndroidNotificationsProtocol.registerLocalNotifications(h, 213, 214);
        Host.await(P + "LocalRegistrationListener_onSuccess(213, 214)");
        assertEquals(1, Host.lines(P + "RemoteRegistrationListener_onSuccess(211, 212").size());
    }

    @Test
    public void scheduleSetsAnAlarmForTheReceiverAndStoresTheNotification() throws IOException {
        // A string map and the explicit-argument overload are both tried. The id comes back in the
        // success line.
        AndroidNotificationsProtocol.scheduleLocalNotification(h,
                map("id", "7", "time", "" + time, "title", "Chest", "message", "Open it"), 301, 302);
        Host.await(P + "ScheduleListener_onSuccess(301, 302, 7)");
        AndroidNotificationsProtocol.scheduleLocalNotification(h, 8, time + 60, "Energy", "Full", "icon_notify", 303, 304);
        Host.await(P + "ScheduleListener_onSuccess(303, 304, 8)");

        List<ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        assertEquals(time * 1000, alarms.get(0).triggerAtTime);
        assertEquals(NotificationReceiver.class.getName(),
                shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());
        assertEquals((time + 60) * 1000, alarms.get(1).triggerAtTime);
        // ids() sorts, so this does not depend on the order that storage returns.
        assertArrayEquals(new int[]{7, 8}, ids());
    }

    @Test
    public void aMapWithoutTimeFailsAndARescheduledIdReplacesItsAlarm() throws IOException {
        // Without a "time" key, scheduling fails instead of using a default time.
        AndroidNotificationsProtocol.scheduleLocalNotification(h, map("id", "7", "title", "Chest"), 311, 312);
        // NOTIFICATION_PLANNING_ERROR is ordinal 14.
        assertTrue(Host.await(P + "ScheduleListener_onFail(311, 312").startsWith(
                P + "ScheduleListener_onFail(311, 312, 000000000e, "));

        AndroidNotificationsProtocol.scheduleLocalNotification(h, 7, time, "Chest", "Open it", null, 313, 314);
        Host.await(P + "ScheduleListener_onSuccess(313, 314, 7)");
        AndroidNotificationsProtocol.scheduleLocalNotification(h, 7, time + 60, "Chest", "Open it now", null, 315, 316);
        Host.await(P + "ScheduleListener_onSuccess(315, 316, 7)");
        // Scheduling id 7 again replaces its alarm and stored message rather than adding a second
        // one.
        assertEquals(1, alarms().size());
        assertEquals((time + 60) * 1000, alarms().get(0).triggerAtTime);
        assertEquals("Open it now", AndroidNotificationsProtocol.getLocalNotificationMessage(h, 7));
    }

    @Test
    public void storedNotificationsAreReadAndCancelledOneOrAll() throws Exception {
        AndroidNotificationsProtocol.scheduleLocalNotification(h, map("id", "7", "time", "" + time,
                "title", "Chest", "message", "Open it", "icon", "unknown", "reward", "gems"), 401, 402);
        Host.await(P + "ScheduleListener_onSuccess(401, 402, 7)");
        AndroidNotificationsProtocol.scheduleLocalNotification(h, 8, time, "Energy", "Full", "icon_notify", 403, 404);
        Host.await(P + "ScheduleListener_onSuccess(403, 404, 8)");

        assertEquals("Chest", AndroidNotificationsProtocol.getLocalNotificationTitle(h, 7));
        assertEquals("Open it", AndroidNotificationsProtocol.getLocalNotificationMessage(h, 7));
        // An icon that names no mipmap falls back to the default one.
        assertEquals("icon_notify", AndroidNotificationsProtocol.getLocalNotificationIcon(h, 7));
        assertEquals(time * 1000, AndroidNotificationsProtocol.getLocalNotificationTime(h, 7));
        // Keys other than id, time, title, message and icon make up the user info. It comes back
        // as a null flag, a count, then key and value strings; here that is 1, "reward", "gems".
        AndroidNotificationsProtocol.getLocalNotificationUserInfo(h, 7, 405, 406);
        DataInputStream in = Host.bytes(Host.await(P + "NotificationUserInfoListener_onSuccess(405, 406, "));
        assertFalse(in.readBoolean());
        assertEquals(1, in.readInt());
        assertEquals("reward", Host.string(in));
        assertEquals("gems", Host.string(in));

        // The first cancel removes id 7 and answers true. The second finds nothing and answers
        // false.
        assertTrue(AndroidNotificationsProtocol.cancelLocalNotification(h, 7));
        assertFalse(AndroidNotificationsProtocol.cancelLocalNotification(h, 7));
        assertArrayEquals(new int[]{8}, ids());
        assertEquals(1, alarms().size());
        AndroidNotificationsProtocol.cancelAllLocalNotifications(h);
        // Polls for up to ten seconds, every 20 ms, because the test allows cancelAll's removal to
        // land after the call returns.
        for (long end = System.currentTimeMillis() + 10000; ids().length > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertArrayEquals(new int[0], ids());
        assertEquals(0, alarms().size());

        // A cancel right after a schedule finds it.
        AndroidNotificationsProtocol.scheduleLocalNotification(h, 9, time, "Chest", "Open it", null, 407, 408);
        // No await between schedule and cancel. The cancel must still see id 9 and remove its
        // alarm.
        assertTrue(AndroidNotificationsProtocol.cancelLocalNotification(h, 9));
        assertEquals(0, alarms().size());
    }

    @Test
    public void aNotificationWithAnEmptyMessageOrNoTitleIsStillStoredAfterARestart() throws Exception {
        AndroidNotificationsProtocol.scheduleLocalNotification(h, 12, time, "Chest", "", null, 411, 412);
        Host.await(P + "ScheduleListener_onSuccess(411, 412, 12)");
        AndroidNotificationsProtocol.scheduleLocalNotification(h, map("id", "13", "time", "" + time, "message", "Open it"), 413, 414);
        Host.await(P + "ScheduleListener_onSuccess(413, 414, 13)");
        // The static state is cleared and the host started again, so the ids and texts below can
        // only come from storage.
        startAsANewProcess();
        assertArrayEquals(new int[]{12, 13}, ids());
        // An empty message is kept as "", and a map with no title reads back as "".
        assertEquals("", AndroidNotificationsProtocol.getLocalNotificationMessage(h, 12));
        assertEquals("", AndroidNotificationsProtocol.getLocalNotificationTitle(h, 13));
    }

    @Test
    public void theAlarmPostsTheNotificationAndATapHandsItsUserInfoToTheEngine() throws Exception {
        AndroidNotificationsProtocol.scheduleLocalNotification(h, map("id", "9", "time", "" + time,
                "title", "Chest", "message", "Open it", "reward", "gems"), 501, 502);
        Host.await(P + "ScheduleListener_onSuccess(501, 502, 9)");
        // Firing the alarm posts the notification under its own id 9, which is how fire() finds
        // it.
        Notification notification = fire(9);
        assertEquals("Chest", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Open it", notification.extras.getString(Notification.EXTRA_TEXT));

        tap(notification);
        AndroidNotificationsProtocol.setNotificationAppStartListener(h, 505, 506);
        AndroidNotificationsProtocol.setNotificationAppStartListener(h, 503, 504);
        // Removing the listener that was replaced leaves the current one in place.
        AndroidNotificationsProtocol.removeNotificationAppStartListener(h, 505, 506);
        // The first surface change starts the engine (NativeApp.start); Robolectric makes none.
        activity.getView().onSurfaceChanged(null, 1, 1);
        DataInputStream in = Host.bytes(Host.await(P + "NotificationAppStartListener_onStartFromNotification(503, 504, "));
        // The user info reaches the engine as UTF-8 JSON bytes, and the tap has removed the stored
        // record.
        assertEquals("{\"reward\":\"gems\"}", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        assertArrayEquals(new int[0], ids());
    }

    @Test
    public void aDismissedOrATappedNotificationWithoutUserInfoLeavesNoRecord() throws Exception {
        AndroidNotificationsProtocol.scheduleLocalNotification(h, 10, time, "Energy", "Full", null, 511, 512);
        AndroidNotificationsProtocol.scheduleLocalNotification(h, 11, time, "Chest", "Open it", null, 513, 514);
        Host.await(P + "ScheduleListener_onSuccess(513, 514, 11)");
        Notification dismissed = fire(10);
        Notification tapped = fire(11);

        // Dismissing through deleteIntent removes the record of id 10 and leaves id 11.
        dismissed.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{11}, ids());
        tap(tapped);
        // Tapping id 11, which has no user info, still removes its record.
        assertArrayEquals(new int[0], ids());
    }

    @Test
    public void settingsAnswerTheirHandlers() {
        AndroidNotificationsProtocol.getNotificationAuthorizationStatus(h, 601, 602);
        AndroidNotificationsProtocol.getNotificationAlertSetting(h, 603, 604);
        AndroidNotificationsProtocol.getNotificationBadgeSetting(h, 605, 606);
        AndroidNotificationsProtocol.getNotificationSoundSetting(h, 607, 608);
        AndroidNotificationsProtocol.getNotificationCriticalAlertSetting(h, 609, 610);
        AndroidNotificationsProtocol.getNotificationPreviewsSetting(h, 611, 612);
        // A null flag, then the ordinal: AUTHORIZED; the default channel alerts without heads-up
        // (DISABLED), shows badges and sounds (ENABLED); critical alerts NOT_SUPPORTED; UNKNOWN.
        assertStatus("AuthorizationStatusCompletionHandler_handleAuthorizationStatus(601, 602", 1);
        assertStatus("SettingCompletionHandler_handleSettingStatus(603, 604", 1);
        assertStatus("SettingCompletionHandler_handleSettingStatus(605, 606", 0);
        assertStatus("SettingCompletionHandler_handleSettingStatus(607, 608", 0);
        assertStatus("SettingCompletionHandler_handleSettingStatus(609, 610", 2);
        assertStatus("PreviewStatusCompletionHandler_handlePreviewStatus(611, 612", 0);
    }

    @Test
    public void blockedNotificationsOrChannelAndSilencedSoundsAreReported() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The channel with IMPORTANCE_NONE makes the authorization answer ordinal 3. Turning all
        // notifications off makes it 0.
        manager.createNotificationChannel(new NotificationChannel("NOTIFICATION_CHANNEL_ID", "NOTIFICATION_CHANNEL",
                NotificationManager.IMPORTANCE_NONE));
        AndroidNotificationsProtocol.getNotificationAuthorizationStatus(h, 621, 622);
        assertStatus("AuthorizationStatusCompletionHandler_handleAuthorizationStatus(621, 622", 3);
        shadowOf(manager).setNotificationsEnabled(false);
        AndroidNotificationsProtocol.getNotificationAuthorizationStatus(h, 623, 624);
        assertStatus("AuthorizationStatusCompletionHandler_handleAuthorizationStatus(623, 624", 0);

        // A silent ringer gives sound ordinal 4. With zen_mode set to 1, the answer changes to 3.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        AndroidNotificationsProtocol.getNotificationSoundSetting(h, 625, 626);
        assertStatus("SettingCompletionHandler_handleSettingStatus(625, 626", 4);
        Settings.Global.putInt(app.getContentResolver(), "zen_mode", 1);
        AndroidNotificationsProtocol.getNotificationSoundSetting(h, 627, 628);
        assertStatus("SettingCompletionHandler_handleSettingStatus(627, 628", 3);
    }

    @Test
    public void anIncomingPushPostsANotificationWithItsUserInfo() {
        push("m1", "title", "Gift", "text", "A gift waits", "reward", "gems");
        // A push is posted under the hash code of its message id, so the tests can look it up
        // again.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification("m1".hashCode());
        assertEquals("Gift", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A gift waits", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Title and text fill the notification. The remaining data keys go, as JSON, into the tap
        // intent for MainActivity.
        assertEquals("{\"reward\":\"gems\"}", tap.getStringExtra("notification-user-info"));
    }

    @Test
    public void aMutedOrAnotherReceiversPushPostsNothing() {
        // The push with origin "helpshift" is forwarded to the Helpshift receiver as its MESSAGE
        // map. The "af-uinstall-tracking" push and the push sent while muted must post nothing, so
        // no notification is counted at the end.
        push("m2", "title", "Gift", "text", "A gift waits", "origin", "helpshift");
        assertEquals("helpshift", ((Map<?, ?>) sent(com.ellelin.mobile.api.helpshift.FcmReceiver.class)
                .getSerializableExtra("MESSAGE")).get("origin"));
        push("m3", "title", "Gift", "text", "A gift waits", "af-uinstall-tracking", "true");
        AndroidNotificationsProtocol.muteReceiver(h, true);
        push("m4", "title", "Gift", "text", "A gift waits");
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    private void answerPermission(int result) {
        // Delivers the permission result through the activity callback, with request code 1900 and
        // the single permission.
        activity.onRequestPermissionsResult(1900, new String[]{POST_NOTIFICATIONS}, new int[]{result});
    }

    private void newToken(String token) {
        // Simulates Firebase handing the service a new token, then runs the main-looper work that
        // this posts.
        Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token);
        Robolectric.buildService(FirebaseRemoteMessagingService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The data arguments are key/value pairs; an odd count throws ArrayIndexOutOfBoundsException
     * at the last key.
     */
    private void push(String id, String... data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("google.message_id", id);
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        Robolectric.buildService(FirebaseRemoteMessagingService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans backwards, so the latest broadcast aimed explicitly at the receiver class wins. It
     * returns null if there is none, and sentToken then fails with a NullPointerException.
     */
    private Intent sent(Class<?> receiver) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).getComponent() != null && sent.get(i).getComponent().getClassName().equals(receiver.getName())) {
                return sent.get(i);
            }
        }
        return null;
    }

    private String sentToken(Class<?> receiver) {
        return sent(receiver).getStringExtra("TOKEN");
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /** Fires the alarm of a stored notification and answers the notification it posts. */
    private Notification fire(int id) {
        // The alarm is matched on both trigger time and the "notification-id" extra, because
        // several alarms can share a time.
        long at = AndroidNotificationsProtocol.getLocalNotificationTime(h, id);
        for (ScheduledAlarm alarm : alarms()) {
            if (alarm.triggerAtTime == at && shadowOf(alarm.operation).getSavedIntent().getIntExtra("notification-id", -1) == id) {
                shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    /** Taps a notification: it starts MainActivity, which the host hands the new intent. */
    private void tap(Notification notification) throws Exception {
        // Sending the content intent queues an activity start. Other starts may come first, so the
        // queue is skipped to MainActivity before the intent is given to the running activity.
        notification.contentIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        while (!MainActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedActivity();
        }
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, started);
    }

    private void assertStatus(String call, int ordinal) {
        // Builds the expected line as "00" plus the ordinal in eight hex digits. For example,
        // ordinal 2 gives ", 0000000002)".
        assertEquals(P + call + ", 00" + String.format("%08x", ordinal) + ")", Host.await(P + call));
    }

    private int[] ids() {
        try {
            // Reads the id list as a null flag that must be false, a count, then each id. Sorting
            // makes the comparison independent of order.
            DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(
                    AndroidNotificationsProtocol.getLocalNotifications(h)));
            assertFalse(in.readBoolean());
            int[] ids = new int[in.readInt()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = in.readInt();
            }
            java.util.Arrays.sort(ids);
            return ids;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void reset(Class<?> type, String field, Object value) throws Exception {
        // Sets a static field, since the target is null; an instance field here would throw.
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
