/*
 * Defines what a user-interaction implementation handles: adding and removing motion and
 * text-input listeners, and starting or ending text input.
 */
package com.ellelin.mobile.api.interaction;

import com.ellelin.mobile.utils.input.InputListener;
import com.ellelin.mobile.utils.input.MotionEventListener;

public interface UserInteractionApiProtocol {

    void addMotionEventListener(MotionEventListener listener);

    void addTextInputListener(InputListener listener);

    void finishTextInput();

    void removeMotionEventListener(MotionEventListener listener);

    void removeTextInputListener(InputListener listener);

    void startTextInput(String text, boolean password);

}
