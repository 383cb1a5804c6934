// Stand-in for the Tapjoy SDK: the user's privacy flags. It keeps what it is given (each flag is
// UNKNOWN and the US privacy string null until set) and sends it nowhere.
package com.tapjoy;

public class TJPrivacyPolicy {
    private TJStatus belowConsentAge = TJStatus.UNKNOWN;
    private TJStatus subjectToGDPR = TJStatus.UNKNOWN;
    private TJStatus userConsent = TJStatus.UNKNOWN;
    private String usPrivacy;

    public void setBelowConsentAge(TJStatus belowConsentAge) {
        this.belowConsentAge = belowConsentAge;
    }

    public TJStatus getBelowConsentAge() {
        return belowConsentAge;
    }

    public void setSubjectToGDPR(TJStatus subjectToGDPR) {
        this.subjectToGDPR = subjectToGDPR;
    }

    public TJStatus getSubjectToGDPR() {
        return subjectToGDPR;
    }

    public void setUserConsent(TJStatus userConsent) {
        this.userConsent = userConsent;
    }

    public TJStatus getUserConsent() {
        return userConsent;
    }

    public void setUSPrivacy(String usPrivacy) {
        this.usPrivacy = usPrivacy;
    }

    public String getUSPrivacy() {
        return usPrivacy;
    }
}
