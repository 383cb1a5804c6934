/*
 * Operations each HelpShift backend provides: setup and user identity, user properties and issue
 * fields, tags, language, privacy and contact-us settings, FAQ and conversation screens, listener
 * registration and one-off queries. AndroidHelpShiftProtocol forwards each of its static calls by
 * handle to one of these.
 */
package com.ellelin.mobile.api.helpshift;

import com.ellelin.mobile.api.helpshift.config.ContactUsPolicy;

public interface HelpShiftProtocol {
    void addDelegate(HelpShiftDelegate delegate);

    void addLongIssueField(String fieldId, String fieldKey, long value);

    void addStringIssueField(String fieldId, String fieldKey, String value);

    void addUserBooleanProperty(String key, boolean value);

    void addUserDateProperty(String key, String value);

    void addUserIntProperty(String key, int value);

    void addUserStringProperty(String key, String value);

    /**
     * The answer comes back through the given handler, not as a return value.
     */
    void checkIfConversationActive(HelpShiftConversationHandler handler);

    void clearIssueFields();

    void clearProperties();

    /**
     * Receives a new wrapper that is equal to the added one but not the same object, so removal
     * must match by equals.
     */
    void removeDelegate(HelpShiftDelegate delegate);

    void requestUnreadMessagesCount(HelpShiftNotificationHandler handler);

    /**
     * Receives null when the encoded policy carries the null flag.
     */
    void setEnableContactUs(ContactUsPolicy enableContactUs);

    void setFullPrivacy(boolean fullPrivacy);

    void setLanguage(String language);

    void setTags(String[] tags);

    void setUserIdentifier(String userIdentifier, String userEmail, String authToken);

    void setup(String apiKey, String domain, String appId);

    void showFAQ();

    void showFAQ(String faqId);

    void showSingleFAQ(String faqId);

    void showSupportConversation();
}
