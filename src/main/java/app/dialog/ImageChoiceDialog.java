package app.dialog;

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
     * Clears the listener first so closing triggers no callback.
     */
    public void detach() {
        this.listener = null;
        dismiss();
        cancel();
    }

    public final void onFirstChoiceClicked(View v) {
        // The choices report 0 and 1 and leave the dialog open; only the close view dismisses it.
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
        setContentView(2131558529);
        // The back key cannot cancel this dialog.
        setCancelable(false);
        findViewById(2131362386).setOnClickListener(this::onFirstChoiceClicked);
        ImageView topImage = findViewById(2131362423);
        ImageView secondChoiceImage = findViewById(2131362385);
        // This is the same view that got the first-choice listener above.
        ImageView firstChoiceImage = findViewById(2131362386);
        // Hidden, so its click listener cannot fire while the view stays gone.
        secondChoiceImage.setVisibility(View.GONE);
        firstChoiceImage.setImageResource(2131755034);
        topImage.setImageResource(2131755028);
        secondChoiceImage.setOnClickListener(this::onSecondChoiceClicked);
        findViewById(2131362321).setOnClickListener(this::onCloseClicked);
    }

    public interface ImageChoiceListener {
        void onChoice(int position);

        void onCancel();
    }
}
