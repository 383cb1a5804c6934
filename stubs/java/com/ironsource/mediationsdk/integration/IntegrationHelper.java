// Stand-in for the IronSource SDK: validateIntegration logs, as the real one does, which mediated
// network adapters it found; the stand-in has none.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        Log.i("IntegrationHelper", "Verifying integration: no mediated network adapters found");
    }
}
