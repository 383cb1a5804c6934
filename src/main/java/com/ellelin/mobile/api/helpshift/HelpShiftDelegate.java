/*
 * Listener for ongoing support events: sessions, conversations, new messages, survey results and
 * errors. It is added and removed through HelpShiftProtocol.
 */
package com.ellelin.mobile.api.helpshift;

public interface HelpShiftDelegate {
    void conversationEnded();

    void didReceiveError(HelpshiftError errorType, String error);

    void didReceiveNotification(int notificationsCount);

    void newConversationStarted(String message);

    void sessionBegan();

    void sessionEnded();

    void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);

    void userRepliedToConversation(String newMessage);
}
