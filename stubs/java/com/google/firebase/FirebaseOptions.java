// Stand-in for Firebase's FirebaseOptions (firebase-common). fromResource reads the app id from
// the string resource google_app_id, as the google-services values provide it, and answers null
// when the app has none.
package com.google.firebase;

import android.content.Context;

public final class FirebaseOptions {
    private final String applicationId;

    private FirebaseOptions(String applicationId) {
        this.applicationId = applicationId;
    }

    public static FirebaseOptions fromResource(Context context) {
        int id = context.getResources().getIdentifier("google_app_id", "string", context.getPackageName());
        String applicationId = id != 0 ? context.getString(id) : null;
        return applicationId == null || applicationId.isEmpty() ? null : new FirebaseOptions(applicationId);
    }
}
