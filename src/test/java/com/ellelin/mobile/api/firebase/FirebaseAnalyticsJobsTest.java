/*
 * Robolectric tests that send calls through AndroidFirebaseAnalyticsProtocol and check that they
 * reach the analytics SDK, either by reading its log lines under the FA tag or through listener
 * lines collected by Host. startAndInit links a handle and initializes the SDK before every test,
 * so each test starts from a ready handle. FirebaseRemoteConfig.SERVER_VALUES decides whether a
 * prediction event is logged, and it is emptied after every test.
 */
package com.ellelin.mobile.api.firebase;

import static com.welvarel.meq.Host.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.welvarel.meq.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseAnalyticsJobsTest {
    private static final String P = "AndroidFirebaseAnalyticsProtocol.";

    /**
     * Handle from link(), set fresh before each test.
     */
    private int h;

    @Before
    public void startAndInit() {
        Host.start();
        h = AndroidFirebaseAnalyticsProtocol.link();
        AndroidFirebaseAnalyticsProtocol.initSDK(h);
    }

    @After
    public void emptyRemoteConfig() {
        // SERVER_VALUES is static, so a value put by one test would otherwise reach the next.
        FirebaseRemoteConfig.SERVER_VALUES.clear();
    }

    @Test
    public void callsReachTheSdkAndTheAppInstanceIdAnswersItsListener() throws IOException {
        AndroidFirebaseAnalyticsProtocol.setConsent(h, true, true, false, false);
        AndroidFirebaseAnalyticsProtocol.setAnalyticsCollectionEnabled(h, true);
        AndroidFirebaseAnalyticsProtocol.setUserId(h, "player-1");
        AndroidFirebaseAnalyticsProtocol.logEvent(h, "purchase", map("item", "gems", "price", "4.99"));
        List<String> events = events("purchase");
        assertEquals(1, events.size());
        // The parameters appear in the logged line as key=value pairs.
        assertTrue(events.get(0), events.get(0).contains("item=gems") && events.get(0).contains("price=4.99"));

        AndroidFirebaseAnalyticsProtocol.getAppInstanceId(h, 801, 802);
        String line = Host.await(P + "AppInstanceIdListener_onAppInstanceIdReceived(801, 802, ");
        // The id arrives as the last, quoted argument and consists of 32 lowercase hex characters.
        assertTrue(line, line.matches(".*, \"[0-9a-f]{32}\"\\)"));
    }

    @Test
    public void aPredictionEventIsLoggedOnlyWhenRemoteConfigTurnsItsParameterOn() {
        AndroidFirebaseAnalyticsProtocol.logPredictionEvent(h, "likely_payer", "predicted_payer");
        // Idling the main looper lets anything the call posted there run before the log is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, events("predicted_payer").size());

        // With this remote parameter set to true, the same call now logs the event under the name
        // predicted_payer.
        FirebaseRemoteConfig.SERVER_VALUES.put("likely_payer", "true");
        AndroidFirebaseAnalyticsProtocol.logPredictionEvent(h, "likely_payer", "predicted_payer");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events("predicted_payer").size());
    }

    @Test
    public void aSecondLinkKeepsTheSdkInitialized() {
        // The second handle is never passed to initSDK, yet its calls are answered, so
        // initialization done through the first handle holds for it as well.
        int second = AndroidFirebaseAnalyticsProtocol.link();
        AndroidFirebaseAnalyticsProtocol.resetAnalyticsData(second);
        AndroidFirebaseAnalyticsProtocol.getAppInstanceId(second, 811, 812);
        Host.await(P + "AppInstanceIdListener_onAppInstanceIdReceived(811, 812, \"");
    }

    /** The events the SDK took under this name. */
    private static List<String> events(String name) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            // The trailing comma keeps one name from matching a longer one: purchase does not
            // match a line for purchase_refund.
            if (item.msg.startsWith("Logging event: name=" + name + ",")) {
                found.add(item.msg);
            }
        }
        return found;
    }
}
