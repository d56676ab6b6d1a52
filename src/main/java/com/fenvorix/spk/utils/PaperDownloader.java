/*
 * Fetches a paper's file address from the server and then starts the file download. download sends
 * the user id and paper id on the io scheduler and handles the answer on the main thread. A valid
 * address calls onSuccess and is then handed to PaperDownloadUtils, while any other answer goes to
 * onFailure. Subscriptions gather in one CompositeDisposable, which release or clearDisposables
 * clears when the owner is done.
 */
package com.fenvorix.spk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.fenvorix.spk.App;
import com.fenvorix.spk.base.ApiClients;
import com.fenvorix.spk.model.BaseModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 试卷下载：向服务器获取文件地址，再交给 PaperDownloadUtils（DownloadManager）下载。
 */
public class PaperDownloader {

    public interface DownloadCallback {
        void onSuccess(String url);

        void onFailure(String message);
    }

    public interface DownloadStores {
        /**
         * 试卷文件地址（并记入我的下载）
         */
        @POST("app/examdownload/u/downloadUrl")
        @FormUrlEncoded
        Observable<BaseModel<String>> downloadUrl(@Field("uid") String uid, @Field("id") String id);
    }

    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * null or not positive gives 0, which PaperDownloadUtils reads as "size unknown".
     */
    public static long megabytesToBytes(Double megabytes) {
        // For example, 1.5 gives 1.5 × 1024 × 1024 = 1572864 bytes; the cast drops any fraction.
        return megabytes == null || megabytes <= 0 ? 0L : (long) (megabytes * 1024 * 1024);
    }

    public void download(Context context, String paperId, String fileName, long bytes, DownloadCallback callback) {
        // With no logged-in user the uid sent is empty.
        String uid = App.getUserEntity() == null ? "" : App.getUserEntity().getId();
        // A request error reaches onFailure with an empty message.
        disposables.add(ApiClients.getAppManageService().create(DownloadStores.class).downloadUrl(uid, paperId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // Needs success, status code 1 and a non-empty address; otherwise the server
                    // message, or empty text when data is null, goes to onFailure.
                    if (data != null && data.isSuccess() && data.getStatusCode() == 1 && !TextUtils.isEmpty(data.getData())) {
                        callback.onSuccess(data.getData());
                        PaperDownloadUtils.downloadPaper(context, data.getData(), fileName, bytes);
                    } else {
                        callback.onFailure(data == null ? "" : data.getMessage());
                    }
                }, error -> callback.onFailure("")));
    }

    public void requestDownload(Context context, String paperId, String fileName, long bytes, DownloadCallback callback) {
        download(context, paperId, fileName, bytes, callback);
    }

    public void clearDisposables() {
        disposables.clear();
    }

    public void release() {
        clearDisposables();
    }
}
