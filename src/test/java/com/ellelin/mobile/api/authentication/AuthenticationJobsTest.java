/*
 * Drives the Android authentication protocol through a Robolectric activity and checks the lines
 * it reports back. Each test links a handle and calls a protocol method with two ints, which come
 * back as the first two arguments of the listener line. It then waits for that line with
 * Host.await. Google sign-in is steered through static fields on GoogleSignIn and
 * GoogleApiAvailability, which reset() restores after each test so one test's account or
 * availability cannot leak into the next. Sign-in types go in as byte arrays, and error and state
 * enums come out as hex text built by hex().
 */
package com.ellelin.mobile.api.authentication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.welvarel.meq.Host;
import com.welvarel.meq.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationJobsTest {
    /**
     * Sign-in types as the protocol reads them: a false null-flag byte, then the enum ordinal as a
     * big-endian int, so APPLE carries ordinal 0 and GOOGLE ordinal 1.
     */
    private static final byte[] APPLE = {0, 0, 0, 0, 0};
    private static final byte[] GOOGLE = {0, 0, 0, 0, 1};
    /**
     * Prefix of every line this protocol reports; tests append the listener and method name to it.
     */
    private static final String P = "AndroidAuthenticationProtocol.";

    private MainActivity activity;
    /**
     * Handle returned by link(); each test sets it afresh before any protocol call.
     */
    private int handle;

    @Before
    public void start() {
        activity = Host.start();
    }

    @After
    public void reset() {
        // These fields are static, so an account left here by one test would make the next test
        // sign in without the screen.
        GoogleSignIn.deviceAccount = null;
        GoogleSignIn.signedInAccount = null;
        GoogleApiAvailability.availability = ConnectionResult.SUCCESS;
    }

    private static GoogleSignInAccount account() {
        return new GoogleSignInAccount("g7", "id-token", "ann@mail.test", "Ann Lee", "Ann", "Lee",
                Uri.parse("https://photos.test/ann.png"), "auth-code");
    }

    /** "00" and the ordinal: an enum as the protocol writes it. */
    private static String hex(Enum<?> value) {
        // The ordinal is padded to eight hex digits after the two zeros, so ordinal 3 gives
        // 0000000003 and ordinal 26 gives 000000001a; the text must match the listener line
        // character for character.
        return String.format("00%08x", value.ordinal());
    }

    /** The sign-in screen the helper started, after the main looper ran its failure listener. */
    private Intent signInScreen() {
        // The screen is started from a listener queued on the main looper, so that looper must run
        // before the started intent can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", intent.getAction());
        return intent;
    }

    @Test
    public void signsInWithGoogleThroughTheSignInScreen() throws IOException {
        handle = AndroidAuthenticationProtocol.link();
        AndroidAuthenticationProtocol.initialize(handle, 1, 2);
        // Waiting here makes sure initialization has finished before the list of available types
        // is read.
        Host.await(P + "AuthInitializationListener_onInitialized(1, 2)");
        // [GOOGLE]: a list of one non-null ordinal 1.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 1, 0, 0, 0, 0, 1},
                AndroidAuthenticationProtocol.getAvailableAuthentications(handle));

        // Only a device account is set, not a signed-in one, so this sign-in goes through the
        // screen and its result.
        GoogleSignIn.deviceAccount = account();
        AndroidAuthenticationProtocol.signInWith(handle, GOOGLE, 3, 4);
        // RESULT_OK with an empty data intent is enough for the sign-in to succeed with the device
        // account.
        shadowOf(activity).receiveResult(signInScreen(), Activity.RESULT_OK, new Intent());

        DataInputStream in = Host.bytes(Host.await(P + "SignInWithListener_onSuccess(3, 4, "));
        // The payload starts with a false null flag, then the account's strings in the fixed order
        // the loop checks.
        assertFalse(in.readBoolean());
        String[] expected = {"g7", "ann@mail.test", "Ann Lee", "Ann", "Lee", "https://photos.test/ann.png",
            null, null, null, null, "auth-code", "id-token", null};
        for (String value : expected) {
            assertEquals(value, Host.string(in));
        }
    }

    @Test
    public void aReplacedOrCancelledSignInFailsAndLeavesNoAccount() {
        handle = AndroidAuthenticationProtocol.link();
        // The second request for the same type replaces the first, which fails with
        // SIGN_IN_CANCELED before any screen result arrives.
        AndroidAuthenticationProtocol.signInWith(handle, GOOGLE, 35, 36);
        AndroidAuthenticationProtocol.signInWith(handle, GOOGLE, 5, 6);
        assertEquals(P + "SignInWithListener_onFail(35, 36, \"Sign-in replaced by a newer request\", " + hex(AuthError.SIGN_IN_CANCELED) + ")",
                Host.await(P + "SignInWithListener_onFail(35, 36"));
        // A cancelled result with no data intent fails the pending request; its message is matched
        // exactly, trailing space included.
        shadowOf(activity).receiveResult(signInScreen(), Activity.RESULT_CANCELED, null);

        assertEquals(P + "SignInWithListener_onFail(5, 6, \"12501: \", " + hex(AuthError.SIGN_IN_CANCELED) + ")",
                Host.await(P + "SignInWithListener_onFail(5, 6"));
        // After the failure no account is kept, so the state is NOT_AUTHORIZED and user info fails
        // with SIGN_IN_UNKNOWN.
        AndroidAuthenticationProtocol.getSignInCredentialState(handle, GOOGLE, 7, 8);
        assertEquals(P + "SignInCredentialStateListener_onSuccess(7, 8, " + hex(CredentialState.NOT_AUTHORIZED) + ")",
                Host.await(P + "SignInCredentialStateListener_onSuccess(7, 8"));
        AndroidAuthenticationProtocol.getUserInfo(handle, GOOGLE, 9, 10);
        assertEquals(P + "SignInWithListener_onFail(9, 10, \"User is not signed in\", " + hex(AuthError.SIGN_IN_UNKNOWN) + ")",
                Host.await(P + "SignInWithListener_onFail(9, 10"));
    }

    @Test
    public void aSignedInAccountSignsInSilentlyUntilSignOutAndRevoke() throws IOException {
        // A stored signed-in account lets sign-in succeed without starting any activity, as the
        // assertNull below checks.
        GoogleSignIn.signedInAccount = account();
        handle = AndroidAuthenticationProtocol.link();
        AndroidAuthenticationProtocol.signInWith(handle, GOOGLE, 11, 12);
        Host.await(P + "SignInWithListener_onSuccess(11, 12, ");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        AndroidAuthenticationProtocol.getSignInCredentialState(handle, GOOGLE, 13, 14);
        assertEquals(P + "SignInCredentialStateListener_onSuccess(13, 14, " + hex(CredentialState.AUTHORIZED) + ")",
                Host.await(P + "SignInCredentialStateListener_onSuccess(13, 14"));
        AndroidAuthenticationProtocol.getUserInfo(handle, GOOGLE, 15, 16);
        DataInputStream in = Host.bytes(Host.await(P + "SignInWithListener_onSuccess(15, 16, "));
        assertFalse(in.readBoolean());
        assertEquals("g7", Host.string(in));

        // Sign-out clears the stored account, which turns the credential state back to
        // NOT_AUTHORIZED.
        AndroidAuthenticationProtocol.signOutFrom(handle, GOOGLE, 17, 18);
        Host.await(P + "OperationListener_onSuccess(17, 18)");
        assertNull(GoogleSignIn.signedInAccount);
        AndroidAuthenticationProtocol.getSignInCredentialState(handle, GOOGLE, 19, 20);
        assertEquals(P + "SignInCredentialStateListener_onSuccess(19, 20, " + hex(CredentialState.NOT_AUTHORIZED) + ")",
                Host.await(P + "SignInCredentialStateListener_onSuccess(19, 20"));

        // The account is put back so revoke has one to clear.
        GoogleSignIn.signedInAccount = account();
        AndroidAuthenticationProtocol.revokeAccountAccess(handle, GOOGLE, 21, 22);
        Host.await(P + "OperationListener_onSuccess(21, 22)");
        assertNull(GoogleSignIn.signedInAccount);
    }

    @Test
    public void otherTypesAreNotSupported() {
        handle = AndroidAuthenticationProtocol.link();
        // With two types checked here, APPLE is reported unavailable and GOOGLE available.
        AndroidAuthenticationProtocol.isSignInAvailableWith(handle, APPLE, 23, 24);
        Host.await(P + "SignInAvailabilityListener_onComplete(23, 24, false)");
        AndroidAuthenticationProtocol.isSignInAvailableWith(handle, GOOGLE, 25, 26);
        Host.await(P + "SignInAvailabilityListener_onComplete(25, 26, true)");
        AndroidAuthenticationProtocol.signInWith(handle, APPLE, 27, 28);
        assertEquals(P + "SignInWithListener_onFail(27, 28, \"Not supported\", " + hex(AuthError.PLATFORM_NOT_SUPPORT_OPERATION) + ")",
                Host.await(P + "SignInWithListener_onFail(27, 28"));
        AndroidAuthenticationProtocol.revokeAccountAccess(handle, APPLE, 29, 30);
        // Revoking an unsupported type fails on the operation listener with the same message; the
        // error argument is left unchecked.
        Host.await(P + "OperationListener_onFail(29, 30, \"Not supported\", ");
    }

    @Test
    public void withoutPlayServicesThereIsNoGoogleSignIn() {
        // With Play Services missing, Google drops out of the available list, the availability
        // check and sign-in alike.
        GoogleApiAvailability.availability = ConnectionResult.SERVICE_MISSING;
        handle = AndroidAuthenticationProtocol.link();
        // An empty list.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0}, AndroidAuthenticationProtocol.getAvailableAuthentications(handle));
        AndroidAuthenticationProtocol.isSignInAvailableWith(handle, GOOGLE, 31, 32);
        Host.await(P + "SignInAvailabilityListener_onComplete(31, 32, false)");
        AndroidAuthenticationProtocol.signInWith(handle, GOOGLE, 33, 34);
        assertEquals(P + "SignInWithListener_onFail(33, 34, \"Play Services unavailable.\", " + hex(AuthError.PLATFORM_NOT_SUPPORT_OPERATION) + ")",
                Host.await(P + "SignInWithListener_onFail(33, 34"));
    }
}
