/*
 * Adapts the soft keyboard and a single motion-event callback to UserInteractionApiProtocol.
 * initialize builds the shared instance and registers a supplier with
 * AndroidUserInteractionApiProtocol that returns it, so handles linked there reach this object.
 * onMotionEvent passes incoming events to whichever listener was added last.
 */
package com.ellelin.mobile.api.interaction;

import android.app.Activity;

import com.ellelin.mobile.android.NativeApp;
import com.ellelin.mobile.android.keyboard.AndroidSoftKeyboard;
import com.ellelin.mobile.utils.input.InputListener;
import com.ellelin.mobile.utils.input.MotionEventData;
import com.ellelin.mobile.utils.input.MotionEventListener;

public class AndroidUserInteractionApi implements UserInteractionApiProtocol {

    /**
     * Set by initialize; null until then, and replaced by each later call.
     */
    private static AndroidUserInteractionApi instance;

    private final AndroidSoftKeyboard softKeyboard;
    /**
     * Holds at most one listener, so a second add replaces the first.
     */
    private MotionEventListener motionEventListener;

    public AndroidUserInteractionApi(Activity activity) {
        softKeyboard = NativeApp.getSoftKeyboard();
    }

    public static AndroidUserInteractionApi getInstance() {
        return instance;
    }

    public static void initialize(Activity activity) {
        instance = new AndroidUserInteractionApi(activity);
        AndroidUserInteractionApiProtocol.initialize(() -> instance);
    }

    @Override
    public void addMotionEventListener(MotionEventListener listener) {
        this.motionEventListener = listener;
    }

    @Override
    public void addTextInputListener(InputListener listener) {
        softKeyboard.addListener(listener);
    }

    @Override
    public void finishTextInput() {
        softKeyboard.hide();
    }

    /**
     * Reads the field once into a local so the null check and the call see the same listener.
     */
    public void onMotionEvent(MotionEventData data) {
        MotionEventListener listener = motionEventListener;
        if(listener != null) listener.onMotionEvent(data);
    }

    @Override
    public void removeMotionEventListener(MotionEventListener listener) {
        // Clears the slot only when the given listener equals the stored one; the argument must be
        // non-null because equals is called on it.
        if(listener.equals(this.motionEventListener)) this.motionEventListener = null;
    }

    @Override
    public void removeTextInputListener(InputListener listener) {
        softKeyboard.removeListener(listener);

    }

    @Override
    public void startTextInput(String text, boolean password) {
        softKeyboard.show(text, password);
    }

}
