/*
 * Callback for one conversation check: it receives either an error or whether any conversations
 * are active.
 */
package com.ellelin.mobile.api.helpshift;

public interface HelpShiftConversationHandler {
    void handleConversationError();

    void handleConversationUpdate(boolean hasActiveConversations);
}
