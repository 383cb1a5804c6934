/*
 * Declares the offerwall operations the app calls: setup from an OfferwallConfig, per-name
 * readiness checks, and request and show calls whose outcomes arrive through their listeners. It
 * also declares setters for the user id, consent, segment, CCPA and GDPR flags. Implementations
 * decide how these calls interact and in what order they may be made.
 */
package com.ellelin.mobile.api.advertising;

import com.ellelin.mobile.api.advertising.offerwall.OfferwallConfig;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallInitListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallRequestListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallShowListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallUserIdListener;
import com.ellelin.mobile.api.advertising.offerwall.OfferwallUserSegment;

public interface OfferwallProtocol {

    void init(OfferwallConfig offerwallConfig, OfferwallInitListener offerwallInitListener);

    /**
     * Returns a boolean at once, while requestOfferwall and showOfferwall report back through
     * listeners; all three take the same kind of name argument.
     */
    boolean isOfferwallReady(String name);

    void requestOfferwall(String name, OfferwallRequestListener offerwallRequestListener);

    void showOfferwall(String name, OfferwallShowListener offerwallShowListener);

    void setUserId(String userId, OfferwallUserIdListener offerwallUserIdListener);

    void setUserConsent(boolean haveConsent);

    void setUserSegment(OfferwallUserSegment segment);

    void setCcpaCompliance(boolean ccpaCompliance);

    void setGdprApplies(boolean gdpr);
}
