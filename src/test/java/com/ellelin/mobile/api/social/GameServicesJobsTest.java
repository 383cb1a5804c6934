/*
 * Drives the engine's game-services protocol against a Play Games fake whose player, achievements,
 * scores and availability are static fields. Each test starts the host and links a handle. An
 * @After hook puts the fake back to no player, empty maps and SUCCESS availability. Most calls are
 * answered as text lines prefixed with P, read with Host.await. Failure lines carry the error as
 * "00" plus the ordinal in eight hex digits, then a message.
 */
package com.ellelin.mobile.api.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.welvarel.meq.Host;
import com.welvarel.meq.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.DataInputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class GameServicesJobsTest {
    private static final String P = "AndroidGameServicesProtocol.";

    private MainActivity activity;
    private int handle;

    @Before
    public void start() {
        activity = Host.start();
        handle = AndroidGameServicesProtocol.link();
    }

    @After
    public void reset() {
        PlayGames.player = null;
        PlayGames.achievements.clear();
        PlayGames.scores.clear();
        GoogleApiAvailability.availability = ConnectionResult.SUCCESS;
    }

    /** "00" and the ordinal: an error as the protocol writes it. */
    private static String hex(GameServiceError error) {
        // For example, an error with ordinal 4 gives "0000000004".
        return String.format("00%08x", error.ordinal());
    }

    /** Gives Play Games a player and signs the game in, as the engine does first. */
    private void signIn() {
        // A fake player whose only values are the id "p42" and the name "Nick". The profile checks
        // below rely on exactly these.
        PlayGames.player = new Player() {
            @Override
            public String getPlayerId() {
                return "p42";
            }

            @Override
            public String getDisplayName() {
                return "Nick";
            }
        };
        AndroidGameServicesProtocol.signIn(handle, 1, 2);
        // Sign-in must have succeeded before the calls that need a player. Tests that skip this
        // expect refusals.
        Host.await(P + "SignInStatusListener_onChanged(1, 2, true, ");
    }

    /** The request code of the screen the game started, after the main looper ran the listeners. */
    private int startedScreen(String action) {
        // The screen is started by listeners posted to the main looper, so they must run before
        // the next started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        return started.requestCode;
    }

    @Test
    public void signsInAndHandsOverTheProfile() throws IOException {
        signIn();
        // The profile bytes are a null flag, the id, five empty strings, the nickname, a 36-char
        // string and a last empty string.
        DataInputStream in = Host.bytes(Host.lines(P + "SignInStatusListener_onChanged(1, 2, true, ").get(0));
        assertFalse(in.readBoolean());
        assertEquals("p42", Host.string(in));
        for (int i = 0; i < 5; i++) {
            assertEquals("", Host.string(in));
        }
        assertEquals("Nick", Host.string(in));
        assertEquals(36, Host.string(in).length());
        assertEquals("", Host.string(in));
        assertEquals("p42", AndroidGameServicesProtocol.getProfileId(handle));
        assertEquals("Nick", AndroidGameServicesProtocol.getProfileNickname(handle));
        assertEquals("", AndroidGameServicesProtocol.getProfileFirstName(handle));
        assertEquals("", AndroidGameServicesProtocol.getProfileLastName(handle));

        AndroidGameServicesProtocol.isSignedIn(handle, 3, 4);
        Host.await(P + "IsSignedInListener_isSignedIn(3, 4, true)");
        AndroidGameServicesProtocol.getUserInfo(handle, 5, 6);
        in = Host.bytes(Host.await(P + "UserInfoListener_onSuccess(5, 6, "));
        assertFalse(in.readBoolean());
        assertEquals("p42", Host.string(in));
    }

    @Test
    public void achievementsShowProgressUnlockAndIncrement() {
        PlayGames.achievements.put("a1", new Achievement("a1", Achievement.TYPE_INCREMENTAL, Achievement.STATE_REVEALED, 3, 7));
        PlayGames.achievements.put("a2", new Achievement("a2", Achievement.TYPE_STANDARD, Achievement.STATE_REVEALED, 0, 0));
        signIn();
        AndroidGameServicesProtocol.displayAchievements(handle);
        // The achievements screen is started with request code 6, and the leaderboard screen with
        // 5.
        assertEquals(6, startedScreen("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));

        // 3 of 7 steps, truncated.
        AndroidGameServicesProtocol.getAchievementPercentProgress(handle, "a1", 7, 8);
        // 3 / 7 is 42.86 percent, sent as the whole number 42.
        Host.await(P + "AchievementProgressCallback_onAchievementPercentProgress(7, 8, 42)");
        AndroidGameServicesProtocol.unlockAchievement(handle, "a2", 9, 10);
        Host.await(P + "GameServicesListener_onSuccess(9, 10)");
        AndroidGameServicesProtocol.getAchievementPercentProgress(handle, "a2", 11, 12);
        Host.await(P + "AchievementProgressCallback_onAchievementPercentProgress(11, 12, 100)");
        // The engine's value is a percent of the total: 50% of 7 steps is 3 more.
        AndroidGameServicesProtocol.incrementAchievement(handle, "a1", 50, 13, 14);
        Host.await(P + "GameServicesListener_onSuccess(13, 14)");
        // The earlier 3 steps plus the 3 added make 6.
        assertEquals(6, PlayGames.achievements.get("a1").getCurrentSteps());
        // 10% of 7 steps truncates to none, so one step is made.
        AndroidGameServicesProtocol.incrementAchievement(handle, "a1", 10, 15, 16);
        Host.await(P + "GameServicesListener_onSuccess(15, 16)");
        // The extra single step brings the count from 6 to 7.
        assertEquals(7, PlayGames.achievements.get("a1").getCurrentSteps());
    }

    @Test
    public void leaderboardsShowTakeAndGiveBackTheScore() {
        signIn();
        AndroidGameServicesProtocol.displayLeaderboard(handle, "lb");
        assertEquals(5, startedScreen("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES"));
        AndroidGameServicesProtocol.submitLeaderboardScore(handle, "lb", 1234, 15, 16);
        Host.await(P + "GameServicesListener_onSuccess(15, 16)");
        AndroidGameServicesProtocol.getLeaderboardProgress(handle, "lb", 17, 18);
        // The score just submitted is what getLeaderboardProgress answers.
        Host.await(P + "LeaderboardProgressCallback_onProgressReceiveSuccess(17, 18, 1234)");
    }

    @Test
    public void withoutAPlayerSignInIsCancelledAndCallsAreRefused() {
        // With no player set, sign-in fails as CANCELLED. Every later call is then refused or
        // answers empty values.
        AndroidGameServicesProtocol.signIn(handle, 19, 20);
        assertEquals(P + "SignInStatusListener_onFail(19, 20, " + hex(GameServiceError.CANCELLED) + ", \"User cancelled sign-in window\")",
                Host.await(P + "SignInStatusListener_onFail(19, 20"));
        AndroidGameServicesProtocol.isSignedIn(handle, 21, 22);
        Host.await(P + "IsSignedInListener_isSignedIn(21, 22, false)");
        AndroidGameServicesProtocol.getUserInfo(handle, 23, 24);
        assertEquals(P + "UserInfoListener_onFailure(23, 24, " + hex(GameServiceError.SIGN_IN_REQUIRED) + ", \"4: \")",
                Host.await(P + "UserInfoListener_onFailure(23, 24"));
        assertEquals("", AndroidGameServicesProtocol.getProfileId(handle));
        AndroidGameServicesProtocol.unlockAchievement(handle, "a1", 25, 26);
        assertEquals(P + "GameServicesListener_onFail(25, 26, " + hex(GameServiceError.NOT_AUTHORIZED) + ", \"Error: user not authenticated\")",
                Host.await(P + "GameServicesListener_onFail(25, 26"));
        AndroidGameServicesProtocol.getLeaderboardProgress(handle, "lb", 27, 28);
        Host.await(P + "LeaderboardProgressCallback_onProgressReceiveError(27, 28, " + hex(GameServiceError.NOT_AUTHORIZED));
    }

    @Test
    public void badValuesAndUnknownIdsFail() {
        PlayGames.achievements.put("a2", new Achievement("a2", Achievement.TYPE_STANDARD, Achievement.STATE_REVEALED, 0, 0));
        signIn();
        // A percent of 0 and a score of 0 are refused before Play Games is reached.
        AndroidGameServicesProtocol.incrementAchievement(handle, "a2", 0, 29, 30);
        assertEquals(P + "GameServicesListener_onFail(29, 30, " + hex(GameServiceError.INVALID_PARAMETER) + ", \"Error: percent should be more than 0\")",
                Host.await(P + "GameServicesListener_onFail(29, 30"));
        AndroidGameServicesProtocol.submitLeaderboardScore(handle, "lb", 0, 31, 32);
        assertEquals(P + "GameServicesListener_onFail(31, 32, " + hex(GameServiceError.INVALID_PARAMETER) + ", \"Error: score should be more than 0\")",
                Host.await(P + "GameServicesListener_onFail(31, 32"));
        AndroidGameServicesProtocol.getAchievementPercentProgress(handle, "zz", 33, 34);
        assertEquals(P + "AchievementProgressCallback_onError(33, 34, " + hex(GameServiceError.UNKNOWN) + ", \"Could not find achievement with id = zz\")",
                Host.await(P + "AchievementProgressCallback_onError(33, 34"));
        // "empty" has no stored score, so progress fails with "data is null".
        AndroidGameServicesProtocol.getLeaderboardProgress(handle, "empty", 35, 36);
        assertEquals(P + "LeaderboardProgressCallback_onProgressReceiveError(35, 36, " + hex(GameServiceError.UNKNOWN) + ", \"Leaderboard getProgress error: data is null\")",
                Host.await(P + "LeaderboardProgressCallback_onProgressReceiveError(35, 36"));
        // Play Games refuses to step a standard achievement, and the engine hears so.
        AndroidGameServicesProtocol.incrementAchievement(handle, "a2", 50, 37, 38);
        assertEquals(P + "GameServicesListener_onFail(37, 38, " + hex(GameServiceError.UNKNOWN) + ", \"3002: \")",
                Host.await(P + "GameServicesListener_onFail(37, 38"));
    }

    @Test
    public void withoutPlayServicesSignInFails() {
        // Play Services being missing is checked first, so sign-in fails even though no player is
        // needed to get there.
        GoogleApiAvailability.availability = ConnectionResult.SERVICE_MISSING;
        AndroidGameServicesProtocol.signIn(handle, 39, 40);
        assertEquals(P + "SignInStatusListener_onFail(39, 40, " + hex(GameServiceError.GOOGLE_PLAY_SERVICES_UNAVAILABLE) + ", \"Play Services unavailable.\")",
                Host.await(P + "SignInStatusListener_onFail(39, 40"));
    }
}
