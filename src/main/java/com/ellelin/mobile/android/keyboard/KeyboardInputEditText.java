/*
 * An edit field that turns Done, Enter and Back into one onClose(true) call to the Listener
 * installed by show. show sets up single-line or multi-line input and takes focus. hide drops the
 * listener and makes the field unfocusable. Setting text moves the cursor to the end.
 * Accessibility events and nodes report this class's name.
 */
package com.ellelin.mobile.android.keyboard;

import android.content.Context;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

public final class KeyboardInputEditText extends AppCompatEditText implements TextView.OnEditorActionListener {
    @Nullable
    private Listener listener = null;
    /**
     * Chooses the closing keys: only Back when true, so Enter can insert a newline; Enter or Back
     * when false.
     */
    private boolean isMultiline = false;

    public KeyboardInputEditText(@NonNull Context context) {
        super(context);
        initView();
    }

    public KeyboardInputEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public KeyboardInputEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOnEditorActionListener(this);
    }

    public void hide() {
        // The listener is cleared first, so key events that arrive after hide no longer report a
        // close.
        listener = null;
        clearFocus();
        // The field cannot take focus, or the keyboard with it, until show turns focus back on.
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done is treated as a close with finish. Returning false keeps the framework's default
        // handling of the action.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (listener != null) {
                listener.onClose(true);
            }
        }
        return false;
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(KeyboardInputEditText.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(KeyboardInputEditText.class.getName());
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only key release closes; the matching ACTION_DOWN goes to super, so one press gives one
        // close.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // onKeyPreIme runs before the input method handles the key, so Back ends the edit here
            // and is not only used to dismiss the keyboard.
            if (isMultiline && keyCode == KeyEvent.KEYCODE_BACK) {
                if (listener != null) {
                    listener.onClose(true);
                }
                // Returns true to consume the key even when no listener is set, for example after
                // hide.
                return true;
            } else if (!isMultiline
                    && (keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_BACK)) {
                if (listener != null) {
                    listener.onClose(true);
                }
                return true;
            }
        }

        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Applies the same close rules as onKeyPreIme to key releases delivered to the view itself.
     */
    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (isMultiline && keyCode == KeyEvent.KEYCODE_BACK) {
                if (listener != null) {
                    listener.onClose(true);
                }
                return true;
            } else if (!isMultiline
                    && (keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_BACK)) {
                if (listener != null) {
                    listener.onClose(true);
                }
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // MARQUEE is rejected with an exception; every other mode, including null, goes to super.
        if (where == TextUtils.TruncateAt.MARQUEE) {
            throw new IllegalArgumentException("[SoftKeyboard] InvisibleTextView can't use the ellipsize mode" +
                    " TextUtils.TruncateAt.MARQUEE");
        }

        super.setEllipsize(where);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling the field while it is shown counts as a finished edit.
        if (!enabled) {
            if (listener != null) {
                listener.onClose(true);
            }
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Puts the cursor after the last character; for example, setText("abc") leaves the
        // selection at index 3.
        Selection.setSelection(getText(), text.length());
    }

    /**
     * The flags are ORed into the current IME options, so flags from earlier calls stay set; a
     * single-line show followed by a multi-line show keeps IME_ACTION_DONE.
     */
    public void show(boolean multiline, @NonNull Listener listener) {
        this.listener = listener;
        this.isMultiline = multiline;

        if (this.isMultiline) {
            setImeOptions(getImeOptions()
                    | EditorInfo.IME_FLAG_NO_EXTRACT_UI
                    | EditorInfo.IME_FLAG_NO_FULLSCREEN);
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

            // A multi-line field grows to at most two lines and scrolls after that.
            setMaxLines(2);
            setVerticalScrollBarEnabled(true);
        } else {
            setImeOptions(getImeOptions()
                    | EditorInfo.IME_ACTION_DONE
                    | EditorInfo.IME_FLAG_NO_EXTRACT_UI
                    | EditorInfo.IME_FLAG_NO_FULLSCREEN);
            setInputType(InputType.TYPE_CLASS_TEXT);
            setSingleLine();
        }

        // Turns back on the focus that hide removed, then requests it so the keyboard types into
        // this field.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    public interface Listener {
        void onClose(boolean result);
    }
}
