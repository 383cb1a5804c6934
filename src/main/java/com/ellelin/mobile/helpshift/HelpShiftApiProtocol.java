/*
 * Lists the operations each HelpShift backend provides. AndroidHelpShiftApiProtocol keeps
 * instances by handle and forwards native calls to these methods one-to-one.
 */
package com.ellelin.mobile.helpshift;

import com.ellelin.mobile.helpshift.config.ContactUsPolicy;

/**
 * Provides an interface by which the HelpShift functionality is implemented.
 */
public interface HelpShiftApiProtocol
{

    void setup(String appId, String apiKey, String domainName);

    void setUserIdentifier(String userIdentifier, String name, String email);

    boolean isAvailable();

    void addDelegate(HelpShiftDelegate delegate);

    void removeDelegate(HelpShiftDelegate delegate);

    /**
     * The count arrives through the handler rather than a return value.
     */
    void requestUnreadMessagesCount(HelpShiftNotificationHandler handler);

    void addUserBooleanProperty(String key, boolean value);

    void addUserDateProperty(String key, String isoDateString);

    void addUserIntProperty(String key, int value);

    void addUserStringProperty(String key, String value);

    /**
     * The conversation state also comes back only through the handler.
     */
    void checkIfConversationActive(HelpShiftConversationHandler handler);

    void clearProperties();

    /**
     * AndroidHelpShiftApiProtocol passes null here when the decoded flag byte is set.
     */
    void setEnableContactUs(ContactUsPolicy contactUsPolicy);

    void setLanguage(String language);

    void setTags(String[] tags);

    void showFAQ();

    void showFAQ(String sectionPublishId);

    void showSingleFAQ(String publishId);

    void showSupportConversation();
}
