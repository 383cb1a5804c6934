/*
 * Callback contract for an ad-tracking flag, which may be null, and an identifier string.
 */
package com.ellelin.mobile.api.advertising.settings;

public interface AdSettingsListener {

    void onAdTrackingReceived(Boolean enabled);

    void onIdfaReceived(String value);

}
