package app.dialog;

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
     * Drops the listener first so closing triggers no callback.
     */
    public void detach() {
        this.listener = null;
        dismiss();
        cancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558528);
        this.confirmView = findViewById(2131361962);
        // The confirm view starts out selected.
        confirmView.setSelected(true);
        findViewById(2131363392).setOnClickListener(this);
        findViewById(2131363395).setOnClickListener(this);
        findViewById(2131361962).setOnClickListener(this);
        findViewById(2131361953).setOnClickListener(this);
        // The back key cannot cancel the dialog; only the confirm and cancel views close it.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == 2131361962) {
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        } else if (viewId == 2131361953) {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        } else if (viewId == 2131363392) {
            if (listener != null) {
                listener.onOptionPicked(1);
            }
        } else if (viewId == 2131363395) {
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
