/*
 * Tests the offerwall protocol against a Tapjoy double whose static CONTENT list names the
 * placements that have offers. Each test links a handle, then init serialises the config and
 * passes ids 1 and 2, which come back in the init listener line. Later calls carry their own id
 * pairs, echoed in their answers. CONTENT is emptied after each test, so a placement has offers
 * only if the test adds it before requesting.
 */
package com.ellelin.mobile.api.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.TJStatus;
import com.tapjoy.Tapjoy;
import com.welvarel.meq.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class OfferwallJobsTest {
    /**
     * Prefix of every expected engine-call line.
     */
    private static final String P = "AndroidOfferwallProtocol.";
    /**
     * Handle from link, used by every protocol call.
     */
    private int handle;

    @Before
    public void startAndLink() {
        Host.start();
        handle = AndroidOfferwallProtocol.link();
    }

    @After
    public void noOffers() {
        Tapjoy.CONTENT.clear();
    }

    /** The config as the engine writes it: sdkKey, userId, childDirected, childOrAgeUnknown, placements. */
    private void init(String sdkKey, boolean childOrAgeUnknown) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBoolean(false);
        for (String s : new String[] {sdkKey, "user-1"}) {
            out.writeBoolean(false);
            out.writeInt(s.length());
            out.writeChars(s);
        }
        out.writeBoolean(false);
        out.writeBoolean(childOrAgeUnknown);
        out.writeBoolean(false);
        // Zero placements, so no placement entries follow the count.
        out.writeInt(0);
        AndroidOfferwallProtocol.init(handle, bytes.toByteArray(), 1, 2);
    }

    @Test
    public void initConnectsTheSdk() throws IOException {
        init("sdk-key", false);
        Host.await(P + "OfferwallInitListener_onSuccess(1, 2)");
    }

    @Test
    public void aNewUserGetsAnOfferwallWithNoOffersThatIsNotReady() throws IOException {
        init("sdk-key", false);
        Host.await(P + "OfferwallInitListener_onSuccess(1, 2)");
        AndroidOfferwallProtocol.requestOfferwall(handle, "Offerwall", 3, 4);
        Host.await(P + "OfferwallRequestListener_onSuccess(3, 4, \"Offerwall\")");
        // The request succeeds even for a placement absent from CONTENT, but it stays not ready,
        // so show answers onOfferwallNotReady.
        assertFalse(AndroidOfferwallProtocol.isOfferwallReady(handle, "Offerwall"));
        AndroidOfferwallProtocol.showOfferwall(handle, "Offerwall", 5, 6);
        Host.await(P + "OfferwallShowListener_onOfferwallNotReady(5, 6, \"Offerwall\")");
    }

    @Test
    public void anOfferwallWithOffersIsReadyAndShownUntilClosed() throws IOException {
        Tapjoy.CONTENT.add("Offerwall");
        init("sdk-key", false);
        AndroidOfferwallProtocol.requestOfferwall(handle, "Offerwall", 3, 4);
        Host.await(P + "OfferwallRequestListener_onSuccess(3, 4, \"Offerwall\")");
        assertTrue(AndroidOfferwallProtocol.isOfferwallReady(handle, "Offerwall"));
        AndroidOfferwallProtocol.showOfferwall(handle, "Offerwall", 5, 6);
        Host.await(P + "OfferwallShowListener_onOfferwallClosed(5, 6, \"Offerwall\")");
        // Showing uses up the content: once closed, the placement is no longer ready.
        assertFalse(AndroidOfferwallProtocol.isOfferwallReady(handle, "Offerwall"));
    }

    @Test
    public void aFailedInitFailsAndSoDoRequestsAfterIt() throws IOException {
        // An empty sdk key makes init fail, and a later request fails with the not-connected
        // reason and code -1.
        init("", false);
        Host.await(P + "OfferwallInitListener_onFailure(1, 2)");
        AndroidOfferwallProtocol.requestOfferwall(handle, "Offerwall", 3, 4);
        Host.await(P + "OfferwallRequestListener_onFailure(3, 4, \"Tapjoy is not connected\", -1, \"Offerwall\")");
    }

    @Test
    public void setUserIdAnswersSuccessOrTheSdksReason() throws IOException {
        init("sdk-key", false);
        AndroidOfferwallProtocol.setUserId(handle, "player-7", 3, 4);
        Host.await(P + "OfferwallUserIdListener_onSetUserIdSuccess(3, 4)");
        // An empty user id is refused with the SDK's reason text instead of success.
        AndroidOfferwallProtocol.setUserId(handle, "", 5, 6);
        Host.await(P + "OfferwallUserIdListener_onSetUserIdFailure(5, 6, \"Empty user id\")");
    }

    @Test
    public void consentAndAgeReachTheSdksPrivacyPolicy() throws IOException {
        // Passing childOrAgeUnknown as true is what makes the policy report below consent age.
        init("sdk-key", true);
        AndroidOfferwallProtocol.setGdprApplies(handle, true);
        AndroidOfferwallProtocol.setUserConsent(handle, false);
        AndroidOfferwallProtocol.setCcpaCompliance(handle, false);
        AndroidOfferwallProtocol.setUserSegment(handle, new byte[] {0, 0, 0, 0, 2});
        TJPrivacyPolicy policy = Tapjoy.getPrivacyPolicy();
        assertEquals(TJStatus.TRUE, policy.getBelowConsentAge());
        assertEquals(TJStatus.TRUE, policy.getSubjectToGDPR());
        assertEquals(TJStatus.FALSE, policy.getUserConsent());
        assertEquals("1YYN", policy.getUSPrivacy());
    }
}
