/*
 * A white bottom bar with the edit field and an OK button. It passes text edits to an
 * InputListener and close requests to a controller Listener. show sets both listeners and loads
 * the current text with the text watcher detached, so the starting text is not reported as an
 * edit. Each edit is passed on with surrogate and other-symbol characters removed. OK, Done, Enter
 * and Back all lead to onClose, which goes to the controller. In this program the controller then
 * calls hide, which can send the final text to onFinished and then clears both listeners.
 */
package com.ellelin.mobile.android.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.ellelin.mobile.android.R;
import com.ellelin.mobile.utils.input.InputListener;

/**
 * UI used to show soft keyboard.
 */
public final class KeyboardInputView extends LinearLayoutCompat implements TextWatcher, KeyboardInputEditText.Listener {
    private KeyboardInputEditText edtQuery;

    @Nullable
    private InputListener inputListener = null;
    private Listener listener = null;

    public KeyboardInputView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public KeyboardInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public KeyboardInputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private float dpToPx(float valueInDp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                valueInDp,
                getResources().getDisplayMetrics());
    }

    /**
     * Drops every UTF-16 unit whose type is SURROGATE or OTHER_SYMBOL, so both halves of a
     * surrogate pair go. For example, "a©b" becomes "ab".
     */
    private String filterEmoji(CharSequence s) {
        String ret = "";
        for (int i = 0; i < s.length(); i++) {
            if (Character.getType(s.charAt(i)) != Character.SURROGATE && Character.getType(s.charAt(i)) != Character.OTHER_SYMBOL) {
                ret += String.valueOf(s.charAt(i));
            }
        }
        return ret;
    }

    private void initView(@NonNull Context context) {
        setOrientation(HORIZONTAL);

        inflate(context, R.layout.view_keyboard_input, this);

        setBackgroundColor(Color.WHITE);
        setGravity(Gravity.CENTER_VERTICAL);

        // 8dp becomes 16 px at density 2.0. The controller records this padding once as the base
        // it adds insets to.
        int padding = (int) dpToPx(8);

        setPadding(padding, padding, padding, padding);

        edtQuery = findViewById(R.id.edit_text_query);

        View btnOk = findViewById(R.id.button_ok);

        // OK closes with finish, like Done or Enter in the field.
        btnOk.setOnClickListener(view -> onClose(true));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public KeyboardInputEditText getEdtQuery() {
        return edtQuery;
    }

    public void hide(boolean needSendFinish) {
        // Hiding the field first clears its listener, so key events arriving during teardown no
        // longer reach onClose.
        edtQuery.hide();
        edtQuery.removeTextChangedListener(this);
        if (needSendFinish && inputListener != null) {
            Editable editable = edtQuery.getText();
            String editableText = "";
            if (editable != null) {
                editableText = editable.toString();
            }
            // onFinished gets the raw field text, not the emoji-filtered text sent to
            // onTextChanged; a null Editable is sent as "".
            inputListener.onFinished(editableText);
        }
        // With both listeners cleared, later onClose or onTextChanged calls do nothing until the
        // next show.
        listener = null;
        inputListener = null;
    }

    @Override
    public void onClose(boolean needSendFinish) {
        if (listener != null) {
            listener.onClose(needSendFinish);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String textWithoutEmoji = filterEmoji(s);
        if (inputListener != null) {
            inputListener.onTextChanged(textWithoutEmoji);
        }
    }

    public void show(String currentText, boolean isMultiline, @NonNull InputListener inputListener, @NonNull Listener listener) {
        edtQuery.show(isMultiline, this);
        // Removing the watcher first also stops it from being added twice when show is called
        // again without hide.
        edtQuery.removeTextChangedListener(this);
        // Set the initial text without reporting it as a text change
        edtQuery.setText(currentText);
        edtQuery.addTextChangedListener(this);
        this.inputListener = inputListener;
        this.listener = listener;
    }

    public interface Listener {
        void onClose(boolean needSendFinish);
    }
}
