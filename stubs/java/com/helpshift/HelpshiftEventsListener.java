package com.helpshift;

import java.util.Map;

/**
 * Stand-in for the Helpshift SDK's HelpshiftEventsListener.
 */
public interface HelpshiftEventsListener {
    void onEventOccurred(String eventName, Map<String, Object> data);

    void onUserAuthenticationFailure(HelpshiftAuthenticationFailureReason reason);
}
