/*
 * Tests the AppsFlyer protocol against an AppsFlyerLib double whose static pendingDeepLink and
 * serverError fields set what its server answers; both are cleared after each test. Tests link a
 * handle, add listeners with id pairs, call appsFlyerInit and startTracking, and wait via
 * Host.await for the listener lines. Payloads are decoded with Host.map, Host.bytes and
 * Host.string. Event logging is checked through the double's messages under the AppsFlyer log tag,
 * which appsFlyerLog collects.
 */
package com.ellelin.mobile.api.appsflyer;

import static com.welvarel.meq.Host.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.ellelin.mobile.api.notifications.FirebaseRemoteMessagingService;
import com.welvarel.meq.Host;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;

import java.io.DataInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerJobsTest {
    /**
     * Prefix of every expected engine-call line.
     */
    private static final String P = "AndroidAppsFlyerProtocol.";

    @After
    public void emptyTheServersAnswers() {
        AppsFlyerLib.pendingDeepLink = null;
        AppsFlyerLib.serverError = null;
    }

    @Test
    public void startsTrackingOnAnOrganicInstall() throws IOException {
        Host.start();
        int h = AndroidAppsFlyerProtocol.link();
        AndroidAppsFlyerProtocol.addConversionDataListener(h, 1, 2);
        AndroidAppsFlyerProtocol.addOneLinkListener(h, 3, 4);
        AndroidAppsFlyerProtocol.appsFlyerInit(h, "gcm", "amazon", "inv1");

        AndroidAppsFlyerProtocol.startTracking(h);

        String line = Host.await(P + "ConversionDataListener_onConversionDataSuccess(1, 2, ");
        // An organic install with no server error yields just these two conversion fields, and the
        // OneLink lookup then reports not found.
        assertEquals("{af_status=Organic, is_first_launch=true}", map(Host.bytes(line)).toString());
        Host.await(P + "OneLinkListener_onOneLinkNotFound(3, 4)");
        DataInputStream info = new DataInputStream(new ByteArrayInputStream(AndroidAppsFlyerProtocol.getPluginInfo(h)));
        assertFalse(info.readBoolean());
        assertEquals("AppsFlyer SDK: " + AppsFlyerLib.getInstance().getSdkVersion(), Host.string(info));
        assertNotNull(AndroidAppsFlyerProtocol.getAppsFlyerUID(h));
    }

    @Test
    public void aServerErrorFailsTheConversionDataAndTheOneLinkLookup() {
        Host.start();
        AppsFlyerLib.serverError = "network down";
        int h = AndroidAppsFlyerProtocol.link();
        AndroidAppsFlyerProtocol.addConversionDataListener(h, 1, 2);
        AndroidAppsFlyerProtocol.addOneLinkListener(h, 3, 4);
        // startTracking runs once before appsFlyerInit and twice after, yet only one conversion
        // data answer may reach the engine, as the count below checks.
        AndroidAppsFlyerProtocol.startTracking(h);
        AndroidAppsFlyerProtocol.appsFlyerInit(h, "gcm", "amazon", "inv1");

        AndroidAppsFlyerProtocol.startTracking(h);
        AndroidAppsFlyerProtocol.startTracking(h);

        // CONVERSION_DATA_FAIL: not null, ordinal 0.
        Host.await(P + "ConversionDataListener_onConversionDataFail(1, 2, 0000000000, \"network down\")");
        Host.await(P + "OneLinkListener_onOneLinkError(3, 4)");
        assertEquals(1, Host.lines(P + "ConversionDataListener").size());
    }

    @Test
    public void deliversTheOneLinkOfThisLaunch() throws IOException, JSONException {
        Host.start();
        AppsFlyerLib.pendingDeepLink = new DeepLink(new JSONObject().put("deep_link_value", "castle")
                .put("media_source", "fb").put("campaign", "spring").put("af_sub1", "a").put("is_deferred", true));
        int h = AndroidAppsFlyerProtocol.link();
        AndroidAppsFlyerProtocol.appsFlyerInit(h, "gcm", "amazon", "inv1");
        AndroidAppsFlyerProtocol.startTracking(h);

        // The OneLink listener is added after tracking started, yet still receives the link for
        // this launch.
        AndroidAppsFlyerProtocol.addOneLinkListener(h, 5, 6);

        String line = Host.await(P + "OneLinkListener_onFetchOneLink(5, 6, ");
        // Splitting on ", " puts the call name with the first id in args[0], the second id in
        // args[1], the encoded map in args[2], and the string fields and deferred flag after them.
        String[] args = line.split(", ");
        assertEquals("{af_sub1=a, campaign=spring, deep_link_value=castle, is_deferred=true, media_source=fb}",
                map(Host.bytes(", " + args[2] + ")")).toString());
        // Fields missing from the deep link arrive as empty strings; the last argument is the
        // deferred flag.
        assertEquals(Arrays.asList("\"castle\"", "\"\"", "\"fb\"", "\"spring\"", "\"\"", "\"a\"", "\"\"", "\"\"", "\"\"", "\"\"", "true)"),
                Arrays.asList(args).subList(3, 14));
    }

    @Test
    public void logsEventsWithTheirValuesAndRevenueAsAPurchase() throws IOException {
        Host.start();
        int h = AndroidAppsFlyerProtocol.link();
        // Past the last level: the most verbose one.
        AndroidAppsFlyerProtocol.setLogLevel(h, 99);

        AndroidAppsFlyerProtocol.appsFlyerEmit(h, "level_up", map("level", "3"));
        // Revenue 0 logs like a plain event, while 1.99 turns the event into af_purchase, with the
        // iap id as content id and the event's currency.
        AndroidAppsFlyerProtocol.appsFlyerEmit(h, "tutorial", map("step", "2"), 0);
        AndroidAppsFlyerProtocol.appsFlyerEmit(h, "shop", map("iap id", "gems", "currency", "USD"), 1.99);
        AndroidAppsFlyerProtocol.appsFlyerSetCustomerId(h, "p1");
        // Below the first level: none.
        AndroidAppsFlyerProtocol.setLogLevel(h, -3);
        // At level -3 nothing is logged, so "quiet" must be absent from the list below.
        AndroidAppsFlyerProtocol.appsFlyerEmit(h, "quiet", map());

        // The customer id is logged as a customer_id event.
        assertEquals(Arrays.asList("logEvent level_up {level=3}", "logEvent tutorial {step=2}",
                "logEvent af_purchase {af_content_id=gems, af_content_type=InApp, af_currency=USD, af_revenue=1.99}",
                "logEvent customer_id {af_customer_user_id=p1}"), appsFlyerLog());
    }

    @Test
    public void generatesAnInviteLinkOnlyWithAnInviteOneLinkId() {
        Host.start();
        int h = AndroidAppsFlyerProtocol.link();
        AndroidAppsFlyerProtocol.appsFlyerInit(h, "gcm", "amazon", "inv1");

        AndroidAppsFlyerProtocol.generateInviteUrl(h, "castle", "spring", 7, 8);

        // With invite id inv1 the link is built on that id's path, with the deep link value and
        // referrer as the last query parameters.
        String link = Host.await(P + "GenerateInviteLinkListener_onInviteLinkSuccess(7, 8, \"https://app.onelink.me/inv1?");
        assertTrue(link, link.endsWith("&deep_link_sub1=castle&af_r=spring\")"));

        // Re-initialising with a null invite id makes generation fail with an error line instead
        // of a link.
        AndroidAppsFlyerProtocol.appsFlyerInit(h, "gcm", "amazon", null);
        AndroidAppsFlyerProtocol.generateInviteUrl(h, "castle", null, 9, 10);
        Host.await(P + "GenerateInviteLinkListener_onInviteLinkError(9, 10, \"No app invite OneLink id set\")");
    }

    @Test
    public void handsANewPushTokenOnForUninstallTracking() {
        Host.start();
        int h = AndroidAppsFlyerProtocol.link();
        // At this level the token update is logged, which is how the test sees it.
        AndroidAppsFlyerProtocol.setLogLevel(h, 4);

        // The NEW_TOKEN intent carrying fcm-1 goes to the messaging service, and idling the main
        // looper lets any work queued there finish before the log is read.
        Robolectric.buildService(FirebaseRemoteMessagingService.class,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-1")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("updateServerUninstallToken fcm-1"), appsFlyerLog());
    }

    /**
     * Collects the messages logged under the AppsFlyer tag in order; the SDK double reports its
     * calls there.
     */
    private static List<String> appsFlyerLog() {
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) {
            logged.add(item.msg);
        }
        return logged;
    }
}
