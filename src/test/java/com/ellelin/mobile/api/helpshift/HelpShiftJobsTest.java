/*
 * Robolectric tests that drive AndroidHelpShiftProtocol through a linked handle and check, as
 * engine call lines found through Host, what it tells its delegate and its handlers. The Helpshift
 * SDK is steered through two static fields, userActions and requiredAuthToken, which are reset
 * after each test. Each test calls setup before any other call. flush marks a point by which work
 * posted to the main looper and the GL thread has run, so a test can assert that some line is
 * absent.
 */
package com.ellelin.mobile.api.helpshift;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.helpshift.Helpshift;
import com.welvarel.meq.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HelpShiftJobsTest {
    private static final String P = "AndroidHelpShiftProtocol.";

    @After
    public void forgetTheUsersActions() {
        // Both fields are static and would otherwise carry one test's actions or token into the
        // next.
        Helpshift.userActions.clear();
        Helpshift.requiredAuthToken = null;
    }

    @Test
    public void showsTheFaqsAndTellsTheDelegateOfTheSession() {
        Host.start();
        int h = AndroidHelpShiftProtocol.link();
        AndroidHelpShiftProtocol.setup(h, "key", "domain", "app");
        AndroidHelpShiftProtocol.addDelegate(h, 1, 2);

        // Showing the FAQ begins a session, and the delegate with ids 1 and 2 is told of it.
        AndroidHelpShiftProtocol.showFAQ(h);

        Host.await(P + "HelpShiftDelegate_sessionBegan(1, 2)");
    }

    @Test
    public void passesTheUsersConversationOnToTheDelegate() {
        Host.start();
        int h = AndroidHelpShiftProtocol.link();
        AndroidHelpShiftProtocol.setup(h, "key", "domain", "app");
        AndroidHelpShiftProtocol.addDelegate(h, 1, 2);
        AndroidHelpShiftProtocol.checkIfConversationActive(h, 3, 4);
        // Before any user actions, no conversation is active.
        Host.await(P + "HelpShiftConversationHandler_handleConversationUpdate(3, 4, false)");
        // These entries describe what the user does on the support screen; showSupportConversation
        // below turns them into the delegate calls asserted after it.
        Helpshift.userActions.put("conversationStart", event("message", "Hi"));
        Helpshift.userActions.put("conversationStatus", event("open", true));
        Helpshift.userActions.put("messageAdd", event("type", "attachment"));
        Map<String, Object> rating = event("rating", 5);
        rating.put("additionalFeedback", "ok");
        Helpshift.userActions.put("csatSubmit", rating);
        // Empty maps, because these actions carry no data.
        Helpshift.userActions.put("conversationEnd", new HashMap<>());
        Helpshift.userActions.put("helpshiftSessionEnded", new HashMap<>());

        AndroidHelpShiftProtocol.showSupportConversation(h);

        Host.await(P + "HelpShiftDelegate_sessionEnded(1, 2)");
        // The delegate lines come in exactly this order, and no line stems from the
        // conversationStatus entry.
        assertEquals(Arrays.asList(P + "HelpShiftDelegate_sessionBegan(1, 2)",
                P + "HelpShiftDelegate_newConversationStarted(1, 2, \"Hi\")",
                P + "HelpShiftDelegate_userRepliedToConversation(1, 2, \"attachment\")",
                P + "HelpShiftDelegate_userCompletedCustomerSatisfactionSurvey(1, 2, 5, \"ok\")",
                P + "HelpShiftDelegate_conversationEnded(1, 2)",
                P + "HelpShiftDelegate_sessionEnded(1, 2)"), Host.lines(P + "HelpShiftDelegate"));
        AndroidHelpShiftProtocol.checkIfConversationActive(h, 5, 6);
        // After that session, a conversation counts as active.
        Host.await(P + "HelpShiftConversationHandler_handleConversationUpdate(5, 6, true)");

        // With the delegate removed, showing another FAQ adds no sessionBegan line, so the count
        // stays at one.
        AndroidHelpShiftProtocol.removeDelegate(h, 1, 2);
        AndroidHelpShiftProtocol.showSingleFAQ(h, "faq-1");
        flush(h);
        assertEquals(1, Host.lines(P + "HelpShiftDelegate_sessionBegan").size());
    }

    @Test
    public void answersTheUnreadCount() {
        Host.start();
        int h = AndroidHelpShiftProtocol.link();
        AndroidHelpShiftProtocol.setup(h, "key", "domain", "app");

        // With no messages, the unread count answered is 0.
        AndroidHelpShiftProtocol.requestUnreadMessagesCount(h, 7, 8);

        Host.await(P + "HelpShiftNotificationHandler_handleNotificationCountUpdate(7, 8, 0)");
    }

    @Test
    public void logsTheUserInWithTheAuthTokenAndReportsAWrongOrMissingOne() {
        Host.start();
        // The SDK accepts a login only with this token.
        Helpshift.requiredAuthToken = "token-1";
        int h = AndroidHelpShiftProtocol.link();
        AndroidHelpShiftProtocol.setup(h, "key", "domain", "app");
        AndroidHelpShiftProtocol.addDelegate(h, 1, 2);

        AndroidHelpShiftProtocol.setUserIdentifier(h, "p1", "p1@example.com", "token-1");
        // A matching token produces no didReceiveError, and flush makes sure any error would have
        // arrived before the check.
        flush(h);
        assertEquals(new ArrayList<String>(), Host.lines(P + "HelpShiftDelegate_didReceiveError"));

        // AUTH_FAILED_INVALID_TOKEN and AUTH_FAILED_TOKEN_NOT_PROVIDED: not null, ordinals 6 and 5.
        AndroidHelpShiftProtocol.setUserIdentifier(h, "p1", "p1@example.com", "token-2");
        Host.await(P + "HelpShiftDelegate_didReceiveError(1, 2, 0000000006, "
                + "\"Authentication Failed For User With Reason: REASON_INVALID_AUTH_TOKEN\")");
        AndroidHelpShiftProtocol.setUserIdentifier(h, "p1", "p1@example.com", null);
        Host.await(P + "HelpShiftDelegate_didReceiveError(1, 2, 0000000005, "
                + "\"Authentication Failed For User With Reason: REASON_AUTH_TOKEN_NOT_PROVIDED\")");
    }

    /**
     * Lets the main looper pass what the SDK posted, then waits for the GL thread to pass what
     * that posted.
     */
    private static void flush(int h) {
        shadowOf(Looper.getMainLooper()).idle();
        // The ids 9, 9 are used nowhere else here, so the awaited answer can only come from this
        // call.
        AndroidHelpShiftProtocol.checkIfConversationActive(h, 9, 9);
        Host.await(P + "HelpShiftConversationHandler_handleConversationUpdate(9, 9, ");
    }

    private static Map<String, Object> event(String key, Object value) {
        // Copied into a HashMap because a singleton map cannot be changed, and the rating event
        // gets a second key put into it.
        return new HashMap<>(Collections.singletonMap(key, value));
    }
}
