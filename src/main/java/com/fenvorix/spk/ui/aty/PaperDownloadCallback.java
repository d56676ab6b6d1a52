package com.fenvorix.spk.ui.aty;

import android.text.TextUtils;

import com.fenvorix.spk.base.BaseActivity;
import com.fenvorix.spk.utils.PaperDownloader;

/**
 * Both outcomes hide the loading shown in startDownload. Only a failure shows a toast, with a
 * default text when the message is empty. Bound to PaperDetailActivity or PaperDownloadActivity.
 */
public class PaperDownloadCallback implements PaperDownloader.DownloadCallback {

    private final BaseActivity activity;

    public PaperDownloadCallback(PaperDetailActivity activity) {
        this.activity = activity;
    }

    public PaperDownloadCallback(PaperDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(String message) {
        activity.hide(-1, "");
        activity.showToast(TextUtils.isEmpty(message) ? "获取下载地址失败" : message);
    }

    @Override
    public void onSuccess(String filePath) {
        activity.hide(-1, "");
    }
}
