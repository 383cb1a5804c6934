/*
 * Shows a playable ad in a WebView and reports how it ended back to the launching activity as an
 * Intent result. onCreate reads the URL extra, and startPlayable attaches a JavaScript bridge and
 * a web client to the WebView before loading the URL. Page scripts call the bridge to signal a
 * win, a lose or close, warnings, or errors, and the web client turns load failures and loss of
 * the renderer into errors. Each outcome goes through setPlayableResult, which adds the result
 * value and any collected warnings before the activity finishes. The isFinishing checks let only
 * the first outcome set the result.
 */
package com.ellelin.mobile.plugin.playable.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.HashSet;
import java.util.Set;

/**
 * Launch playable ads as an activity using an intent, provide composer url to `EXTRA_URL` parameter:
 * <pre>
 * final Activity activity;
 *
 * Intent intent = new Intent("com.ellelin.mobile.plugin.playable.ads.PlayableAdsActivity");
 * intent.putExtra("url", url);
 * activity.startActivityForResult(intent, 0xBEEF);
 * </pre>
 * You can also override onActivityResult to receive result and warning information from the `PlayableAdsActivity`:
 * <pre>
 * protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 *     if (requestCode == 0xBEEF && data != null) {
 *         if (data.hasExtra("result")) { // possible data keys
 *             switch (data.getIntExtra("result", Integer.MIN_VALUE)) {
 *                 case PlayableAdsActivity.RESULT_WIN_CODE: // do something
 *                     break;
 *                 case PlayableAdsActivity.RESULT_LOSE_CODE: // do something
 *                     break;
 *                 case PlayableAdsActivity.RESULT_ERROR_CODE: // do something
 *                     break;
 *             }
 *         }
 *         if (data.hasExtra("err_key")) // read error message
 *             String error = data.getStringExtra("err_key");
 *         if (data.hasExtra("warn_key")) // warnings separated by ","
 *             String warnings = data.getStringExtra("warn_key");
 *     }
 * }
 * </pre>
 * Also define your activity in `AndroidManifest.xml` file inside your `application` tag:
 * <pre>{@code
 * <activity android:name="com.ellelin.mobile.plugin.playable.ads.PlayableAdsActivity"
 *          android:launchMode="singleInstance">
 * </activity>}</pre>
 * <p>
 * Activity have simple layout with two views: WebView that will show the playable and ProgressBar
 * that would be shown during content downloading.
 */
public final class PlayableAdsActivity extends Activity {
    /**
     * The launcher must supply this extra; without it onCreate reports ERROR_INTENT_WITHOUT_URL
     * and loads nothing.
     */
    public static final String EXTRA_URL = "url";

    public static final String EXTRA_CALLBACK_RESULT = "result";
    /**
     * Holds the collected warnings joined with commas, and is present only when at least one
     * warning was added.
     */
    public static final String EXTRA_WARNING_KEY = "warn_key";
    public static final String EXTRA_ERROR_KEY = "err_key";

    public static final int REQUEST_CODE = 0xBEEF;

    private static final String ERROR_INTENT_WITHOUT_URL = "Unknown Intent. PlayableUrl is missing.";

    private static final String ERROR_RENDERING_PROCESS_CRASH =
            "The WebView rendering process crashed!";
    private static final String ERROR_RENDERING_PROCESS_OOM =
            "System killed the WebView rendering process to reclaim memory.";
    private static final String ERROR_SSL_ERROR =
            "WebView catch SSL error during loading of web resources.";
    private static final String ERROR_HTTP_ERROR =
            "WebView catch HTTP error during loading of web resources.";
    private static final String ERROR_REQUEST_ERROR =
            "WebView catch error during loading of web resources.";

    /**
     * Fallback warnings text used when joining fails, filled with the exception message and the
     * warning count.
     */
    private static final String WARNING_JOIN_EXCEPTION_FORMAT =
            "Caught an exception %s while joining %d warnings.";

    /**
     * These values go under EXTRA_CALLBACK_RESULT; the Activity result code passed to setResult is
     * RESULT_OK in every case.
     */
    public static final int RESULT_WIN_CODE = 0;
    public static final int RESULT_LOSE_CODE = 1;
    public static final int RESULT_ERROR_CODE = 2;

    private WebView mWebView;
    private ProgressBar mProgress;
    /**
     * Warnings sent by page scripts, with duplicates merged by the set. They are cleared once
     * copied into a result, and are reached only through the synchronized methods because bridge
     * calls arrive on a WebView background thread.
     */
    private final Set<String> mWarnings = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide progress_bar and web_view; the web view is looked up later, in
        // startPlayable.
        setContentView(R.layout.layout);
        mProgress = findViewById(R.id.progress_bar);

        Intent intent = getIntent();
        // When the URL extra is missing, the activity ends at once with an error result.
        if (intent.hasExtra(EXTRA_URL))
            startPlayable(intent.getStringExtra(EXTRA_URL));
        else
            onError(ERROR_INTENT_WITHOUT_URL);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mWebView != null) {
            // Loading is stopped and the page replaced only when the activity is finishing; an
            // ordinary pause keeps the page and only pauses the WebView.
            if (this.isFinishing()) {
                mWebView.stopLoading();
                mWebView.loadUrl("");
            }

            mWebView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) mWebView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // The bridge is detached before destroy, and mWebView is then nulled so the lifecycle
            // methods skip it.
            mWebView.removeJavascriptInterface(NativeInterface.NAME);
            mWebView.destroy();
        }

        mWebView = null;
    }

    @Override
    public void onBackPressed() {
        // Back counts as a loss unless a result has already been set and the activity is
        // finishing.
        if (isFinishing()) return;
        setPlayableResult(RESULT_LOSE_CODE, new Intent());
        super.onBackPressed();
    }

    /**
     * Called from the bridge for both lose and close messages.
     */
    void onLose() {
        if (isFinishing()) return;
        setPlayableResult(RESULT_LOSE_CODE, new Intent());
        finish();
    }

    void onWin() {
        if (isFinishing()) return;
        setPlayableResult(RESULT_WIN_CODE, new Intent());
        finish();
    }

    void onError(String message) {
        if (isFinishing()) return;
        final Intent intent = new Intent();
        intent.putExtra(EXTRA_ERROR_KEY, message);
        setPlayableResult(RESULT_ERROR_CODE, intent);
        finish();
    }

    /**
     * Synchronized with addWarning, so a warning added from the bridge thread cannot land between
     * the join and the clear.
     */
    synchronized void setPlayableResult(int type, Intent intent) {
        intent.putExtra(EXTRA_CALLBACK_RESULT, type);

        // With no warnings the warn_key extra is left out entirely, so callers can test it with
        // hasExtra.
        if (!mWarnings.isEmpty()) {
            String warnings = "";

            // Set iteration order is unspecified, so warnings can come out in any order; for
            // example, {"a","b"} may yield "b,a".
            try {
                warnings = TextUtils.join(",", mWarnings);
            } catch (Exception joinException) {
                warnings = String.format(
                        WARNING_JOIN_EXCEPTION_FORMAT,
                        joinException.getMessage(),
                        mWarnings.size());
            }

            intent.putExtra(EXTRA_WARNING_KEY, warnings);
            // Cleared so a later result does not repeat these warnings.
            mWarnings.clear();
        }

        // For an activity embedded in a parent, the result is placed on the parent, which is the
        // one that returns it to the launcher.
        final Activity parent = getParent();

        if (parent == null)
            setResult(RESULT_OK, intent);
        else
            parent.setResult(RESULT_OK, intent);
    }

    synchronized void addWarning(String warning) {
        mWarnings.add(warning);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void startPlayable(String url) {
        // Called only from onCreate; until then mWebView is null and the lifecycle methods skip
        // it.
        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the bridge by this name, for example
        // nativeInterface.postMessage("win", "").
        mWebView.addJavascriptInterface(new NativeInterface(this), NativeInterface.NAME);
        mWebView.setWebViewClient(new PlayableWebViewClient(this));
        mWebView.loadUrl(url);
    }

    /**
     * Hiding drops the reference, so the bar appears only for the first page load; later
     * onPageStarted calls find mProgress null and do nothing.
     */
    void switchProgressBar(boolean visibility) {
        if (mProgress != null) {
            if (visibility) {
                mProgress.setVisibility(View.VISIBLE);
            } else {
                mProgress.setVisibility(View.GONE);
                mProgress  = null;
            }
        }
    }

    /**
     * Small wrapper around playable WebView to provide java callbacks.
     */
    private static final class NativeInterface {
        /**
         * Name under which the bridge is exposed to JavaScript, and under which onDestroy removes
         * it.
         */
        static final String NAME = "nativeInterface";

        static final String CALLBACK_WIN = "win";
        static final String CALLBACK_LOSE = "lose";
        static final String CALLBACK_CLOSE = "close";
        static final String CALLBACK_WARNING = "warning";
        private final PlayableAdsActivity activityRef;

        private NativeInterface(PlayableAdsActivity context) {
            activityRef = context;
        }

        /**
         * WebView calls this on its own background thread, so shared warning state is reached only
         * through the synchronized activity methods.
         */
        @JavascriptInterface
        public void postMessage(String callbackType, String data) {
            if (CALLBACK_WIN.equals(callbackType)) {
                activityRef.onWin();
            } else if (CALLBACK_CLOSE.equals(callbackType) || CALLBACK_LOSE.equals(callbackType)) {
                activityRef.onLose();
            } else {
                // Any other type is an error unless it is a warning. Null values are replaced so
                // the result always has text; for example, postMessage(null, null) ends with the
                // error "Received null data from JavaScript. type: unknown".
                if (callbackType == null)
                    callbackType = "unknown";

                if (data == null)
                    data = "Received null data from JavaScript. type: " + callbackType;

                // Warnings do not end the playable; they build up until the next result is set.
                if (CALLBACK_WARNING.equals(callbackType))
                    activityRef.addWarning(data);
                else
                    activityRef.onError(data);
            }
        }
    };

    /**
     * Small wrapper around playable web client.
     */
    private static final class PlayableWebViewClient extends WebViewClient {
        private final PlayableAdsActivity mContext;

        private PlayableWebViewClient(PlayableAdsActivity context) {
            mContext = context;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The WebView stays hidden and the progress bar shows while the page loads;
            // onPageFinished reverses both.
            mContext.switchProgressBar(true);
            view.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The first finished page removes the progress bar for good, as switchProgressBar
            // drops its reference.
            mContext.switchProgressBar(false);
            view.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Every request error reported here ends the playable with an error result.
            mContext.onError(ERROR_REQUEST_ERROR);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The base implementation cancels the request, and the playable then ends with an
            // error result.
            super.onReceivedSslError(view, handler, error);
            mContext.onError(ERROR_SSL_ERROR);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Each HTTP error response reported here ends the playable with an error result.
            mContext.onError(ERROR_HTTP_ERROR);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            final String errMsg;
            // didCrash is read only on API level O or later; below that the loss is always
            // reported as a crash. A false didCrash means the system killed the renderer to
            // reclaim memory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !detail.didCrash())
                errMsg = ERROR_RENDERING_PROCESS_OOM;
            else
                errMsg = ERROR_RENDERING_PROCESS_CRASH;
            mContext.onError(errMsg);
            // Returning true tells WebView the loss was handled, so the app process is not killed
            // along with the renderer.
            return true;
        }

    }

}
