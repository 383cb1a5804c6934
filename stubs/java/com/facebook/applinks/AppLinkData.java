package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's AppLinkData. The deferred app link waiting for this install is
 * the static state below, which starts empty: the fetch answers its handler once, on a background
 * thread, with null (no deferred link). When test code has filled it, the fetch hands that link
 * over once and clears it.
 */
public class AppLinkData {
    /** Stand-in state, filled only by test code: the target URI of the deferred app link. */
    public static Uri deferredTargetUri;

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        new Thread(() -> {
            Uri uri;
            synchronized (AppLinkData.class) {
                uri = deferredTargetUri;
                deferredTargetUri = null;
            }
            completionHandler.onDeferredAppLinkDataFetched(uri != null ? new AppLinkData(uri) : null);
        }, "AppLinkData").start();
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
