/*
 * Starts and finishes engine text input through the interaction protocol, then checks the
 * on-screen input bar, the soft keyboard state and the text lines the engine gets with listener
 * ids 21 and 22. The bar is the layout's second child and its visibility follows window insets, so
 * each test calls imeVisible after the keyboard would open or close. The two ways input can end
 * are compared: the bar's OK button and a keyboard closed by the system both send the text, while
 * finishTextInput hides the bar without sending it.
 */
package com.ellelin.mobile.android.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.ellelin.mobile.android.R;
import com.ellelin.mobile.api.interaction.AndroidUserInteractionApiProtocol;
import com.welvarel.meq.Host;
import com.welvarel.meq.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardJobsTest {
    private static final String CHANGED = "AndroidUserInteractionApiProtocol.InputListener_onTextChanged(21, 22, ";
    private static final String FINISHED = "AndroidUserInteractionApiProtocol.InputListener_onFinished(21, 22, ";

    /**
     * What the system does when the IME shows or hides: an insets pass over the game's layout.
     */
    private static void imeVisible(ViewGroup layout, boolean visible) {
        // The ime inset is 600 pixels at the bottom when visible and zero when hidden.
        ViewCompat.dispatchApplyWindowInsets(layout, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, visible ? 600 : 0))
                .setVisible(WindowInsetsCompat.Type.ime(), visible)
                .build());
    }

    @Test
    public void typedTextAndOkReachTheEngineThenTheBarHides() {
        MainActivity activity = Host.start();
        ViewGroup layout = (ViewGroup) activity.getView().getParent();
        KeyboardInputView bar = (KeyboardInputView) layout.getChildAt(1);
        int handle = AndroidUserInteractionApiProtocol.link();
        AndroidUserInteractionApiProtocol.addTextInputListener(handle, 21, 22);

        AndroidUserInteractionApiProtocol.startTextInput(handle, "Ann", false);
        InputMethodManager ime = activity.getSystemService(InputMethodManager.class);
        assertTrue(shadowOf(ime).isSoftInputVisible());
        imeVisible(layout, true);
        assertEquals(View.VISIBLE, bar.getVisibility());

        bar.getEdtQuery().getText().append("a\uD83D\uDE00");
        assertEquals(CHANGED + "\"Anna\")", Host.await(CHANGED));
        bar.findViewById(R.id.button_ok).performClick();
        assertEquals(FINISHED + "\"Anna\uD83D\uDE00\")", Host.await(FINISHED));
        // OK hides the soft keyboard; the insets pass that follows tells the layout, so the bar
        // can go.
        assertFalse(shadowOf(ime).isSoftInputVisible());
        imeVisible(layout, false);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void finishTextInputHidesTheBarSilentlyWhileAnImeClosedElsewhereSendsTheText() throws Exception {
        MainActivity activity = Host.start();
        ViewGroup layout = (ViewGroup) activity.getView().getParent();
        KeyboardInputView bar = (KeyboardInputView) layout.getChildAt(1);
        int handle = AndroidUserInteractionApiProtocol.link();
        AndroidUserInteractionApiProtocol.addTextInputListener(handle, 21, 22);

        AndroidUserInteractionApiProtocol.startTextInput(handle, "Ann", false);
        imeVisible(layout, true);
        // finishTextInput hides the keyboard and, after the insets pass, the bar, without sending
        // a finished line.
        AndroidUserInteractionApiProtocol.finishTextInput(handle);
        imeVisible(layout, false);
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());

        AndroidUserInteractionApiProtocol.startTextInput(handle, "Bob", false);
        imeVisible(layout, true);
        // The user puts the IME away with the system's own control.
        imeVisible(layout, false);
        assertEquals(FINISHED + "\"Bob\")", Host.await(FINISHED));
        // A single finished line shows that the first round, ended by finishTextInput, sent none.
        assertEquals(1, Host.lines(FINISHED).size());
    }
}
