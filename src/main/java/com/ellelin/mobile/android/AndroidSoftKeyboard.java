/*
 * Shows the system soft keyboard by adding a transparent, focused text view to the activity's
 * window and reporting its edits to an InputListener. setVisible posts to the UI thread, closes
 * any current SoftKeyboard and, when asked, builds and shows a new one. SoftKeyboard owns the
 * InvisibleTextView, filters typed text and watches layout to notice when the keyboard goes away.
 * On close it reports the final text, detaches its listeners and removes the view.
 * InvisibleTextView routes Done, Enter and Back to SoftKeyboard.close.
 */
package com.ellelin.mobile.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.utils.input.InputListener;

public final class AndroidSoftKeyboard {

    private final Log log = AndroidLog.forClass(AndroidSoftKeyboard.class);

    private final Activity context;
    /**
     * Current session or null; only read and replaced inside setVisible's UI-thread runnable.
     */
    private SoftKeyboard mKeyboard;

    /**
     * Editor whose text and background are transparent and which always stays focusable; its key
     * and editor-action handling closes the owning SoftKeyboard.
     */
    private static final class InvisibleTextView extends TextView implements TextView.OnEditorActionListener {

        private final Log log = AndroidLog.forClass(InvisibleTextView.class);

        @Override
        protected MovementMethod getDefaultMovementMethod() {
            // Arrow-key movement lets hardware arrow keys move the caret within the hidden text.
            return ArrowKeyMovementMethod.getInstance();
        }

        private final SoftKeyboard keyboard;

        @SuppressLint("NewApi")
        @SuppressWarnings("deprecation")
        public InvisibleTextView(Context context, SoftKeyboard keyboard) {
            super(context);
            this.keyboard = keyboard;
            setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

            // Multiline keeps Enter for new lines, so only Back closes it; NO_FULLSCREEN and
            // NO_EXTRACT_UI stop the IME from covering the screen with its own extracted editor.
            if (keyboard.isMultiline()) {
                setImeOptions(getImeOptions() | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            } else {
                // Single-line mode adds IME_ACTION_DONE and setSingleLine, so the IME shows a Done
                // action and Enter ends input.
                setImeOptions(getImeOptions() | EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                setInputType(InputType.TYPE_CLASS_TEXT);
                setSingleLine();
            }      
            setBackgroundColor(Color.TRANSPARENT);
            setTextColor(Color.TRANSPARENT);
            setFocusable(true);
            setFocusableInTouchMode(true);
            setOnEditorActionListener(this);
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            log.debug("onEditorAction: {}", actionId);
            // Done closes the session; returning false still lets the default editor-action
            // handling run.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                keyboard.close();
            }
            return false;
        }

        @SuppressLint("NewApi")
        @Override
        public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
            super.onInitializeAccessibilityEvent(event);
            // Accessibility events and node info report this class name in place of the TextView
            // default.
            event.setClassName(InvisibleTextView.class.getName());
        }

        @SuppressLint("NewApi")
        @Override
        public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(info);
            info.setClassName(InvisibleTextView.class.getName());
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            log.debug("onKeyPreIme: {}", event);
            // Runs before the IME sees the key, so Back closes the session rather than only
            // dismissing the keyboard; acting on ACTION_UP lets the matching key-down pass through
            // unchanged.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyboard.multiline && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    keyboard.close();
                    return true;
                } else if (!keyboard.multiline && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_BACK))) {
                    keyboard.close();
                    return true;
                }
            }
            return super.onKeyPreIme(keyCode, event);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            // Same close rule as onKeyPreIme, for keys that reach the view after the IME has
            // passed them on.
            log.debug("onKeyUp: {}", event);
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyboard.multiline && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    keyboard.close();
                    return true;
                } else if (!keyboard.multiline && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_BACK))) {
                    keyboard.close();
                    return true;
                }
            }
            return super.onKeyUp(keyCode, event);
        }

        @Override
        public void setEllipsize(TextUtils.TruncateAt where) {
            // MARQUEE is rejected with an exception; every other mode goes to TextView.
            if (where == TextUtils.TruncateAt.MARQUEE) {
                throw new IllegalArgumentException("[SoftKeyboard] InvisibleTextView can't use the ellipsize mode TextUtils.TruncateAt.MARQUEE");
            } else {
                super.setEllipsize(where);
            }
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            log.debug("setEnabled({})", enabled);
            // Disabling the view also ends the session, reporting its text through close.
            if (!enabled) {
                keyboard.close();
            }
        }

        @Override
        public final void setFocusable(boolean b) {
            // The argument is ignored and the method is final, so the view stays focusable and
            // requestFocus in show can succeed.
            super.setFocusable(true);
        }

        @Override
        public final void setFocusableInTouchMode(boolean b) {
            super.setFocusableInTouchMode(true);
        }

        @Override
        protected boolean getDefaultEditable() {
            // Makes TextView keep an Editable buffer, which the cast in getText relies on.
            return true;
        }

        @Override
        public void setText(CharSequence text, BufferType type) {
            // Stores editable text whatever type was requested, then puts the caret at the end,
            // e.g. setting "abc" places it at 3.
            super.setText(text, BufferType.EDITABLE);
            android.text.Selection.setSelection(this.getText(), text.length());
        }

        @Override
        public Editable getText() {
            // The cast holds because setText always forces BufferType.EDITABLE.
            return (Editable)super.getText();
        }
    }

    public AndroidSoftKeyboard(Activity activity) {
        this.context = activity;
    }

    /**
     * Views and the input method manager are touched on the UI thread; closing the old session
     * first reports its text to its own listener before any new session is shown.
     */
    public void setVisible(final boolean visible, final boolean multiline, final String string, final InputListener listener) {
        context.runOnUiThread(new Runnable() {
            public void run() {
                log.debug(visible ? "show" : "hide");
                if (null != mKeyboard) {
                    mKeyboard.close();
                    mKeyboard = null;
                }
                if (visible) {
                    mKeyboard = new SoftKeyboard(string, multiline, context, listener);
                    mKeyboard.show();
                }
            }
        });
    }

    /**
     * One keyboard session: a TextWatcher that filters and forwards edits, and a layout listener
     * that notices the keyboard closing.
     */
    private static final class SoftKeyboard implements TextWatcher, ViewTreeObserver.OnGlobalLayoutListener {

        private final Log log = AndroidLog.forClass(SoftKeyboard.class);

        private final String string;
        private final Activity context;
        private final InputListener listener;
        private final boolean multiline;

        /**
         * Set when layout shows the visible frame shrunk past the threshold, so that a later
         * return to full height can close the session.
         */
        private boolean isKeyboardOpen;

        private InvisibleTextView textView;
        /**
         * Estimated screen area of the keyboard, filled in onGlobalLayout and zeroed in close.
         */
        private final Rect keyboardRect = new Rect();

        SoftKeyboard(String string, boolean multiline, Activity activity, InputListener listener) {
            this.string = string;
            this.context = activity;
            this.listener = listener;
            this.multiline = multiline;
        }

        /**
         * Drops every char of type SURROGATE or OTHER_SYMBOL, so both halves of a surrogate pair
         * go, e.g. "a😀b" becomes "ab", as do BMP symbols such as ©.
         */
        private String filterEmoji(CharSequence source) {
            String filtered = "";
            for (int i = 0; i < source.length(); i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) continue;
                filtered += source.charAt(i);
            }
            return filtered;
        }

        /**
         * Does nothing once textView is null, so repeated triggers such as Done, Back, disabling
         * or layout are harmless after teardown.
         */
        public final void close() {
            if (null != textView) {
                textView.clearFocus();
                log.debug("InvisibleTextView lost focus");
                InputMethodManager mgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // HIDE_IMPLICIT_ONLY matches the SHOW_IMPLICIT request made in show.
                mgr.hideSoftInputFromWindow(textView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

                // The listener gets the final text before the view is detached, or an empty string
                // if the editable is null.
                if (null != listener) {
                    Editable editable = textView.getText();
                    String str = (null != editable) ? editable.toString() : "";
                    listener.onFinished(str);
                }

                keyboardRect.left = 0;
                keyboardRect.top = 0;
                keyboardRect.right = 0;
                keyboardRect.bottom = 0;

                // Both listeners are removed before the view leaves the window, so no further
                // callbacks reach this session.
                textView.removeTextChangedListener(this);                
                View content = context.getWindow().findViewById(android.R.id.content);
                content.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                ((ViewGroup)textView.getParent()).removeView(textView);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Window.setLocalFocus exists from KitKat on, hence the version check.
                    context.getWindow().setLocalFocus(true, true);
                }
                textView = null;
                isKeyboardOpen = false;

                log.debug("Keyboard successfully hidden");
            }
        }

        public boolean isMultiline() {
            return multiline;
        }

        @Override
        public void onGlobalLayout() {
            if (null != textView) {
                log.debug("onGlobalLayout()");

                Rect windowVisibleDisplayFrame = new Rect();
                textView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                // The keyboard counts as shown once it covers more than a quarter of the root view
                final int threshold = textView.getRootView().getHeight() / 4;
                // Example: a root height of 2000 gives threshold 500; a visible frame from 0 to
                // 1200 gives heightDiff 800, so the keyboard is marked open; when the frame
                // returns to 0..1950, heightDiff 50 is below 500 and the session closes.
                final int heightDiff =
                    textView.getRootView().getHeight() - (windowVisibleDisplayFrame.bottom - windowVisibleDisplayFrame.top);

                Rect r = new Rect();
                textView.getGlobalVisibleRect(r);
                textView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);

                // If keyboard is visible but previously closed
                if (!isKeyboardOpen && heightDiff > threshold) {
                    isKeyboardOpen = true;

                    keyboardRect.left = windowVisibleDisplayFrame.left;
                    // The estimated area starts at the bottom of the visible frame and extends
                    // heightDiff further, e.g. 1200 + 800 gives a bottom of 2000.
                    keyboardRect.top = windowVisibleDisplayFrame.bottom;
                    keyboardRect.right = windowVisibleDisplayFrame.right;
                    keyboardRect.bottom = keyboardRect.top + heightDiff;

                } else if (isKeyboardOpen && heightDiff < threshold) {
                    isKeyboardOpen = false;

                    // The keyboard disappearing on its own is treated as the user finishing input,
                    // and the text is reported.
                    close();
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence field, int start, int before, int count) {
            // When filtering removed characters, setText re-enters this method with the filtered
            // text, which then matches, so the listener hears the filtered string twice: once from
            // the nested call and once below.
            final String filtered = filterEmoji(field);
            if (!filtered.equals(field.toString())) {
                textView.setText(filtered);
            }
            // listener cannot be null here because show attaches this watcher only when a listener
            // exists.
            listener.onTextChanged(filtered);
        }

        @Override
        public void afterTextChanged(Editable arg0) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        /**
         * Does nothing if this session already has a view.
         */
        public final void show() {
            if (null == textView) {
                // A 1x1 transparent view, so the focused editor takes up no visible space.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    1,
                    1,
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSPARENT);
                layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
                layoutParams.packageName = context.getApplication().getPackageName();
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                View content = context.findViewById(android.R.id.content);
                layoutParams.token = content.getWindowToken();

                textView = new InvisibleTextView(context, this);

                // Initial text is set before the watcher is attached, so it is not reported as a
                // change.
                if (!TextUtils.isEmpty(string)) {
                    textView.setText(string);
                }

                if (null != listener) {
                    textView.addTextChangedListener(this);
                }

                context.getWindow().addContentView(textView, layoutParams);
                // This layout listener on the content view drives keyboard-closed detection, and
                // close removes it from the same view.
                context.getWindow().findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(this);

                log.debug("Requesting focus for InvisibleTextView");

                // The keyboard is only requested when focus was taken, since the IME attaches to
                // the focused view.
                if (textView.requestFocus()) {
                    log.debug("InvisibleTextView focused");
                    ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
    }
}
