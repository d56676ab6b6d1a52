/*
 * Loads and updates one exam paper for ExamPaperView, using the view's uid and its getSubject()
 * value as the paper id on all four calls to PaperDetailStores. getPaperDetail passes the paper
 * object to showExamPaper. getPaperImages flattens the image models into a URL list and passes it
 * with the total. favoriteStatus reports the current favourite flag, and toggleFavorite sends the
 * flip and passes back the returned flag. The four calls are independent; each one sends a null
 * response, a failed status or a status code other than 1 to its own error handler.
 */
package com.fenvorix.spk.mvp.paperdetail;

import app.exam.ExamPaperView;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.DataPaperDetailModel;
import com.fenvorix.spk.model.DataPaperImagesModel;
import com.fenvorix.spk.model.ExamPaperImageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 试卷详情：view.getSubject() 即试卷 id。
 */
public class PaperDetailPresenter extends BasePresenter<ExamPaperView, PaperDetailStores> {

    public PaperDetailPresenter(ExamPaperView mvpView) {
        attachView(mvpView);
    }

    public void getPaperDetail() {
        // The uid and paper id are read from the view at request time, so the view must be
        // attached and its id set before this is called.
        addSubscription(getAppStores().paperDetail(getMvpView().getUid(), getMvpView().getSubject()), new BaseObserver<BaseModel<DataPaperDetailModel>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().showPaperMessage(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<DataPaperDetailModel> data) {
                if (getMvpView() == null) return;
                // All four conditions must hold; a successful response whose data is null is
                // treated as an error carrying the server message.
                if (data != null && data.isSuccess() && data.getStatusCode() == 1 && data.getData() != null) {
                    getMvpView().showExamPaper(data.getData().getPaper());
                } else {
                    // A null response produces an empty error string rather than a null one.
                    showError(data == null ? "" : data.getMessage());
                }
            }
        });
    }

    public void getPaperImages() {
        addSubscription(getAppStores().paperImages(getMvpView().getUid(), getMvpView().getSubject()), new BaseObserver<BaseModel<DataPaperImagesModel>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().showTitle(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<DataPaperImagesModel> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    // Null data, a null image list and an empty list all end in the DATA_EMPTY
                    // marker string, so showImages is never called with zero URLs.
                    if (data.getData() == null || data.getData().getImages() == null || data.getData().getImages().isEmpty()) {
                        showError("com.fenvorix.spk.DATA_EMPTY");
                        return;
                    }
                    List<String> urls = new ArrayList<>();
                    // Produces one URL per image in server order; for three image models the view
                    // gets a three-element list, and any null URL is copied in as is.
                    for (ExamPaperImageModel image : data.getData().getImages()) {
                        urls.add(image.getImageUrl());
                    }
                    getMvpView().showImages(urls, (int) data.getData().getTotal());
                } else {
                    showError(data == null ? "" : data.getMessage());
                }
            }
        });
    }

    public void favoriteStatus() {
        addSubscription(getAppStores().favoriteStatus(getMvpView().getUid(), getMvpView().getSubject()), new BaseObserver<BaseModel<Boolean>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onPaperError(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<Boolean> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    getMvpView().setSubmitEnabled(data.getData());
                } else {
                    showError(data == null ? "" : data.getMessage());
                }
            }
        });
    }

    public void toggleFavorite() {
        addSubscription(getAppStores().toggleFavorite(getMvpView().getUid(), getMvpView().getSubject()), new BaseObserver<BaseModel<Boolean>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().setSubject(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<Boolean> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    getMvpView().setRefreshing(data.getData());
                } else {
                    showError(data == null ? "" : data.getMessage());
                }
            }
        });
    }
}
