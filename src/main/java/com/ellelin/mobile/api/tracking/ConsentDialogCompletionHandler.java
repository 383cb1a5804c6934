/*
 * No-argument callback; the tracking bridge's implementation forwards each call to native code.
 */
package com.ellelin.mobile.api.tracking;

public interface ConsentDialogCompletionHandler {
    void handleTrackingConsentDialog();
}
