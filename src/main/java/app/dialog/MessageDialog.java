/*
 * Shows a title, a message, a confirm button and a cancel button; both buttons notify the
 * MessageListener and then close the dialog. The texts are held in fields and applied in onCreate,
 * so the first show uses whatever the fields hold at that moment.
 */
package app.dialog;

import com.fenvorix.spk.R;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class MessageDialog extends Dialog {

    public final String title;
    public final String message;
    public final String confirmLabel;
    /**
     * Not final: only the seven-argument constructor sets it, so it may stay null.
     */
    public String cancelLabel;
    public MessageListener listener;

    public TextView titleView;
    public TextView messageView;
    public TextView confirmButton;
    public TextView cancelButton;

    public MessageDialog(Context context, int theme, String title, String message, String confirmLabel, MessageListener listener) {
        super(context, theme);
        this.title = title;
        this.message = message;
        this.confirmLabel = confirmLabel;
        this.listener = listener;
    }

    public final void onConfirmClicked(View v) {
        if (listener != null) {
            listener.onConfirm();
        }
        dismiss();
    }

    public final void onCancelClicked(View v) {
        if (listener != null) {
            listener.onCancel();
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_content);
        confirmButton = findViewById(R.id.tv_ok);
        cancelButton = findViewById(R.id.tv_action);
        confirmButton.setOnClickListener(this::onConfirmClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
        titleView.setText(title);
        messageView.setText(message);
        confirmButton.setText(confirmLabel);
        // A null or empty cancelLabel leaves the cancel button with its layout text, which is
        // always the case with the six-argument constructor.
        if (!TextUtils.isEmpty(cancelLabel)) {
            cancelButton.setText(cancelLabel);
        }
    }

    public interface MessageListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Same as the six-argument constructor, but also sets the cancel button label.
     */
    public MessageDialog(Context context, int theme, String title, String message, String confirmText, String cancelText, MessageListener listener) {
        super(context, theme);
        this.title = title;
        this.message = message;
        this.confirmLabel = confirmText;
        this.cancelLabel = cancelText;
        this.listener = listener;
    }
}
