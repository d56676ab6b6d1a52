package com.fenvorix.spk.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.fenvorix.spk.R;

/**
 * 获取验证码的定时器：倒计时期间禁用 TextView 并显示剩余秒数，结束后恢复。
 */
public class TextCountDownTimer extends CountDownTimer {

    public TextView  textView;


    /**
     * @param millisInFuture    The number of millis in the future from the call
     *   to {@link #start()} until the countdown is done and {@link
     *   #onFinish()} is called.
     * @param countDownInterval The interval along the way to receive
     *   {@link #onTick(long)} callbacks.
     */
    public TextCountDownTimer(long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture,countDownInterval);
        this.textView = textView;

    }
    /**
     * 取消倒计时并释放对 TextView 的引用。
     */
    public void cancelAndReset() {
        cancel();
        // Drops the view reference so it can be released; onTick and onFinish then do nothing.
        textView = null;
    }

    @Override
    public void onTick(long l) {
        // cancelAndReset sets textView to null, so a tick or finish that arrives after cancel must
        // not touch the view.
        if (textView != null) {
            // Remaining millis are cut down to whole seconds; for example, 59,800 ms shows 59.
            textView.setText(textView.getContext().getString(R.string.verification_code_countdown, l / 1000));
            textView.setEnabled(false);
        }
    }

    @Override
    public void onFinish() {
        if (textView != null) {
            textView.setText(R.string.get_verification_code);
            textView.setEnabled(true);
        }
    }
}
