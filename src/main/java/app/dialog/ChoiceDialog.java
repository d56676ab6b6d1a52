/*
 * Shows a non-cancelable choice dialog whose four clickable views all report to a ChoiceListener.
 * Confirm and cancel notify the listener and then close, while the two link views report option 1
 * or 2 and leave the dialog open. Views are bound only in onCreate, so confirmView stays null
 * until the dialog is first created.
 */
package app.dialog;

import com.fenvorix.spk.R;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ChoiceDialog extends Dialog implements View.OnClickListener {

    public ChoiceListener listener;
    public TextView confirmView;

    public ChoiceDialog(Context context, int theme, ChoiceListener listener) {
        super(context, theme);
        this.listener = listener;
    }

    /**
     * Clears the listener before closing, so later clicks on this instance reach no callback.
     */
    public void detach() {
        this.listener = null;
        dismiss();
        cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choice);
        this.confirmView = findViewById(R.id.btn_confirm);
        // Starts the confirm view in the selected state.
        confirmView.setSelected(true);
        findViewById(R.id.user_agreement).setOnClickListener(this);
        findViewById(R.id.user_privacy).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        // With back-key cancel turned off, the confirm and cancel buttons are the only ways shown
        // here to close the dialog.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_confirm) {
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        } else if (viewId == R.id.btn_cancel) {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        } else if (viewId == R.id.user_agreement) {
            if (listener != null) {
                listener.onOptionPicked(1);
            }
        } else if (viewId == R.id.user_privacy) {
            if (listener != null) {
                listener.onOptionPicked(2);
            }
        }
    }

    public interface ChoiceListener {
        void onOptionPicked(int chosenOption);

        void onConfirm();

        void onCancel();
    }
}
