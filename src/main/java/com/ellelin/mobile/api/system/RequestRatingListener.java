/*
 * Callback that tells whether the rating prompt was actually displayed.
 */
package com.ellelin.mobile.api.system;

public interface RequestRatingListener {
    void onShown(boolean wasShown);
}
