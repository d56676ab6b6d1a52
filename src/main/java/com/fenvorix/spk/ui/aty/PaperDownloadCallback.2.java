package com.fenvorix.spk.ui.aty;

import android.text.TextUtils;

import com.fenvorix.spk.utils.PaperDownloader;

/**
 * Download callback for PaperDownloadActivity. Both outcomes dismiss the loading dialog shown
 * before the download starts.
 */
public class PaperDownloadCallback implements PaperDownloader.DownloadCallback {

    private final PaperDownloadActivity activity;

    public PaperDownloadCallback(PaperDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String filePath) {
        activity.hide(-1, "");
    }

    @Override
    public void onFailure(String message) {
        activity.hide(-1, "");
        // Falls back to a fixed message when the failure carries none.
        activity.showToast(TextUtils.isEmpty(message) ? "获取下载地址失败" : message);
    }
}
