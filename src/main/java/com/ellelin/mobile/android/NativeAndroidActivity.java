/*
 * A base activity that places the subclass's AndroidGlView in a FrameLayout and forwards
 * lifecycle, key, motion and back events to it. Every lifecycle step also notifies each registered
 * ActivityLifecycleListener. The view is paused, suspended or stopped before the superclass call,
 * and resumed or unpaused after it. onCreate can hold back setContentView until a splash delay,
 * counted from application start, has passed. Destroying the activity ends the whole process.
 */
package com.ellelin.mobile.android;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ellelin.mobile.AndroidLog;

public abstract class NativeAndroidActivity extends BaseActivity {

    private final Log log = AndroidLog.forClass(getClass());
    private AndroidGlView view;

    /**
     * Clamped at zero. With start 1000 and delay 3000: at now 2500 the result is 1500, and at now
     * 4500 the value -500 becomes 0.
     */
    private long calculateSplashDelayLeftTime(long startTime, long splashDelay) {
        long leftDelay = splashDelay - (System.currentTimeMillis() - startTime);
        return leftDelay < 0 ? 0 : leftDelay;
    }

    /**
     * Subclasses return a positive value in milliseconds to delay showing content; 0 shows it at
     * once.
     */
    protected long getSplashDelay() {
        return 0;
    }

    /**
     * Has effect only on Android P and later, where it lets the window extend into the display
     * cutout along the short edges; onCreate does not call it.
     */
    protected void initInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        log.debug("onActivityResult({}, {}, {})", requestCode, resultCode, data);
        // Uses |= so every listener still receives the result after one has claimed it; the
        // superclass sees the result only when no listener handled it.
        boolean processed = false;
        for (ActivityLifecycleListener listener : listeners) {
            processed |= listener.onActivityResult(requestCode, resultCode, data);
        }
        if (!processed) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        log.debug("onBackPressed()");
        // Only the view handles back; the superclass is not called, so the activity does not
        // finish by default.
        view.onBackButtonPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log.debug("onCreate()");
        super.onCreate(savedInstanceState);

        // getView is called only here, and every other callback uses this stored view, so they all
        // rely on onCreate having run.
        view = getView();
        final FrameLayout layout = new FrameLayout(this);
        layout.addView(view);
        for (ActivityLifecycleListener listener : listeners) {
            listener.onCreate();
        }
        Application application = getApplication();
        long splashDelay = getSplashDelay();
        // The delay needs the start time that only NativeAndroidApplication supplies, and a
        // positive value from getSplashDelay.
        if (application instanceof NativeAndroidApplication && splashDelay > 0) {
            long delay = calculateSplashDelayLeftTime(((NativeAndroidApplication) application).getStartTime(), splashDelay);
            if (delay > 0) {
                // new Handler() binds to the looper of the thread running onCreate. The content
                // and the keyboard are set up when the delay ends, and the return skips the
                // immediate setup below.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setContentView(layout);
                        NativeApp.getSoftKeyboard().init(layout, NativeAndroidActivity.this);
                    }
                }, delay);
                return;
            }
        }

        setContentView(layout);
        NativeApp.getSoftKeyboard().init(layout, this);
    }

    @Override
    protected void onDestroy() {
        log.debug("onDestroy()");
        view.stop();

        super.onDestroy();
        for (ActivityLifecycleListener listener : listeners) {
            listener.onDestroy();
        }

        // Runs after the listeners are told; System.exit(0) is reached only if killProcess
        // returns.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return view.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The view gets the key first; the superclass handles it only when the view returns false.
        return view.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return view.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        log.debug("onPause()");
        // The view is paused before the superclass call, the reverse of onResume, where it is
        // unpaused after it.
        view.pause();

        super.onPause();

        for (ActivityLifecycleListener listener : listeners) {
            listener.onPause();
        }
    }

    @Override
    protected void onResume() {
        log.debug("onResume()");
        super.onResume();

        view.unpause();

        for (ActivityLifecycleListener listener : listeners) {
            listener.onResume();
        }
    }

    @Override
    protected void onStart() {
        log.debug("onStart()");
        super.onStart();

        view.resume();

        for (ActivityLifecycleListener listener : listeners) {
            listener.onStart();
        }
    }

    @Override
    protected void onStop() {
        log.debug("onStop()");
        view.suspend();

        super.onStop();

        for (ActivityLifecycleListener listener : listeners) {
            listener.onStop();
        }
    }

    public abstract AndroidGlView getView();
}
