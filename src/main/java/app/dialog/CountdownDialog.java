/*
 * Shows a non-cancelable countdown dialog that starts a timer ticking every 100 ms when the base
 * dialog prepares its UI. Each tick writes hours, minutes, seconds and a two-digit sub-second
 * field into four text views. When time runs out or the close icon is clicked, the dialog
 * dismisses and calls onDismissed, while the confirm view only reports selectedIndex. The timer
 * field is shared by startCountdown and dismiss, which cancel it so that no tick or finish fires
 * after a restart or close.
 */
package app.dialog;

import com.fenvorix.spk.R;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;

public class CountdownDialog extends BaseDialog<CountdownDialog> {

    public Context context;
    public CountDownTimer timer;
    public int selectedIndex;
    public CountdownListener listener;

    public View confirmButton;
    public ImageView closeButton;
    public TextView hourText;
    public TextView minuteText;
    public TextView secondText;
    public TextView tenthText;

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public CountdownDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateView() {
        View root = View.inflate(mContext, R.layout.dialog_countdown, null);
        confirmButton = root.findViewById(R.id.countdown_confirm);
        closeButton = root.findViewById(R.id.iv_dismiss);
        hourText = root.findViewById(R.id.tv_hour);
        minuteText = root.findViewById(R.id.tv_minute);
        secondText = root.findViewById(R.id.tv_second);
        tenthText = root.findViewById(R.id.tv_ms);
        return root;
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        setCancelable(false);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        // Ignores the argument, so touching outside can never close the dialog.
        super.setCanceledOnTouchOutside(false);
    }

    @Override
    public void setUiBeforShow() {
        closeButton.setOnClickListener(this::complete);
        confirmButton.setOnClickListener(this::onConfirmClicked);
        // Starts from 7,200,000 ms, which formatTime splits into "02", "00", "00", "00";
        // startCountdown cancels any earlier timer first.
        startCountdown(7200000L);
    }

    @Override
    public void dismiss() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Any exception from the base dismiss is swallowed, so callers such as onFinish and
        // complete still go on to notify the listener.
        try {
            super.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Splits milliseconds into zero-padded hours, minutes and seconds, plus the leftover
     * milliseconds divided by 10 (0–99). For example, 3,723,456 gives "01", "02", "03", "45".
     * Hours of 100 or more print three digits, and a null argument throws NullPointerException on
     * unboxing.
     */
    public static String[] formatTime(Long millis) {
        Long hours = Long.valueOf(millis / 3600000L);
        Long minutes = Long.valueOf((millis - hours * 3600000L) / 60000L);
        Long seconds = Long.valueOf((millis - hours * 3600000L - minutes * 60000L) / 1000L);
        Long tenths = Long.valueOf((millis - hours * 3600000L - minutes * 60000L - seconds * 1000L) / 10L);
        String hourText = hours < 10L ? "0" + hours : "" + hours;
        String minuteText = minutes < 10L ? "0" + minutes : "" + minutes;
        String secondText = seconds < 10L ? "0" + seconds : "" + seconds;
        String tenthText = tenths < 10L ? "0" + tenths : "" + tenths;
        return new String[]{hourText, minuteText, secondText, tenthText};
    }

    public void startCountdown(long remainingTime) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        CountDownTimer countDownTimer = new CountDownTimer(remainingTime, 100L) {
            @Override
            public void onTick(long millisUntilFinished) {
                String[] times = formatTime(millisUntilFinished);
                if (hourText != null) {
                    hourText.setText(times[0]);
                }
                if (minuteText != null) {
                    minuteText.setText(times[1]);
                }
                if (secondText != null) {
                    secondText.setText(times[2]);
                }
                if (tenthText != null) {
                    tenthText.setText(times[3]);
                }
            }

            @Override
            public void onFinish() {
                // Dismiss runs first, so the timer is already cleared when the listener runs.
                dismiss();
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        };
        timer = countDownTimer;
        // Calling onTick directly shows the starting time at once, before the first real tick; the
        // null checks let this run even before the views are bound.
        countDownTimer.onTick(remainingTime);
        timer.start();
    }

    public final void complete(View view) {
        dismiss();
        if (listener != null) {
            listener.onDismissed();
        }
    }

    public final void onConfirmClicked(View view) {
        // Does not dismiss; the dialog stays open after reporting.
        if (listener != null) {
            listener.onConfirmed(selectedIndex);
        }
    }

    public interface CountdownListener {
        void onDismissed();

        void onConfirmed(int selectedIndex);
    }

}
