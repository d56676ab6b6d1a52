/*
 * Shows a dialog with three click paths: the cancel button notifies the listener and closes, the
 * show view only notifies, and the close icon closes without any callback. The clicks are wired in
 * onCreate through method references.
 */
package app.dialog;

import com.fenvorix.spk.R;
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

    public final void onCancelClicked(View v) {
        if (listener != null) {
            listener.onCancel();
        }
        dismiss();
    }

    /**
     * Leaves the dialog open, so the listener decides whether to dismiss it.
     */
    public final void onShowClicked(View v) {
        if (listener != null) {
            listener.onShow();
        }
    }

    public final void onDismissClicked(View v) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClicked);
        findViewById(R.id.view_show).setOnClickListener(this::onShowClicked);
        findViewById(R.id.iv_dismiss).setOnClickListener(this::onDismissClicked);
    }

    public interface ConfirmListener {
        void onCancel();

        void onShow();
    }
}
