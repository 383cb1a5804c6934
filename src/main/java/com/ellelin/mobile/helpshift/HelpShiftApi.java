package com.ellelin.mobile.helpshift;

import com.ellelin.mobile.api.Api;
import com.ellelin.mobile.helpshift.config.ContactUsPolicy;

/**
 * Class for working with HelpShift SDK.
 */
public abstract class HelpShiftApi implements Api
{
    /**
     * Query results arrive through handler callbacks, not return values. removeDelegate may
     * receive a different object that is equal to the one added, so implementations should match
     * delegates by equals.
     */
    @Override
    public final <T extends Api> boolean haveSupport(final Class<T> klass)
    {
        // Exact class match, and final, so every subclass is found only by asking with
        // HelpShiftApi.class.
        return klass == HelpShiftApi.class;
    }

    /**
     * Verify if HelpShift is available.
     */
    public abstract boolean isAvailable();
    /**
     * Adds delegate to receive updates about HelpShiftSDK
     * @param delegate the delegate to add
     */
    public abstract void addDelegate(HelpShiftDelegate delegate);

    /**
     * Remove delegate to receive updates about HelpShiftSDK
     * @param delegate the delegate to remove
     */
    public abstract void removeDelegate(HelpShiftDelegate delegate);

    /**
     * Request information about unread messages from HelpShift
     * @param handler the handler of request callback
     */
    public abstract void requestUnreadMessagesCount(HelpShiftNotificationHandler handler);

    /**
     * Add user boolean property to HelpShift
     * @param key the key of the boolean value
     * @param value the value
     **/
    public abstract void addUserBooleanProperty(String key, boolean value);

    /**
     * Add user date property to HelpShift
     * @param key the key of the date value
     * @param isoDateString the date value as a string
     **/
    public abstract void addUserDateProperty(String key, String isoDateString);

    /**
     * Add user integer property to HelpShift
     * @param key the key of the integer value
     * @param value the value
     **/
    public abstract void addUserIntProperty(String key, int value);

    /**
     * Add user string property to HelpShift
     * @param key the key of the string value
     * @param value the value
     **/
    public abstract void addUserStringProperty(String key, String value);

    /**
     * Check if helpshift conversation is active
     * @param handler the handler of callback
     **/
    public abstract void checkIfConversationActive(HelpShiftConversationHandler handler);

    /**
     * Clear HelpShift user properties
     */
    public abstract void clearProperties();

    /**
     * Set enable contact us policy
     * @param contactUsPolicy the contact us policy
     */
    public abstract void setEnableContactUs(ContactUsPolicy contactUsPolicy);

    /**
     * Set help shift locale
     * @param language the language
     */
    public abstract void setLanguage(String language);

    /**
     * Set default helpshift tags for outgoing message
     * @param tags Default tags for user messages
     */
    public abstract void setTags(String[] tags);

    /**
     * Set default user for HelpShift
     * @param userId the user id
     * @param name the user name
     * @param email the user email
     */
    public abstract void setUserIdentifier(String userId, String name, String email);

    /**
     * Setup HelpShift with support data
     * @param appId the HelpShift app id
     * @param apiKey the HelpShift API key
     * @param domain the HelpShift domain
     **/
    public abstract void setup(String appId, String apiKey, String domain);

    /**
     * Show all the FAQs
     */
    public abstract void showFAQ();

    /**
     * Show a sections of FAQs
     * @param sectionPublishId the publish id of section to show
     */
    public abstract void showFAQ(String sectionPublishId);

    /**
     * Show a single FAQ
     * @param publishId the publish id of question to show
     */
    public abstract void showSingleFAQ(String publishId);

    /**
     * Show the HelpShift support conversation
     */
    public abstract void showSupportConversation();
}
