/*
 * EditText that catches the Back key before the input method sees it and reports the event through
 * OnKeyboardCloseListener.
 */
package com.fenvorix.spk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class KeyboardCloseEditText extends AppCompatEditText {
    public OnKeyboardCloseListener closeListener;

    public KeyboardCloseEditText(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of Back is caught. The press, and every other key, go to the default
        // pre-IME handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (closeListener != null) {
                closeListener.onKeyboardClose();
            }
            // Returning true consumes the release even when no listener is set, so the event goes
            // no further.
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnKeyboardCloseListener(OnKeyboardCloseListener listener) {
        this.closeListener = listener;
    }

    public interface OnKeyboardCloseListener {
        void onKeyboardClose();
    }

    public KeyboardCloseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardCloseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
