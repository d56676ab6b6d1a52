/*
 * Shows a non-cancelable image dialog with a top image, a first choice that reports position 0, a
 * second choice that reports 1, and a close icon that reports onCancel and then closes. Choice
 * clicks leave the dialog open for the listener to handle.
 */
package app.dialog;

import com.fenvorix.spk.R;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class ImageChoiceDialog extends Dialog {

    public ImageChoiceListener listener;

    public ImageChoiceDialog(Context context, int theme, ImageChoiceListener listener) {
        super(context, theme);
        this.listener = listener;
    }

    /**
     * Clears the listener before closing, so later clicks reach no callback.
     */
    public void detach() {
        this.listener = null;
        dismiss();
        cancel();
    }

    public final void onFirstChoiceClicked(View v) {
        if (listener != null) {
            listener.onChoice(0);
        }
    }

    public final void onSecondChoiceClicked(View v) {
        if (listener != null) {
            listener.onChoice(1);
        }
    }

    public final void onCloseClicked(View v) {
        if (listener != null) {
            listener.onCancel();
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_image_choice);
        setCancelable(false);
        // firstChoiceImage below is this same view, so this is its only click listener.
        findViewById(R.id.iv_choice_first).setOnClickListener(this::onFirstChoiceClicked);
        ImageView topImage = findViewById(R.id.iv_top);
        ImageView secondChoiceImage = findViewById(R.id.iv_choice_second);
        ImageView firstChoiceImage = findViewById(R.id.iv_choice_first);
        // The second choice is hidden, so the listener set below fires only if the view is made
        // visible again.
        secondChoiceImage.setVisibility(View.GONE);
        firstChoiceImage.setImageResource(R.mipmap.ic_dialog_choice);
        topImage.setImageResource(R.mipmap.ic_dialog_top);
        secondChoiceImage.setOnClickListener(this::onSecondChoiceClicked);
        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClicked);
    }

    public interface ImageChoiceListener {
        void onChoice(int position);

        void onCancel();
    }
}
