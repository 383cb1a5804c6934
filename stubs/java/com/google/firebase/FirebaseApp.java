// Stand-in for Firebase's FirebaseApp (firebase-common). There is no init provider here: the
// default app exists only once initializeApp has made it from options, and getInstance throws
// IllegalStateException until then, as the real one does when nothing initialized it.
package com.google.firebase;

import android.content.Context;

import java.util.Objects;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context context;
    private final FirebaseOptions options;

    private FirebaseApp(Context context, FirebaseOptions options) {
        this.context = context;
        this.options = options;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        Objects.requireNonNull(options, "FirebaseOptions");
        if (defaultApp != null) {
            throw new IllegalStateException("FirebaseApp name [DEFAULT] already exists!");
        }
        defaultApp = new FirebaseApp(context.getApplicationContext(), options);
        return defaultApp;
    }
}
