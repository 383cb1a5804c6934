/*
 * Wraps a SoftKeyboardController and passes the text results it gets on to every InputListener
 * added here. init must run first: it adds a hidden KeyboardInputView at the bottom of the given
 * layout and builds the controller. Until then, show and hide do nothing and isActive returns
 * false. show hands this object to the controller as the InputListener, so each onTextChanged and
 * onFinished from the view is sent to the listener list.
 */
package com.ellelin.mobile.android.keyboard;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.ellelin.mobile.android.NativeAndroidActivity;
import com.ellelin.mobile.utils.ListenerList;
import com.ellelin.mobile.utils.input.InputListener;

/**
 * Used on switch keyboard off in edit boxes on android platform.
 */
public final class AndroidSoftKeyboard implements InputListener {
    private final ListenerList<InputListener> listeners = new ListenerList<>();
    private SoftKeyboardController softKeyboardController;

    public void addListener(InputListener listener) {
        listeners.add(listener);
    }

    public void hide() {
        if (softKeyboardController != null) {
            softKeyboardController.hide();
        }
    }

    public void init(@NonNull FrameLayout layout, @NonNull NativeAndroidActivity activity) {
        KeyboardInputView keyboardInputView = new KeyboardInputView(activity);
        keyboardInputView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        // The view starts GONE; the controller's insets callback makes it visible only while the
        // IME is visible and an edit is active.
        keyboardInputView.setVisibility(View.GONE);

        layout.addView(keyboardInputView);

        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(activity.getWindow(), (activity.getWindow().getDecorView()));

        // Building the controller also registers its insets listener on the layout and a resume
        // listener on the activity, so calling init again adds a second view and controller.
        softKeyboardController = new SoftKeyboardController(layout, keyboardInputView, windowInsetsController, activity);
    }

    public boolean isActive() {
        return softKeyboardController != null && softKeyboardController.isActive();
    }

    @Override
    public void onFinished(String text) {
        for (InputListener inputListener : listeners) {
            inputListener.onFinished(text);
        }
    }

    @Override
    public void onTextChanged(String text) {
        for (InputListener inputListener : listeners) {
            inputListener.onTextChanged(text);
        }
    }

    public void removeListener(InputListener listener) {
        listeners.remove(listener);
    }

    public void show(String currentText, boolean isMultiline) {
        if (softKeyboardController != null) {
            // Passing this as the InputListener sends the view's text callbacks into onTextChanged
            // and onFinished below and on to every registered listener.
            softKeyboardController.show(currentText, isMultiline, AndroidSoftKeyboard.this);
        }
    }
}
