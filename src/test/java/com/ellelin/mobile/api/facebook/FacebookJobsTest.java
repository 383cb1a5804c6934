/*
 * Robolectric tests that drive AndroidFacebookApiProtocol through a handle from link() and check
 * what it reports back as engine call lines, which Host.await and Host.lines find by prefix. Each
 * test starts the game activity with Host.start or Host.launch, and most call sdkInit before
 * anything else because login and deep-link delivery depend on it. Device state is set through
 * static fields on LoginManager and AppLinkData, which emptyTheDevicesAccount resets after every
 * test so that one test's account or link cannot reach the next. The listener ids passed in, such
 * as 21 and 22, come back as the first two arguments of each callback line.
 */
package com.ellelin.mobile.api.facebook;

import static com.welvarel.meq.Host.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.welvarel.meq.Host;
import com.welvarel.meq.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;

import java.io.DataInputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookJobsTest {
    /**
     * Prefix of every callback line the protocol emits; each awaited line is this prefix followed
     * by a listener method name and its arguments.
     */
    private static final String P = "AndroidFacebookApiProtocol.";

    @After
    public void emptyTheDevicesAccount() {
        // The device account, login error and deferred link are static, so they must be cleared
        // here or they would leak into the next test; logOut then ends any session a test began.
        LoginManager.deviceAccessToken = null;
        LoginManager.deviceProfile = null;
        LoginManager.deviceLoginError = null;
        LoginManager.getInstance().logOut();
        AppLinkData.deferredTargetUri = null;
    }

    @Test
    public void startsTheSdkAndTellsItsVersion() throws IOException {
        Host.start();
        int h = AndroidFacebookApiProtocol.link();
        assertEquals("", AndroidFacebookApiProtocol.getId(h));

        // The two ints are the init listener's ids and come back in the onSuccess line, so the
        // wait below shows that initialization finished.
        AndroidFacebookApiProtocol.sdkInit(h, 11, 12);

        Host.await(P + "InitListener_onSuccess(11, 12)");
        // The plugin info is a serialized record: a leading boolean read as false, then a string
        // that Host.string decodes, here the SDK name and version.
        DataInputStream info = new DataInputStream(new ByteArrayInputStream(AndroidFacebookApiProtocol.getPluginInfo(h)));
        assertFalse(info.readBoolean());
        assertEquals("Facebook SDK: " + FacebookSdk.getSdkVersion(), Host.string(info));
        // Once the SDK is initialized and nobody is logged in, getId answers null.
        assertNull(AndroidFacebookApiProtocol.getId(h));
    }

    @Test
    public void logsInWithTheDevicesAccountAndOutAgainTellingTheProfileListener() throws IOException {
        MainActivity activity = Host.start();
        // A real 4x4 PNG in the cache dir gives the profile a picture URI that resolves to a file,
        // so getProfilePicture has bytes to return.
        File picture = new File(activity.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LoginManager.deviceAccessToken = new AccessToken("token-1", null);
        LoginManager.deviceProfile = new Profile("42", "Ada", "Lovelace", Uri.fromFile(picture));
        int h = AndroidFacebookApiProtocol.link();
        AndroidFacebookApiProtocol.addListener(h, 21, 22);
        AndroidFacebookApiProtocol.sdkInit(h);
        // The profile listener fires at init, again at login and again at logout with the same
        // line each time, so the helper waits by count: 1, then 2, then 3.
        await(P + "ProfileListener_onChanged(21, 22)", 1);
        assertFalse(AndroidFacebookApiProtocol.isLoggedIn(h));

        AndroidFacebookApiProtocol.login(h, 31, 32);

        Host.await(P + "LoginListener_onSuccess(31, 32, \"token-1\")");
        await(P + "ProfileListener_onChanged(21, 22)", 2);
        assertTrue(AndroidFacebookApiProtocol.isLoggedIn(h));
        assertEquals("42", AndroidFacebookApiProtocol.getId(h));
        assertEquals("Ada", AndroidFacebookApiProtocol.getFirstName(h));
        assertEquals("Lovelace", AndroidFacebookApiProtocol.getLastName(h));
        assertEquals("token-1", AndroidFacebookApiProtocol.getAccessToken(h));
        byte[] png = AndroidFacebookApiProtocol.getProfilePicture(h);
        // Every PNG file starts with 0x89 followed by P, N and G, so this shows that the returned
        // bytes are the written image.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));

        AndroidFacebookApiProtocol.logout(h);

        await(P + "ProfileListener_onChanged(21, 22)", 3);
        assertFalse(AndroidFacebookApiProtocol.isLoggedIn(h));
        assertNull(AndroidFacebookApiProtocol.getId(h));
        // After logout the profile getters answer null instead of the old values.
        assertNull(AndroidFacebookApiProtocol.getProfilePicture(h));
    }

    @Test
    public void aLoginBeforeInitFailsAndOneWhileLoggedInAnswersTheToken() {
        Host.start();
        int h = AndroidFacebookApiProtocol.link();

        // A login before sdkInit is answered with onFail and does not wait for initialization.
        AndroidFacebookApiProtocol.login(h, 1, 2);
        Host.await(P + "LoginListener_onFail(1, 2)");

        AndroidFacebookApiProtocol.sdkInit(h);
        // The token the SDK kept from an earlier session.
        AccessToken.setCurrentAccessToken(new AccessToken("kept", null));
        // With a current token already set, login answers with that token.
        AndroidFacebookApiProtocol.login(h, 3, 4);
        Host.await(P + "LoginListener_onSuccess(3, 4, \"kept\")");
    }

    @Test
    public void aLoginFailsWhenCancelledOnErrorOrWhenANewLoginReplacesIt() {
        Host.start();
        int h = AndroidFacebookApiProtocol.link();
        AndroidFacebookApiProtocol.sdkInit(h);

        // A device login error turns the login into onFail.
        LoginManager.deviceLoginError = new FacebookException("offline");
        AndroidFacebookApiProtocol.login(h, 1, 2);
        Host.await(P + "LoginListener_onFail(1, 2)");

        LoginManager.deviceLoginError = null;
        AndroidFacebookApiProtocol.login(h, 3, 4);
        // The second login replaces the first, so 3, 4 gets onFail; 5, 6 is then awaited as
        // failing too.
        AndroidFacebookApiProtocol.login(h, 5, 6);
        Host.await(P + "LoginListener_onFail(3, 4)");
        Host.await(P + "LoginListener_onFail(5, 6)");
    }

    @Test
    public void keepsTheLaunchLinkAndTheDeferredAppLinkUntilAListenerIsSet() throws IOException {
        MainActivity activity = Host.start();
        // Both links exist before any listener is added, so they must be kept and handed over when
        // addDeepLinkListener runs.
        activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.com/invite/7?from=ad")));
        AppLinkData.deferredTargetUri = Uri.parse("fb://facebook.com?code=X");
        int h = AndroidFacebookApiProtocol.link();
        AndroidFacebookApiProtocol.sdkInit(h, 1, 2);
        Host.await(P + "InitListener_onSuccess(1, 2)");

        AndroidFacebookApiProtocol.addDeepLinkListener(h, 41, 42);

        String link = Host.await(P + "DeepLinkListener_onFetchDeepLink(41, 42, \"https\", \"facebook.com\", \"/invite/7\", ");
        assertEquals("{from=ad}", map(Host.bytes(link)).toString());
        String deferred = Host.await(P + "DeepLinkListener_onFetchDeferredDeepLink(41, 42, \"fb\", \"facebook.com\", \"/\", ");
        assertEquals("{code=X}", map(Host.bytes(deferred)).toString());
    }

    @Test
    public void aLinkThatAnotherAppOpensReachesTheRunningGame() throws IOException {
        ActivityController<MainActivity> game = Host.launch();
        int h = AndroidFacebookApiProtocol.link();
        AndroidFacebookApiProtocol.sdkInit(h);
        AndroidFacebookApiProtocol.addDeepLinkListener(h, 41, 42);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("meq://facebook.com/invite/castle?from=ad&lvl=3"))
                .addCategory(Intent.CATEGORY_BROWSABLE);

        // Checks that the manifest routes a browsable VIEW intent for this meq link to
        // MainActivity, so a tap in another app can reach the game.
        ResolveInfo resolved = game.get().getPackageManager().resolveActivity(link, 0);
        assertEquals(MainActivity.class.getName(), resolved.activityInfo.name);
        // newIntent delivers the link to the activity that is already running, without a fresh
        // launch.
        game.newIntent(link);

        String line = Host.await(P + "DeepLinkListener_onFetchDeepLink(41, 42, \"meq\", \"facebook.com\", \"/invite/castle\", ");
        // Both query pairs arrive.
        assertEquals("{from=ad, lvl=3}", map(Host.bytes(line)).toString());
    }

    @Test
    public void dropsALinkToAnotherHost() {
        MainActivity activity = Host.start();
        activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/invite/7")));
        int h = AndroidFacebookApiProtocol.link();
        AndroidFacebookApiProtocol.sdkInit(h);
        AndroidFacebookApiProtocol.addDeepLinkListener(h, 41, 42);

        // This second sdkInit with listener ids serves as a marker: once its onSuccess arrives,
        // the earlier link handling has had its turn, so the absence of any DeepLinkListener line
        // means the link was dropped.
        AndroidFacebookApiProtocol.sdkInit(h, 1, 2);
        Host.await(P + "InitListener_onSuccess(1, 2)");
        assertEquals(new ArrayList<String>(), Host.lines(P + "DeepLinkListener"));
    }

    @Test
    public void logsEventsAndTransactionsAsPurchasesOnceDebugLoggingIsOn() throws IOException {
        Host.start();
        int h = AndroidFacebookApiProtocol.link();
        AndroidFacebookApiProtocol.sdkInit(h);
        // Debug logging is switched on first, because the asserted lines under the FacebookSDK tag
        // are expected only with it on.
        AndroidFacebookApiProtocol.enableDebugLogging(h);

        AndroidFacebookApiProtocol.emitStatisticsEvent(h, "level_up", map("level", "3"));
        // An event named shop_transaction with a price and a currency is logged as a purchase,
        // logPurchase 4.99 EUR, and not through logEvent.
        AndroidFacebookApiProtocol.emitStatisticsEvent(h, "shop_transaction", map("price", "4.99", "currency", "EUR"));

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK")) {
            logged.add(item.msg);
        }
        assertEquals(Arrays.asList("logEvent level_up {level=3}", "logPurchase 4.99 EUR"), logged);
    }

    @Test
    public void visitsThePageInTheAppOrElseInTheBrowser() {
        MainActivity activity = Host.start();
        int h = AndroidFacebookApiProtocol.link();
        // With nothing installed that handles the URL, canVisitFacebook answers false.
        assertFalse(AndroidFacebookApiProtocol.canVisitFacebook(h, "https", "www.facebook.com/game"));

        // Registering a browser for the https URL is enough to make the page visitable and to open
        // it there.
        install(activity, "https://www.facebook.com/game", "browser");
        assertTrue(AndroidFacebookApiProtocol.canVisitFacebook(h, "https", "www.facebook.com/game"));
        AndroidFacebookApiProtocol.visitFacebook(h, "https", "www.facebook.com/game");
        assertEquals("https://www.facebook.com/game", shadowOf(activity).getNextStartedActivity().getDataString());

        install(activity, "fb://page/game", "katana");
        AndroidFacebookApiProtocol.visitFacebook(h, "https", "www.facebook.com/game");
        assertEquals("fb://page/game", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Makes the shadow package manager resolve a VIEW intent for uri to an activity in the package
     * app, and registers that activity so that it can be started.
     */
    private static void install(MainActivity activity, String uri, String app) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = app;
        info.activityInfo.name = app + ".View";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, app + ".View"));
    }

    /**
     * Waits, idling the main looper, up to 10 s for the n-th engine call that starts with prefix.
     */
    private static void await(String prefix, int n) {
        // Host.lines counts the matching lines seen so far, and the loop ends as soon as there are
        // n or more.
        for (long end = System.currentTimeMillis() + 10000; Host.lines(prefix).size() < n; ) {
            // Fails the test once the deadline passes and lists the lines seen so far.
            assertTrue("only " + Host.lines(prefix) + " of " + n, System.currentTimeMillis() < end);
            // Idling runs the callbacks posted to the main looper, and yielding gives other
            // threads a turn between polls.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }
}
