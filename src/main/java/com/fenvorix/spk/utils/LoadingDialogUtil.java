/*
 * Keeps at most one progress dialog in the static dialog field and lets any thread show, update or
 * close it. show and dismissOnMainThread run their work on the main thread, either directly or by
 * posting, and postProgress always posts. Each path reads dialog into a local first, because the
 * field can be replaced between calls.
 */
package com.fenvorix.spk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvorix.spk.R;

/**
 * 下载进度弹窗：一次只显示一个，可在任意线程更新进度和关闭。
 */
public class LoadingDialogUtil {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static Dialog dialog;

    /**
     * Shows the progress dialog on the activity; the cancel button closes it and runs onCancel.
     */
    public static void show(Activity activity, String title, Runnable onCancel) {
        runOnMain(() -> {
            // The old dialog is closed before the finishing check, so a finished activity still
            // clears the previous one.
            dismiss();
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            Dialog d = new Dialog(activity, R.style.Dialog);
            d.setOwnerActivity(activity);
            d.setContentView(R.layout.dialog_download_progress);
            // Back and outside taps do not close it, leaving the cancel button or a dismiss call.
            d.setCancelable(false);
            ((TextView) d.findViewById(R.id.tv_loading_title)).setText(title);
            d.findViewById(R.id.tv_loading_cancel).setOnClickListener(v -> {
                // dismiss clears the field before onCancel runs, so onCancel can show a new
                // dialog.
                dismiss();
                if (onCancel != null) {
                    onCancel.run();
                }
            });
            dialog = d;
            d.show();
        });
    }

    public static boolean isShowing() {
        Dialog d = dialog;
        return d != null && d.isShowing();
    }

    /** pct 0-100, progress e.g. "1.5MB/3.0MB", speed e.g. "1.0MB/s" (may be empty). */
    public static void postProgress(int pct, String progress, String speed) {
        // An update that runs after a dismiss finds dialog null and is dropped.
        mainHandler.post(() -> {
            Dialog d = dialog;
            if (d == null) {
                return;
            }
            ((ProgressBar) d.findViewById(R.id.pb_loading)).setProgress(pct);
            ((TextView) d.findViewById(R.id.tv_loading_progress)).setText(progress);
            ((TextView) d.findViewById(R.id.tv_loading_speed)).setText(speed);
        });
    }

    public static void dismissOnMainThread() {
        runOnMain(LoadingDialogUtil::dismiss);
    }

    /** The activity the dialog is showing on, or null. */
    public static Context getContext() {
        Dialog d = dialog;
        return d == null ? null : d.getOwnerActivity();
    }

    private static void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    private static void dismiss() {
        Dialog d = dialog;
        // The field is cleared before dismissing, so a dismiss that throws still leaves no dialog
        // recorded.
        dialog = null;
        if (d != null && d.isShowing()) {
            try {
                d.dismiss();
            } catch (Exception ignored) {
                // the window's activity is already gone
            }
        }
    }
}
