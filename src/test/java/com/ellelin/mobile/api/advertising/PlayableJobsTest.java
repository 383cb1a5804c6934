/*
 * Walks a playable ad through its two activities. startPlayable makes MainActivity start
 * PlayableAdsActivity for a result, and the test builds that activity from the captured intent. It
 * then drives the screen by calling the page's JavaScript bridge or pressing back. Finally it
 * hands the result back to MainActivity, whose handling produces the listener call checked with
 * Host.await. Ids 1 and 2 from startPlayable reappear in every outcome line.
 */
package com.ellelin.mobile.api.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.ellelin.mobile.api.advertising.playable.PlayableAdsActivity;
import com.welvarel.meq.Host;
import com.welvarel.meq.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class PlayableJobsTest {
    /**
     * Prefix shared by every outcome line: onWin, onLose or onError.
     */
    private static final String P = "AndroidAdvertisingProtocol.PlayableListener_";
    private static final String URL = "https://playable.test/game.html";
    private MainActivity main;
    private ShadowActivity.IntentForResult started;
    private PlayableAdsActivity playable;

    /** Starts a playable as the engine does and opens the screen MainActivity asked for. */
    @Before
    public void startPlayable() {
        main = Host.start();
        AndroidAdvertisingProtocol.startPlayable(AndroidAdvertisingProtocol.link(), URL, 1, 2);
        // The started intent and request code are kept so returnResult can deliver the result
        // against them.
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PlayableAdsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(PlayableAdsActivity.REQUEST_CODE, started.requestCode);
        playable = Robolectric.buildActivity(PlayableAdsActivity.class, started.intent).setup().get();
    }

    /** The page's script calling nativeInterface.postMessage(type, data). */
    private void post(String type, String data) throws Exception {
        WebView webView = playable.findViewById(com.ellelin.mobile.api.advertising.playable.R.id.web_view);
        // Every post first checks that the page loaded is the URL startPlayable passed.
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        Object bridge = shadowOf(webView).getJavascriptInterface("nativeInterface");
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class, String.class);
        // getMethod finds only public methods, but invoke still needs setAccessible when the
        // bridge's own class isn't public.
        postMessage.setAccessible(true);
        postMessage.invoke(bridge, type, data);
    }

    /** Hands the finished screen's result back to MainActivity, as Android does. */
    private void returnResult() {
        // The outcome must have finished the screen before its result is passed back.
        assertTrue(playable.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(playable).getResultCode(), shadowOf(playable).getResultIntent());
    }

    @Test
    public void aWinReachesTheEngineWithTheWarnings() throws Exception {
        post("warning", "slow frame");
        post("win", null);
        returnResult();
        // Warnings posted before the win are carried in the onWin call.
        Host.await(P + "onWin(1, 2, \"slow frame\")");
    }

    @Test
    public void backIsALoss() {
        playable.onBackPressed();
        returnResult();
        Host.await(P + "onLose(1, 2, null)");
    }

    @Test
    public void closeIsALossAndTheFirstOutcomeStays() throws Exception {
        // After close, a later crash message does not replace the loss.
        post("close", null);
        post("crash", "out of memory");
        returnResult();
        Host.await(P + "onLose(1, 2, null)");
    }

    @Test
    public void anUnknownMessageIsAnError() throws Exception {
        post("crash", null);
        returnResult();
        // A message type with null data is reported as an error that names the type.
        Host.await(P + "onError(1, 2, 000000000e, \"Received null data from JavaScript. type: crash\", null)");
    }

    @Test
    public void aScreenGoneWithNoResultIsAnError() {
        // A cancel with no data intent is an error of its own, not a loss.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        Host.await(P + "onError(1, 2, 000000000e, \"Received null error message from PlayableAdsActivity.\", null)");
    }
}
