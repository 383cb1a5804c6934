/*
 * Shows and hides the system keyboard together with the KeyboardInputView, and keeps an isActive
 * flag that any thread can read. show and onClose set the flag at once, then post the view and
 * InputMethodManager work to the UI thread. The layout's insets callback decides whether the bar
 * is visible: only while the IME is visible and the flag is set. If the IME goes away while the
 * bar is shown and active, the edit is closed with finish. System bars are hidden again on resume
 * and after each close.
 */
package com.ellelin.mobile.android.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.NativeAndroidActivity;
import com.ellelin.mobile.utils.input.InputListener;

import java.util.concurrent.atomic.AtomicBoolean;

final class SoftKeyboardController implements OnApplyWindowInsetsListener, KeyboardInputView.Listener {
    @NonNull
    private final NativeAndroidActivity activity;
    /**
     * An AtomicBoolean, because show and onClose write it on the caller's thread while the insets
     * callback reads it on the UI thread.
     */
    @NonNull
    private final AtomicBoolean isActive = new AtomicBoolean(false);
    @NonNull
    private final KeyboardInputView keyboardInputView;

    /**
     * Recorded once in the constructor. Each insets pass adds to these values instead of the
     * current padding, so padding never builds up: a base of 16 with a 40 px inset stays at 56 on
     * every pass.
     */
    private final Rect initialPaddings;
    @NonNull
    private final WindowInsetsControllerCompat windowInsetsController;

    public SoftKeyboardController(@NonNull FrameLayout layout, @NonNull KeyboardInputView keyboardInputView,
                                  @NonNull WindowInsetsControllerCompat windowInsetsController,
                                  @NonNull NativeAndroidActivity activity) {
        this.keyboardInputView = keyboardInputView;
        this.windowInsetsController = windowInsetsController;
        this.activity = activity;
        initialPaddings = new Rect(
                this.keyboardInputView.getPaddingLeft(),
                this.keyboardInputView.getPaddingTop(),
                this.keyboardInputView.getPaddingRight(),
                this.keyboardInputView.getPaddingBottom()
        );

        activity.addListener(new ActivityLifecycleListener() {
            @Override
            public void onResume() {
                windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
            }
        });

        ViewCompat.setOnApplyWindowInsetsListener(layout, this);
    }

    public void hide() {
        onClose(false);
    }

    public boolean isActive() {
        return isActive.get();
    }

    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat windowInsets) {

        // The IME disappeared while the bar was still showing an active edit, so the edit ends and
        // the text is sent as finished.
        if (keyboardInputView.getVisibility() == View.VISIBLE && !windowInsets.isVisible(WindowInsetsCompat.Type.ime()) &&
                isActive.get()) {
            this.onClose(true);
        }

        // After show, the bar stays GONE until an insets pass reports the IME as visible.
        if (windowInsets.isVisible(WindowInsetsCompat.Type.ime()) && isActive.get()) {
            keyboardInputView.setVisibility(View.VISIBLE);
        } else {
            keyboardInputView.setVisibility(View.GONE);
        }

        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.ime()
                | WindowInsetsCompat.Type.systemBars()
                | WindowInsetsCompat.Type.displayCutout());
        // Left, right and bottom combine the base padding with the IME, system-bar and cutout
        // insets; top keeps its current value.
        keyboardInputView.setPadding(
                initialPaddings.left + insets.left,
                keyboardInputView.getPaddingTop(),
                initialPaddings.right + insets.right,
                initialPaddings.bottom + insets.bottom
        );

        // The insets are returned unconsumed.
        return windowInsets;
    }

    @Override
    public void onClose(boolean needSendFinish) {
        // The flag is cleared before the work is posted, so isActive reads false at once and a
        // later insets pass cannot close a second time.
        isActive.set(false);
        activity.runOnUiThread(() -> {
            // Hide keyboard
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(keyboardInputView.getEdtQuery().getWindowToken(), 0);
            keyboardInputView.hide(needSendFinish);

            // Gives input focus back to the window, in touch mode, once the edit field is gone.
            activity.getWindow().setLocalFocus(true, true);
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
        });
    }

    public void show(String currentText, boolean isMultiline, @NonNull InputListener inputListener) {
        // The flag is set before the work is posted, so isActive is true before the view is shown.
        isActive.set(true);
        activity.runOnUiThread(() -> {
            keyboardInputView.show(currentText, isMultiline, inputListener, this);
            // Show keyboard
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Called after keyboardInputView.show, which has already made the field focusable and
            // requested focus for it.
            imm.showSoftInput(keyboardInputView.getEdtQuery(), 0);
        });
    }
}
