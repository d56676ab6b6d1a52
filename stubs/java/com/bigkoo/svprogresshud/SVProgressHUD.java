// Stand-in for com.bigkoo:svprogresshud (not served): shows a spinner or progress bar and a status text in a plain dialog.
package com.bigkoo.svprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SVProgressHUD {

    /** Black dims the screen behind the HUD. */
    public enum SVProgressHUDMaskType { Black }

    /** How long a success, error or info message stays up. */
    private static final long MESSAGE_MILLIS = 1500L;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissRunnable = this::dismissNow;
    private Dialog dialog;
    private ProgressBar spinner;
    private ProgressBar progressBar;
    private TextView statusText;

    public SVProgressHUD(Context context) {
        this.context = context;
    }

    public void showWithMaskType(SVProgressHUDMaskType maskType) {
        show(null, maskType, true, false, 0);
    }

    public void showWithStatus(String status, SVProgressHUDMaskType maskType) {
        show(status, maskType, true, false, 0);
    }

    public void showWithProgress(String status, SVProgressHUDMaskType maskType) {
        show(status, maskType, false, true, 0);
    }

    public void showSuccessWithStatus(String status, SVProgressHUDMaskType maskType) {
        // Success, error and info put a text mark before the status in this stub, where the
        // library shows an icon image.
        show("✓ " + status, maskType, false, false, MESSAGE_MILLIS);
    }

    public void showErrorWithStatus(String status, SVProgressHUDMaskType maskType) {
        show("✕ " + status, maskType, false, false, MESSAGE_MILLIS);
    }

    public void showInfoWithStatus(String status, SVProgressHUDMaskType maskType) {
        show("! " + status, maskType, false, false, MESSAGE_MILLIS);
    }

    public ProgressBar getProgressBar() {
        build();
        return progressBar;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** Closes the HUD after delayMillis (at once when not positive); a non-empty msg is shown until then. */
    public void dismiss(int delayMillis, String msg) {
        handler.removeCallbacks(dismissRunnable);
        if (!TextUtils.isEmpty(msg) && isShowing()) {
            setContent(msg, false, false);
            handler.postDelayed(dismissRunnable, Math.max(delayMillis, MESSAGE_MILLIS));
        } else if (delayMillis > 0) {
            handler.postDelayed(dismissRunnable, delayMillis);
        } else {
            dismissNow();
        }
    }

    private void dismissNow() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    private void show(String status, SVProgressHUDMaskType maskType, boolean spin, boolean progress, long autoDismissMillis) {
        build();
        handler.removeCallbacks(dismissRunnable);
        setContent(status, spin, progress);
        Window window = dialog.getWindow();
        if (window != null) {
            // This stub defines only Black, which dims by half. The library's mask type has
            // further members, such as None, Clear and Gradient.
            window.setDimAmount(maskType == SVProgressHUDMaskType.Black ? 0.5f : 0f);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        if (autoDismissMillis > 0) {
            handler.postDelayed(dismissRunnable, autoDismissMillis);
        }
    }

    private void setContent(String status, boolean spin, boolean progress) {
        spinner.setVisibility(spin ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
        statusText.setText(status);
        statusText.setVisibility(TextUtils.isEmpty(status) ? View.GONE : View.VISIBLE);
    }

    private void build() {
        if (dialog != null) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth((int) (100 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE6222222);
        background.setCornerRadius(8 * density);
        box.setBackground(background);

        spinner = new ProgressBar(context);
        box.addView(spinner, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        box.addView(progressBar, new LinearLayout.LayoutParams((int) (160 * density), LinearLayout.LayoutParams.WRAP_CONTENT));
        statusText = new TextView(context);
        statusText.setTextColor(Color.WHITE);
        statusText.setTextSize(14f);
        statusText.setGravity(Gravity.CENTER);
        statusText.setPadding(0, pad / 2, 0, 0);
        box.addView(statusText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        }
    }
}
