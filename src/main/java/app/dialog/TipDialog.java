package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenvorix.spk.R;

/**
 * Shows one image of an explanation (the tapped image's url) full width; a tap closes it.
 */
public class TipDialog extends Dialog {

    public final String url;

    public TipDialog(Context context, int themeResId, String url) {
        super(context, themeResId);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip);
        ImageView imageView = findViewById(R.id.iv_tip);
        Glide.with(getContext()).load(url).into(imageView);
        imageView.setOnClickListener(v -> dismiss());
        setCanceledOnTouchOutside(true);
    }
}
