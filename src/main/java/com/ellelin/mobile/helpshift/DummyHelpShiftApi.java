/*
 * Implements HelpShiftApi with no effect: isAvailable is false, every setter, delegate and show
 * call returns at once, and both request methods answer through the handler's error callback.
 */
package com.ellelin.mobile.helpshift;

import com.ellelin.mobile.helpshift.config.ContactUsPolicy;

/**
 * Still reports support for HelpShiftApi, because haveSupport is final there and compares against
 * HelpShiftApi.class.
 */
public class DummyHelpShiftApi extends HelpShiftApi
{
    @Override
    public boolean isAvailable()
    {
        return false;
    }

    @Override
    public void addDelegate(HelpShiftDelegate delegate)
    {

    }

    @Override
    public void removeDelegate(HelpShiftDelegate delegate)
    {

    }

    @Override
    public void requestUnreadMessagesCount(HelpShiftNotificationHandler handler)
    {
        // The error callback runs synchronously on the caller's thread and no count is ever
        // delivered. A null handler throws NullPointerException.
        handler.handleNotificationError();
    }

    @Override
    public void addUserBooleanProperty(String key, boolean value)
    {

    }

    @Override
    public void addUserDateProperty(String key, String value)
    {
    }

    @Override
    public void addUserIntProperty(String key, int value)
    {
    }

    @Override
    public void addUserStringProperty(String key, String value)
    {
    }

    @Override
    public void checkIfConversationActive(HelpShiftConversationHandler handler)
    {
        // Likewise here: the conversation state is never reported, only the error.
        handler.handleConversationError();
    }

    @Override
    public void clearProperties()
    {
    }

    @Override
    public void setEnableContactUs(ContactUsPolicy contactUsPolicy)
    {
    }

    @Override
    public void setLanguage(String language)
    {
    }

    @Override
    public void setTags(String[] tags)
    {
    }

    @Override
    public void setUserIdentifier(String userId, String name, String email)
    {

    }

    @Override
    public void setup(String appId, String apiKey, String domain)
    {

    }

    @Override
    public void showFAQ()
    {

    }

    @Override
    public void showFAQ(String sectionPublishId)
    {

    }

    @Override
    public void showSingleFAQ(String publishId)
    {

    }

    @Override
    public void showSupportConversation()
    {

    }
}
