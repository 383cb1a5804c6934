/*
 * Networks that can receive a manual consent flag through sendManualConsentToNetwork.
 */
package com.ellelin.mobile.api.advertising;

public enum ManualConsentNetworkType {
    MYTARGET, CHARTBOOST, HYPERMX
}
