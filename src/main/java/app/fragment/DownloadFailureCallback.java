/*
 * Reports the download outcome back to CollectionPaperFragment: both outcomes hide its loading
 * indicator, and failure also shows the message, or a fixed default text when the message is
 * empty.
 */
package app.fragment;

import android.text.TextUtils;

import com.fenvorix.spk.utils.PaperDownloader;

public class DownloadFailureCallback implements PaperDownloader.DownloadCallback{
    private final CollectionPaperFragment  fragment;

    public DownloadFailureCallback(CollectionPaperFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(String message) {
        fragment.hide(-1, "");
        fragment.showToast(TextUtils.isEmpty(message) ? "获取下载地址失败" : message);
    }

    @Override
    public void onSuccess(String filePath) {
        fragment.hide(-1, "");
    }
}
