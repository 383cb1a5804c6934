/*
 * Receives the result of an asynchronous sign-in check as one boolean.
 */
package com.ellelin.mobile.api.social;

public interface IsSignedInListener {
    void isSignedIn(boolean signedIn);
}
