/*
 * Runs a native app's render loop on a GLSurfaceView that is also its own renderer and sensor
 * listener. Each frame sleeps until the target frame time has passed, then calls the native
 * update, draw and gc steps. Lifecycle calls (pause, unpause, suspend, resume, stop) are handed to
 * the GL thread through queueEvent, where the native app and the sound and music players receive
 * them. Touch, mouse-wheel and key input become MotionEventData for AndroidUserInteractionApi. On
 * each surface create and change, the size, density and cutout insets go to the device api. The
 * first surface change starts the native app.
 */
package com.ellelin.mobile.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MotionEventCompat;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.render.ConfigChooser;
import com.ellelin.mobile.android.render.ContextFactory;
import com.ellelin.mobile.android.render.RenderSettings;
import com.ellelin.mobile.android.sound.AndroidMusicPlayer;
import com.ellelin.mobile.android.sound.AndroidSoundPlayer;
import com.ellelin.mobile.api.device.DisplayMetricsData;
import com.ellelin.mobile.api.interaction.AndroidUserInteractionApi;
import com.ellelin.mobile.utils.JavaSampler;
import com.ellelin.mobile.utils.LogcatReader;
import com.ellelin.mobile.utils.RenderingThreadRunner;
import com.ellelin.mobile.utils.Runner;
import com.ellelin.mobile.utils.input.MotionEventData;
import com.ellelin.mobile.utils.input.MotionEventType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Lint's ViewConstructor check is silenced because the class has no (Context, AttributeSet)
 * constructor, so it can only be built in code.
 */
@SuppressLint("ViewConstructor")
public class AndroidGlView extends GLSurfaceView implements GLSurfaceView.Renderer, SensorEventListener {

    /**
     * A compile-time constant, so one process runs either the sampled frame path or the plain one
     * throughout.
     */
    private static final boolean PROFILING = BuildConfig.profiling;
    private final AndroidSoundPlayer soundPlayer;
    private final AndroidMusicPlayer musicPlayer;
    private final DisplayMetrics displayMetrics;
    private final AndroidPreferences preferences;
    /**
     * One millisecond in nanoseconds (1,000,000), used to split a nanosecond delay into the millis
     * and nanos arguments of Thread.sleep.
     */
    private static final long NANOS_IN_MILLI = TimeUnit.MILLISECONDS.toNanos(1);

    /**
     * Each finishDrawing callback given to surfaceRedrawNeededAsync passes through this object's
     * register before it reaches the superclass.
     */
    private final SurfaceRedrawNeededAsyncWorkaround redrawWorkaround;
    /**
     * Set on the first onSurfaceChanged so that NativeApp.start runs once; it is read and written
     * only on the GL thread.
     */
    private boolean started = false;
    /**
     * Atomic because suspend and resume flip it from the caller's thread, while the UI-thread
     * callback queued by suspend reads it later.
     */
    private final AtomicBoolean suspended;
    /**
     * Guards pause and unpause against repeated calls; plain boolean, so both are expected to be
     * called from one thread.
     */
    private boolean paused;
    /**
     * Set while a resume task waits on the GL thread, so at most one such task is queued.
     */
    private final AtomicBoolean glResumeInProgress;
    /**
     * Set while a suspend task waits on the GL thread, so at most one such task is queued.
     */
    private final AtomicBoolean glSuspendInProgress;

    /**
     * The planned start time of the previous frame, in System.nanoTime units; the next frame's
     * pacing is measured from it.
     */
    private long drawTimestamp = System.nanoTime();

    private final LogcatReader logcatReader = new LogcatReader();
    /**
     * Nanoseconds each frame should take, derived from the target fps.
     */
    private long frameTime;

    private static final String PREF_KEY_READ_LOGS = "PREF_LOGREAD";

    private final SensorManager sensorManager;
    private final Activity activity;
    private final Log log = AndroidLog.forClass(getClass());

    public AndroidGlView(Activity activity, AndroidSoundPlayer soundPlayer, AndroidMusicPlayer musicPlayer, DisplayMetrics displayMetrics, AndroidPreferences preferences) {
        this(activity, soundPlayer, musicPlayer, displayMetrics, preferences, new RenderSettings());
    }

    /**
     * Order matters: the context factory and config chooser are installed before setRenderer
     * inside configureSurface, and RenderingThreadRunner is wired only after setRenderer, since
     * queueEvent needs a renderer thread.
     */
    public AndroidGlView(Activity activity, AndroidSoundPlayer soundPlayer, AndroidMusicPlayer musicPlayer, DisplayMetrics displayMetrics, AndroidPreferences preferences, RenderSettings renderSettings) {
        super(activity);
        redrawWorkaround = new SurfaceRedrawNeededAsyncWorkaround();
        suspended = new AtomicBoolean(false);
        paused = false;
        glResumeInProgress = new AtomicBoolean(false);
        glSuspendInProgress = new AtomicBoolean(false);

        this.activity = activity;
        this.soundPlayer = soundPlayer;
        this.musicPlayer = musicPlayer;
        this.displayMetrics = displayMetrics;
        this.preferences = preferences;

        // targetFps must be positive; zero makes the division in setTargetFps throw
        // ArithmeticException.
        setTargetFps(renderSettings.targetFps);
        // Asks GLSurfaceView to keep the EGL context across onPause, so GL resources need not be
        // rebuilt on onResume when the device allows it.
        setPreserveEGLContextOnPause(true);
        configureSurface(this, renderSettings);
        // Work handed to RenderingThreadRunner goes through queueEvent, so it runs on the GL
        // thread before a later frame. Set after setRenderer, which queueEvent needs.
        RenderingThreadRunner.init(new Runner() {
            @Override
            public void run(Runnable runnable) {
                queueEvent(runnable);
            }
        });

        // Set up the SensorManager and start listening to the sensors
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Sensors are registered at construction; pause drops them and unpause registers them
        // again.
        subscribeSensors();

        log.info("Profiling " + (PROFILING ? "enabled" : "disabled"));
        JavaSampler.enabled(PROFILING);
    }

    /**
     * GLSurfaceView rejects these setters once setRenderer has run, so the factory and chooser
     * come first. Protected, so a subclass can pass another renderer or settings.
     */
    protected void configureSurface(Renderer renderer, final RenderSettings renderSettings) {
        setEGLContextFactory(new ContextFactory(renderSettings));
        setEGLConfigChooser(new ConfigChooser(renderSettings));
        setRenderer(renderer);
        // Continuous mode calls onDrawFrame again and again; the frame rate is held by the sleep
        // in onDrawFrame, not by the mode.
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
        // The superclass receives the wrapper returned by register in place of the caller's
        // finishDrawing.
        super.surfaceRedrawNeededAsync(holder, redrawWorkaround.register(finishDrawing));
    }

    private void setTargetFps(long targetFps) {
        // Example: 60 fps gives 1,000,000,000 / 60 = 16,666,666 ns per frame, truncated by integer
        // division.
        frameTime = TimeUnit.SECONDS.toNanos(1) / targetFps;
    }

    /**
     * Sensors stop at once on the calling thread; the native pause and the player pauses run later
     * on the GL thread, native first.
     */
    public void pause() {
        if (!paused) {
            paused = true;
            unsubscribeSensors();
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    NativeApp.pause();
                    soundPlayer.onPause();
                    musicPlayer.onPause();
                    sendDeviceLogs();
                }
            });
        }
    }

    private void sendDeviceLogs() {
    }

    /**
     * Reverses pause: players unpause before the native app does, all on the GL thread.
     */
    public void unpause() {
        if (paused) {
            paused = false;
            subscribeSensors();
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    soundPlayer.onUnpause();
                    musicPlayer.onUnpause();
                    NativeApp.unpause();
                }
            });
        }
    }

    public void suspend() {
        // Only the call that flips suspended from false to true goes on; further suspends return
        // until resume clears it.
        if (!suspended.compareAndSet(false, true)) {
            return;
        }

        if (!glSuspendInProgress.compareAndSet(false, true)) {
            return;
        }

        // The GL task suspends the native app and players, then posts onPause to the UI thread;
        // onPause there runs only if no resume has cleared suspended in the meantime.
        queueEvent(() -> {
            NativeApp.suspend();
            soundPlayer.onSuspend();
            musicPlayer.onSuspend();

            activity.runOnUiThread(() -> {
                if (suspended.get()) {
                    onPause();
                }
            });

            // Cleared at the end of the GL task, after onPause has been posted, letting a later
            // suspend queue a new task.
            glSuspendInProgress.set(false);
        });
    }

    public void resume() {
        // Only a call that flips suspended from true to false goes on, so resume without a prior
        // suspend does nothing.
        if (!suspended.compareAndSet(true, false)) {
            return;
        }

        // onResume restarts the GL thread before the task is queued, so the queued task can run.
        onResume();

        if (!glResumeInProgress.compareAndSet(false, true)) {
            return;
        }
        // Players resume before the native app, the reverse of suspend's order.
        queueEvent(() -> {
            soundPlayer.onResume();
            musicPlayer.onResume();
            NativeApp.resume();
            glResumeInProgress.set(false);
        });
    }

    /**
     * Not guarded by any flag, so each call queues another NativeApp.stop on the GL thread.
     */
    public void stop() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                NativeApp.stop();
            }
        });
    }

    /**
     * Both orientation and accelerometer use the normal delay; events arrive in onSensorChanged.
     */
    private void subscribeSensors() {
        sensorManager.registerListener(this,                                               // SensorEventListener
                sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),                   // Sensor Type
                SensorManager.SENSOR_DELAY_NORMAL);                                        // Sample Rate

        sensorManager.registerListener(this,                                               // SensorEventListener
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),                 // Sensor Type
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void unsubscribeSensors() {
        sensorManager.unregisterListener(this,                                             // SensorEventListener
                sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION));                  // Sensor Type

        sensorManager.unregisterListener(this,                                             // SensorEventListener
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));                // Sensor Type
    }

    private void checkReadLogs() {
    }

    @Override
    @SuppressLint("WrongCall")
    public void onDrawFrame(GL10 unused) {
        long tmpTimestamp = System.nanoTime();
        long adjustedDelta = tmpTimestamp - drawTimestamp;
        // Turns elapsed time into time left: positive means the frame came early. Example with
        // frameTime 16,666,666: 10,000,000 ns elapsed gives 6,666,666, so the thread sleeps 6 ms
        // plus 666,666 ns.
        adjustedDelta = frameTime - adjustedDelta;
        if (adjustedDelta > 0) {
            try {
                Thread.sleep(adjustedDelta / NANOS_IN_MILLI, (int) (adjustedDelta % NANOS_IN_MILLI));
            } catch (InterruptedException e) {
                // onDrawFrame cannot throw checked exceptions, so an interrupt during the sleep is
                // rethrown unchecked.
                throw new RuntimeException(e);
            }
        }

        // After a sleep the planned wake time is stored instead of a fresh nanoTime, so
        // oversleeping does not drift the schedule; a late frame (delta zero or below) resets it
        // to now.
        drawTimestamp = adjustedDelta > 0 ? tmpTimestamp + adjustedDelta : tmpTimestamp;
        defaultDrawFrame();

        checkReadLogs();
    }

    /**
     * Update runs before draw, and gc after both, in either path.
     */
    private void defaultDrawFrame() {
        if (PROFILING) {
            sampledDrawFrame();
        } else {
            NativeApp.callUpdate();
            NativeApp.callDraw();

            NativeApp.performGc();
        }
    }

    /**
     * Same native calls as the plain path, each wrapped in a measure/finish pair; flush runs once
     * per frame.
     */
    private void sampledDrawFrame() {
        JavaSampler.measure("motion-events");
        JavaSampler.finish("motion-events");

        JavaSampler.measure("update");
        NativeApp.callUpdate();
        JavaSampler.finish("update");

        JavaSampler.measure("draw");
        NativeApp.callDraw();
        JavaSampler.finish("draw");

        JavaSampler.measure("gc");
        NativeApp.performGc();
        JavaSampler.finish("gc");

        JavaSampler.flush();
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // No size is passed here, so the view's current width and height are used; runs again
        // whenever the GL surface is recreated.
        updateSurfaceSize(getWidth(), getHeight());
        NativeApp.onCanvasCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        // Runs on every resize or rotation, so the native side always gets the latest size first.
        updateSurfaceSize(width, height);

        // Start the native app on the first surface change
        if (!started) {
            NativeApp.start();
            started = true;
            // Throws ClassCastException if the view's context is not an AppCompatActivity.
            AppCompatActivity context = (AppCompatActivity) getContext();
            // Window changes must run on the UI thread, not the GL thread. Immersive mode is set
            // only while focused, since BaseActivity sets it again when focus returns.
            context.runOnUiThread(() -> {
                context.getWindow().setBackgroundDrawable(null);
                if (context.hasWindowFocus()) {
                    Utils.setImmersiveStickyWithHiddenSystemBars(context);
                }
            });
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so every later event of the gesture keeps coming to this view.
        MotionEventData motionEventData = createMotionEventData(event);
        AndroidUserInteractionApi.getInstance().onMotionEvent(motionEventData);
        return true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Only vertical mouse-wheel scroll is handled; other generic motion returns false and goes
        // on to default handling.
        if (event.getAction() == MotionEvent.ACTION_SCROLL && event.isFromSource(InputDevice.SOURCE_MOUSE)) {
            MotionEventData motionEventData = new MotionEventData();
            motionEventData.setMotionEventType(MotionEventType.SCROLL);
            // The axis value is truncated toward zero, so a wheel step of 0.5 becomes 0.
            motionEventData.setWheelDelta((int) event.getAxisValue(MotionEvent.AXIS_VSCROLL));
            AndroidUserInteractionApi.getInstance().onMotionEvent(motionEventData);
            return true;
        }
        return false;
    }

    /**
     * Actions not listed, such as ACTION_CANCEL or hover events, all map to CANCEL.
     */
    private static MotionEventType convertType(MotionEvent motionEvent) {
        switch (MotionEventCompat.getActionMasked(motionEvent)) {
            case MotionEvent.ACTION_DOWN:
                return MotionEventType.POINTER_DOWN;
            case MotionEvent.ACTION_UP:
                return MotionEventType.POINTER_UP;
            case MotionEvent.ACTION_MOVE:
                return MotionEventType.POINTER_MOVE;
            case MotionEvent.ACTION_POINTER_DOWN:
                return MotionEventType.NEXT_POINTER_DOWN;
            case MotionEvent.ACTION_POINTER_UP:
                return MotionEventType.NEXT_POINTER_UP;
            default:
                return MotionEventType.CANCEL;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the soft keyboard is active, keys are left to normal dispatch and not sent as
        // PRESSED_KEY.
        if (NativeApp.getSoftKeyboard().isActive()) {
            return false;
        }

        int convertedCode = AndroidKeyMapper.getVirtualKeyCode(keyCode);
        // -1 marks a key with no virtual code; such keys return false so the system handles them.
        if (convertedCode != -1) {
            MotionEventData motionEventData = new MotionEventData();
            motionEventData.setMotionEventType(MotionEventType.PRESSED_KEY);
            motionEventData.setKeyCode(convertedCode);
            AndroidUserInteractionApi.getInstance().onMotionEvent(motionEventData);
            return true;
        }

        return false;
    }

    /**
     * Back has its own event type, sent with position and id zeroed, apart from the key mapping.
     */
    public void onBackButtonPressed() {
        MotionEventData motionEventData = new MotionEventData();
        motionEventData.setMotionEventType(MotionEventType.BUTTON_BACK);
        motionEventData.setX(0);
        motionEventData.setY(0);
        motionEventData.setId(0);
        AndroidUserInteractionApi.getInstance().onMotionEvent(motionEventData);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Mirrors onKeyDown, sending RELEASED_KEY under the same keyboard and mapping rules.
        if (NativeApp.getSoftKeyboard().isActive()) {
            return false;
        }

        int convertedCode = AndroidKeyMapper.getVirtualKeyCode(keyCode);
        if (convertedCode != -1) {
            MotionEventData motionEventData = new MotionEventData();
            motionEventData.setMotionEventType(MotionEventType.RELEASED_KEY);
            motionEventData.setKeyCode(convertedCode);
            AndroidUserInteractionApi.getInstance().onMotionEvent(motionEventData);
            return true;
        }

        return false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private MotionEventData createMotionEventData(MotionEvent motionEvent) {
        MotionEventData motionEventData = new MotionEventData();
        // The id is the action index, not a pointer id, so it points at the pointer that went down
        // or up for NEXT_POINTER events.
        motionEventData.setId(MotionEventCompat.getActionIndex(motionEvent));
        motionEventData.setX((int) MotionEventCompat.getX(motionEvent, motionEventData.getId()));
        motionEventData.setY((int) MotionEventCompat.getY(motionEvent, motionEventData.getId()));
        motionEventData.setMotionEventType(convertType(motionEvent));
        int pointerCount = motionEvent.getPointerCount();
        List<Integer> coordinates = new ArrayList<>();
        List<Integer> pointerIds = new ArrayList<>();
        // Coordinates are flattened as x0, y0, x1, y1, …; pointerIds are in the same index order.
        // Example: two fingers give four coordinates and two ids, floats truncated to int.
        for (int i = 0; i < pointerCount; ++i) {
            coordinates.add((int) motionEvent.getX(i));
            coordinates.add((int) motionEvent.getY(i));
            pointerIds.add(motionEvent.getPointerId(i));
        }
        motionEventData.setCoordinates(coordinates);
        motionEventData.setPointerIds(pointerIds);
        return motionEventData;
    }

    private void updateSurfaceSize(int width, int height) {
        DisplayMetricsData displayMetricsData = new DisplayMetricsData();
        displayMetricsData.setWidth(width);
        displayMetricsData.setHeight(height);
        displayMetricsData.setDpi(displayMetrics.densityDpi);
        displayMetricsData.setDensity(displayMetrics.density);

        // Safe-area insets come from the display cutout on API 28 and later only; otherwise they
        // are left unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets rootWindowInsets = getRootWindowInsets();
            DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();

            if (rootWindowInsets.hasInsets() && displayCutout != null) {
                displayMetricsData.setSafeAreaTop(displayCutout.getSafeInsetTop());
                displayMetricsData.setSafeAreaBottom(displayCutout.getSafeInsetBottom());
                displayMetricsData.setSafeAreaLeft(displayCutout.getSafeInsetLeft());
                displayMetricsData.setSafeAreaRight(displayCutout.getSafeInsetRight());
            }
        }

        // Sent on every surface create and change, so the native side sees rotations and resizes.
        NativeAndroidApplication.getInstance().getDeviceApi().updateDisplayMetrics(displayMetricsData);
    }
}
