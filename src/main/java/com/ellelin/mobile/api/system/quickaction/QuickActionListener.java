/*
 * Callback that receives a quick action's label together with its string-to-string argument map.
 */
package com.ellelin.mobile.api.system.quickaction;

import java.util.Map;

public interface QuickActionListener {
    void onFetchQuickAction(String label, Map<String, String> quickActionArguments);
}
