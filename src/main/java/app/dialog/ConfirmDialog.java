package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class ConfirmDialog extends Dialog {

    public ConfirmListener listener;

    public ConfirmDialog(Context context, int theme, ConfirmListener listener) {
        super(context, theme);
        this.listener = listener;
    }

    /**
     * Notifies the listener, then closes.
     */
    public final void onCancelClicked(View v) {
        if (listener != null) {
            listener.onCancel();
        }
        dismiss();
    }

    /**
     * Reports to the listener but leaves the dialog open.
     */
    public final void onShowClicked(View v) {
        if (listener != null) {
            listener.onShow();
        }
    }

    /**
     * Closes without notifying the listener, unlike cancel.
     */
    public final void onDismissClicked(View v) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558535);
        findViewById(2131361953).setOnClickListener(this::onCancelClicked);
        findViewById(2131363394).setOnClickListener(this::onShowClicked);
        findViewById(2131362404).setOnClickListener(this::onDismissClicked);
    }

    public interface ConfirmListener {
        void onCancel();

        void onShow();
    }
}
