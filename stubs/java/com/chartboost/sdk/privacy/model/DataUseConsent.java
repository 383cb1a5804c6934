// Stand-in for the Chartboost SDK: a privacy standard and the consent given under it.
package com.chartboost.sdk.privacy.model;

public abstract class DataUseConsent {
    private final String privacyStandard;
    private final Object consent;

    protected DataUseConsent(String privacyStandard, Object consent) {
        this.privacyStandard = privacyStandard;
        this.consent = consent;
    }

    @Override
    public String toString() {
        return privacyStandard + " " + consent;
    }
}
