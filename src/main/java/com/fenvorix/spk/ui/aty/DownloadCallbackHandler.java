/*
 * Passes download results back to MyDownloadActivity: both outcomes hide its loading overlay, and
 * a failure also shows a toast with the message, or a fixed fallback text when the message is
 * empty.
 */
package com.fenvorix.spk.ui.aty;

import android.text.TextUtils;

import com.fenvorix.spk.utils.PaperDownloader;

/**
 * 试卷下载回调
 */
public class DownloadCallbackHandler implements PaperDownloader.DownloadCallback {

    private final MyDownloadActivity activity;

    public DownloadCallbackHandler(MyDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String failMsg) {
        activity.hide(-1, "");
    }


    @Override
    public void onFailure(String failMsg) {
        activity.hide(-1,"");
        activity.showToast(TextUtils.isEmpty(failMsg)?"获取下载地址失败":failMsg);
    }

}
