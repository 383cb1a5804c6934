/*
 * Drives the advertising protocol the engine calls, using IronSource SDK doubles whose static
 * REWARDED_FILL and INTERSTITIAL_FILL lists decide whether an offer has an ad. Each test links a
 * handle and, where needed, serialises an init config as the engine writes it. Requests carry two
 * ids, and the test waits with Host.await for the listener line, which begins with P and echoes
 * those ids. The fill lists are cleared after each test so one test's ads don't reach the next.
 * Log lines under SDK tags show what reached AppsFlyer and the network helpers.
 */
package com.ellelin.mobile.api.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.welvarel.meq.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingJobsTest {
    /**
     * Prefix of every expected engine-call line: the protocol class name and a dot.
     */
    private static final String P = "AndroidAdvertisingProtocol.";
    /**
     * Handle from link, passed to every protocol call in the test.
     */
    private int handle;

    @Before
    public void startAndLink() {
        Host.start();
        handle = AndroidAdvertisingProtocol.link();
    }

    @After
    public void emptyTheFills() {
        IronSource.REWARDED_FILL.clear();
        IronSource.INTERSTITIAL_FILL.clear();
    }

    /**
     * Writes a leading false, three strings, three false flags, the autoRequesting flag, then the
     * rewarded and interstitial placement strings, in the order initAdvertising reads them; ids 1
     * and 2 come back in the onInitialized line.
     */
    private void init(boolean autoRequesting) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBoolean(false);
        for (String s : new String[] {"app-key", "segment", "user-1"}) write(out, s);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeBoolean(autoRequesting);
        write(out, "rewarded");
        write(out, "interstitial");
        AndroidAdvertisingProtocol.initAdvertising(handle, bytes.toByteArray(), 1, 2);
        Host.await(P + "InitializationListener_onInitialized(1, 2)");
    }

    /**
     * Each string is a false flag, its char count and its chars; writeChars uses two bytes per
     * char, so "app-key" takes 1 + 4 + 14 bytes.
     */
    private static void write(DataOutputStream out, String s) throws IOException {
        out.writeBoolean(false);
        out.writeInt(s.length());
        out.writeChars(s);
    }

    /**
     * Builds impression data with network, auction id, revenue 0.25 and country; the revenue test
     * reads back the first three.
     */
    private static ImpressionData ad(String network) throws Exception {
        return new ImpressionData(new JSONObject().put("adNetwork", network).put("auctionId", "a-1")
                .put("revenue", 0.25).put("country", "DE"));
    }

    @Test
    public void initAnswersOnInitialized() throws IOException {
        init(false);
    }

    @Test
    public void aRewardedOfferWithNoFillIsNotAvailableAndItsShowFails() throws IOException {
        init(false);
        // With an empty fill the offer is reported unavailable, and showing it gives a video error
        // rather than a finished video.
        AndroidAdvertisingProtocol.askForRewardedOffer(handle, 3, 4);
        Host.await(P + "OfferListener_onOffersNotAvailable(3, 4, 0000000000)");
        assertFalse(AndroidAdvertisingProtocol.isRewardedOffersAvailable(handle));
        AndroidAdvertisingProtocol.playRewardedVideoAd(handle, 5, 6);
        Host.await(P + "VideoListener_onVideoError(5, 6, 0000000009, \"errorCode:509, errorMessage:No ads to show\", 0000000000)");
    }

    @Test
    public void aFilledRewardedOfferIsAvailableAndFinishesRewarded() throws Exception {
        IronSource.REWARDED_FILL.add(ad("unity"));
        init(false);
        AndroidAdvertisingProtocol.askForRewardedOffer(handle, 3, 4);
        Host.await(P + "OfferListener_onOffersAvailable(3, 4, 0000000000)");
        assertTrue(AndroidAdvertisingProtocol.isRewardedOffersAvailable(handle));
        AndroidAdvertisingProtocol.playRewardedVideoAd(handle, 5, 6);
        Host.await(P + "VideoListener_onVideoFinished(5, 6, 0000000000)");
    }

    @Test
    public void withAutoRequestingTheSdksOwnLoadAnswers() throws Exception {
        // With autoRequesting the answer comes from the SDK's own load, which with an empty fill
        // also reports no offers.
        init(true);
        AndroidAdvertisingProtocol.askForRewardedOffer(handle, 3, 4);
        Host.await(P + "OfferListener_onOffersNotAvailable(3, 4, 0000000000)");
    }

    @Test
    public void interstitialOffersAnswerAndAShownOneFinishes() throws Exception {
        init(false);
        AndroidAdvertisingProtocol.askForInterstitialOffer(handle, 3, 4);
        Host.await(P + "OfferListener_onOffersNotAvailable(3, 4, 0000000001)");
        IronSource.INTERSTITIAL_FILL.add(ad("unity"));
        AndroidAdvertisingProtocol.askForInterstitialOffer(handle, 5, 6);
        Host.await(P + "OfferListener_onOffersAvailable(5, 6, 0000000001)");
        assertTrue(AndroidAdvertisingProtocol.isInterstitialOffersAvailable(handle));
        AndroidAdvertisingProtocol.playInterstitialVideoAd(handle, 7, 8);
        Host.await(P + "VideoListener_onVideoFinished(7, 8, 0000000001)");
    }

    @Test
    public void anImpressionReachesTheRevenueListenersAndAppsFlyer() throws Exception {
        IronSource.INTERSTITIAL_FILL.add(ad("unity"));
        AndroidAdvertisingProtocol.addAdRevenueListener(handle, 71, 72);
        AndroidAdvertisingProtocol.addAdRevenueListener(handle, 73, 74);
        // Removing 73/74 before init means only the 71/72 listener may hear the impression; the
        // lines check below confirms no call for 73/74.
        AndroidAdvertisingProtocol.removeAdRevenueListener(handle, 73, 74);
        init(false);
        AndroidAdvertisingProtocol.askForInterstitialOffer(handle, 3, 4);
        // A prefix that stops after the ids, so the trailing value is not checked here.
        Host.await(P + "OfferListener_onOffersAvailable(3, 4");
        AndroidAdvertisingProtocol.playInterstitialVideoAd(handle, 5, 6);
        // The revenue payload is read in the order it was written: a false flag, network, auction
        // id, then revenue as a double.
        DataInputStream in = Host.bytes(Host.await(P + "AdRevenueListener_onAdRevenueReceived(71, 72, "));
        assertFalse(in.readBoolean());
        assertEquals("unity", Host.string(in));
        assertEquals("a-1", Host.string(in));
        assertEquals(0.25, in.readDouble(), 0);
        assertTrue(Host.lines(P + "AdRevenueListener_onAdRevenueReceived(73, 74").isEmpty());
        // The AppsFlyer log line starts with network, mediation name, currency and revenue.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerAdRevenue").get(0).msg.startsWith("unity ironsource USD 0.25 "));
    }

    @Test
    public void anImpressionWithNoNetworkReachesTheListenersButNotAppsFlyer() throws Exception {
        // No adNetwork in this impression: the listener still receives it, but nothing is logged
        // under AppsFlyerAdRevenue.
        IronSource.REWARDED_FILL.add(new ImpressionData(new JSONObject().put("auctionId", "a-2")));
        AndroidAdvertisingProtocol.addAdRevenueListener(handle, 81, 82);
        init(false);
        AndroidAdvertisingProtocol.askForRewardedOffer(handle, 3, 4);
        Host.await(P + "OfferListener_onOffersAvailable(3, 4");
        AndroidAdvertisingProtocol.playRewardedVideoAd(handle, 5, 6);
        Host.await(P + "AdRevenueListener_onAdRevenueReceived(81, 82, ");
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerAdRevenue").isEmpty());
    }

    @Test
    public void theAdvertisingIdAndTrackingComeFromPlayServices() {
        AndroidAdvertisingProtocol.requestIdfa(handle, 1, 2);
        assertTrue(Host.await(P + "AdSettingsListener_onIdfaReceived(1, 2, ")
                .matches(".*\\(1, 2, \"[0-9a-f-]{36}\"\\)"));
        AndroidAdvertisingProtocol.requestLimitAdTracking(handle, 3, 4);
        Host.await(P + "AdSettingsListener_onAdTrackingReceived(3, 4, 0000)");
    }

    @Test
    public void manualConsentReachesTheNetworksHelper() {
        AndroidAdvertisingProtocol.setGdprConsent(handle, true);
        AndroidAdvertisingProtocol.setCcpaCompliance(handle, true);
        AndroidAdvertisingProtocol.setSegment(handle, "whales");
        AndroidAdvertisingProtocol.setTcfConsentString(handle, "tcf");
        // The three calls differ only in their last byte; the counts below show exactly one line
        // reaches each of Chartboost and HyprMX.
        AndroidAdvertisingProtocol.sendManualConsentToNetwork(handle, new byte[] {0, 0, 0, 0, 1}, true);
        AndroidAdvertisingProtocol.sendManualConsentToNetwork(handle, new byte[] {0, 0, 0, 0, 2}, false);
        AndroidAdvertisingProtocol.sendManualConsentToNetwork(handle, new byte[] {0, 0, 0, 0, 0}, true);
        assertEquals("data use consent gdpr BEHAVIORAL", ShadowLog.getLogsForTag("Chartboost").get(0).msg);
        assertEquals("consent status CONSENT_DECLINED", ShadowLog.getLogsForTag("HyprMX").get(0).msg);
        // MYTARGET has no helper: neither network hears of it.
        assertEquals(1, ShadowLog.getLogsForTag("Chartboost").size());
        assertEquals(1, ShadowLog.getLogsForTag("HyprMX").size());
    }

    @Test
    public void pluginInfoListsTheSdkVersionsAndTheTestSuiteValidates() throws IOException {
        // Plugin info reads as two false flags, a count equal to the length of the build's version
        // list, then the version strings, of which only the first is checked.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(AndroidAdvertisingProtocol.getPluginInfo(handle)));
        assertFalse(in.readBoolean());
        assertFalse(in.readBoolean());
        assertEquals(BuildConfig.IRON_SOURCE_VERSIONS.length, in.readInt());
        assertEquals("IronSource SDK: 8.2.1", Host.string(in));
        AndroidAdvertisingProtocol.validationHelper(handle);
        // validationHelper must log exactly once under the IntegrationHelper tag.
        assertEquals(1, ShadowLog.getLogsForTag("IntegrationHelper").size());
    }
}
