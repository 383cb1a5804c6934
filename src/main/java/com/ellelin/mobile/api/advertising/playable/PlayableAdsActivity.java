/*
 * Hosts a playable web page in a WebView and turns its outcome into an activity result. The page
 * is loaded from the launching intent's URL and reports back through a JavaScript bridge: win,
 * lose or close finish the activity, warnings are collected, and any other message finishes it
 * with an error. Load failures and loss of the renderer also finish it with an error. Every
 * outcome goes through setPlayableResult, which stores the outcome code and any joined warnings as
 * extras. Each outcome handler returns early once the activity is finishing, so the first outcome
 * decides the result.
 */
package com.ellelin.mobile.api.advertising.playable;

import android.app.Activity;
import android.app.Application;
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

import androidx.appcompat.app.AppCompatActivity;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Utils;

import java.util.HashSet;
import java.util.Set;

public final class PlayableAdsActivity extends AppCompatActivity {

    /**
     * The launching intent must carry the page URL under this key; without it onCreate finishes at
     * once with an error result.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_ERROR_KEY = "err_key";
    public static final String EXTRA_WARNING_KEY = "warn_key";
    /**
     * Callers read the outcome from this extra, not from the activity result code, which
     * setPlayableResult always sets to RESULT_OK; the value is one of the three RESULT_*_CODE
     * constants below.
     */
    public static final String EXTRA_CALLBACK_RESULT = "result";

    public static final int RESULT_WIN_CODE = 0;
    public static final int RESULT_LOSE_CODE = 1;
    public static final int RESULT_ERROR_CODE = 2;

    public static final int REQUEST_CODE = 0xBEEF;

    private static final String ERROR_INTENT_WITHOUT_URL = "Unknown Intent. PlayableUrl is missing.";

    private static final String ERROR_HTTP_ERROR = "WebView catch HTTP error during loading of web resources.";
    private static final String ERROR_SSL_ERROR = "WebView catch SSL error during loading of web resources.";
    private static final String ERROR_REQUEST_ERROR = "WebView catch error during loading of web resources.";
    private static final String ERROR_RENDERING_PROCESS_CRASH = "The WebView rendering process crashed!";
    private static final String ERROR_RENDERING_PROCESS_OOM = "System killed the WebView rendering process to reclaim memory.";

    private static final String WARNING_JOIN_EXCEPTION_FORMAT = "Caught an exception %s while joining %d warnings.";

    /**
     * A set, so identical warning texts are kept once. Access is synchronized on the activity
     * because bridge calls arrive on a WebView background thread, not the main thread.
     */
    private final Set<String> mWarnings = new HashSet<>();

    private WebView mWebView;
    private ProgressBar mProgress;

    /**
     * JavaScript must be on for the page to reach the bridge object registered under
     * NativeInterface.NAME. The client is set before loadUrl so the first page's start, finish and
     * error callbacks are seen.
     */
    private void startPlayable(final String url) {
        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new NativeInterface(this), NativeInterface.NAME);
        mWebView.setWebViewClient(new PlayableWebViewClient(this));
        mWebView.loadUrl(url);
    }

    synchronized void addWarning(final String warningText) {
        mWarnings.add(warningText);
    }

    @Override
    public void onBackPressed() {
        // After an outcome has already finished the activity, pressing back keeps that result;
        // otherwise a loss is recorded before the default back handling finishes the activity.
        if (this.isFinishing()) return;
        setPlayableResult(RESULT_LOSE_CODE, new Intent());
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The suffix can only be set before the first WebView starts in this process, so this runs
        // before setContentView inflates the layout; an IllegalStateException means a WebView
        // already started here and the existing directory stays in use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final String packageName = getPackageName();
            final String processName = Application.getProcessName();
            if (!packageName.equals(processName)) {
                // A WebView in a secondary process needs its own data directory
                try {
                    WebView.setDataDirectorySuffix(processName);
                } catch (final IllegalStateException e) {
                    AndroidLog.forClass(PlayableAdsActivity.class).warning("WebView has already been initialized in process {}\nError message: {}", processName, e.getMessage());
                }
            }
        }
        setContentView(R.layout.layout);
        // Re-applied in onWindowFocusChanged, because the system bars can come back while the
        // window is away from focus.
        Utils.setImmersiveStickyWithHiddenStatusBars(this);
        mProgress = findViewById(R.id.progress_bar);
        final Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_URL)) {
            startPlayable(intent.getStringExtra(EXTRA_URL));
        } else {
            onError(ERROR_INTENT_WITHOUT_URL);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the bridge and destroying the WebView stops page script from calling back into
        // this activity; nulling the field makes onPause and onResume skip it.
        super.onDestroy();
        if (mWebView != null) {
            mWebView.removeJavascriptInterface(NativeInterface.NAME);
            mWebView.destroy();
        }
        mWebView = null;
    }

    void onError(final String errorText) {
        // First outcome wins: once finish has run, later errors, wins and losses return here, so
        // an error raised while onPause unloads the page cannot replace a win.
        if (this.isFinishing()) return;
        final Intent intent = new Intent();
        intent.putExtra(EXTRA_ERROR_KEY, errorText);
        setPlayableResult(RESULT_ERROR_CODE, intent);
        finish();
    }

    void onLose() {
        if (this.isFinishing()) return;
        setPlayableResult(RESULT_LOSE_CODE, new Intent());
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            // onPause runs while the activity is finishing, so the page is unloaded only on the
            // way out and not on an ordinary pause.
            if (isFinishing()) {
                mWebView.stopLoading();
                mWebView.loadUrl("");
                //unload the page when finishing so that its media stops playing
            }
            mWebView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    void onWin() {
        if (this.isFinishing()) return;
        setPlayableResult(RESULT_WIN_CODE, new Intent());
        finish();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Utils.setImmersiveStickyWithHiddenStatusBars(this);
        }
    }

    /**
     * Example: a win with warnings "a" and "b" gives the extras result=0 and warn_key "a,b" or
     * "b,a", since HashSet order is unspecified. If the join throws, the extra holds the formatted
     * exception message and warning count instead. Clearing afterwards keeps a later call from
     * repeating the same warnings.
     */
    synchronized void setPlayableResult(final int resultCode, final Intent intent) {
        intent.putExtra(EXTRA_CALLBACK_RESULT, resultCode);
        if (!mWarnings.isEmpty()) {
            String warningExtra;
            try {
                warningExtra = TextUtils.join(",", mWarnings);
            } catch (final Exception e) {
                warningExtra = String.format(WARNING_JOIN_EXCEPTION_FORMAT, e.getMessage(), mWarnings.size());
            }
            intent.putExtra(EXTRA_WARNING_KEY, warningExtra);
            mWarnings.clear();
        }
        //when embedded in a parent activity, the result must be set on the parent
        final Activity parent = this.getParent();
        if (parent == null) {
            this.setResult(RESULT_OK, intent);
        } else {
            parent.setResult(RESULT_OK, intent);
        }
    }

    /**
     * Once the bar has been hidden its field is null, so only the first page load shows it; later
     * onPageStarted calls for redirects or navigations do nothing here.
     */
    void switchProgressBar(final boolean isNeedToShow) {
        if (mProgress != null) {
            if (isNeedToShow) {
                mProgress.setVisibility(View.VISIBLE);
            } else {
                mProgress.setVisibility(View.GONE);
                //the progress bar is no longer needed once hidden
                mProgress = null;
            }
        }
    }

    /**
     * Exposed to page script as the global object named by NAME; only methods annotated with
     * JavascriptInterface can be called from the page.
     */
    private static final class NativeInterface {

        static final String NAME = "nativeInterface";

        static final String CALLBACK_CLOSE = "close";
        static final String CALLBACK_LOSE = "lose";
        static final String CALLBACK_WIN = "win";
        static final String CALLBACK_WARNING = "warning";

        private final PlayableAdsActivity activityRef;

        private NativeInterface(final PlayableAdsActivity activity) {
            activityRef = activity;
        }

        @JavascriptInterface
        public void postMessage(final String type, final String data) {
            if (CALLBACK_WIN.equals(type)) {
                activityRef.onWin();
                return;
            }
            if (CALLBACK_LOSE.equals(type) || CALLBACK_CLOSE.equals(type)) {
                activityRef.onLose();
                return;
            }
            //warnings are collected and the activity keeps running; any other type finishes it with an error
            final String checkType = type == null ? "unknown" : type;
            final String checkData = data == null ? "Received null data from JavaScript. type: " + checkType : data;
            if (CALLBACK_WARNING.equals(checkType)) {
                activityRef.addWarning(checkData);
            } else {
                activityRef.onError(checkData);
            }
        }
    }

    /**
     * Links page loading to the progress bar and to error handling, and turns every reported
     * loading failure into onError.
     */
    private static final class PlayableWebViewClient extends WebViewClient {

        private final PlayableAdsActivity mContext;

        private PlayableWebViewClient(final PlayableAdsActivity context) {
            mContext = context;
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            mContext.switchProgressBar(false);
            view.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            // The WebView stays invisible until onPageFinished shows it, so a half-rendered page
            // is not shown behind the progress bar.
            super.onPageStarted(view, url, favicon);
            mContext.switchProgressBar(true);
            view.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
            super.onReceivedError(view, request, error);
            mContext.onError(ERROR_REQUEST_ERROR);
        }

        @Override
        public void onReceivedHttpError(final WebView view, final WebResourceRequest request, final WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            mContext.onError(ERROR_HTTP_ERROR);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            super.onReceivedSslError(view, handler, error);
            mContext.onError(ERROR_SSL_ERROR);
        }

        @Override
        public boolean onRenderProcessGone(final WebView view, final RenderProcessGoneDetail detail) {
            final String errorText;
            if (detail.didCrash()) {
                errorText = ERROR_RENDERING_PROCESS_CRASH;
            } else {
                errorText = ERROR_RENDERING_PROCESS_OOM;
            }
            mContext.onError(errorText);
            return true;
        }

    }

}
