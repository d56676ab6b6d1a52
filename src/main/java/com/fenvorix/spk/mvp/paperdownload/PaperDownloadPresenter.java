/*
 * Backs the paper download screen. loadFilters fetches the filter options for the view's uid,
 * loadRegionList fetches the regions under a parent id, and loadPaperList sends the view's current
 * filter values with a page number. Each result reaches PaperDownloadView only when the view is
 * still present, isSuccess holds and the status code is 1. Otherwise the server message, or an
 * empty string for a null response, goes to that call's own error callback.
 */
package com.fenvorix.spk.mvp.paperdownload;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.DataFiltersModel;
import com.fenvorix.spk.model.ExamPaperModel;
import com.fenvorix.spk.model.ExamProvinceRegionModel;

import contract.PaperDownloadView;

import java.util.List;

public class PaperDownloadPresenter extends BasePresenter<PaperDownloadView, PaperDownloadStores> {

    /**
     * Every paper-list request asks for this fixed page size; only the page number comes from the
     * caller.
     */
    private static final int PAGE_SIZE = 20;

    public PaperDownloadPresenter(PaperDownloadView mvpView) {
        attachView(mvpView);
    }

    public void loadFilters() {
        addSubscription(getAppStores().filters(getMvpView().getUid()), new BaseObserver<BaseModel<DataFiltersModel>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().showErrorMessage(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<DataFiltersModel> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    getMvpView().onFiltersLoaded(data);
                } else {
                    showError(data == null ? "" : data.getMessage());
                }
            }
        });
    }

    public void loadRegionList(String parentId) {
        addSubscription(getAppStores().regionList(parentId), new BaseObserver<BaseModel<List<ExamProvinceRegionModel>>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onRegionsFailed(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<List<ExamProvinceRegionModel>> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    // parentId is passed back with the regions, so the view can tell which parent
                    // a result belongs to when several region requests are in flight.
                    getMvpView().onRegionsLoaded(parentId, data.getData());
                } else {
                    showError(data == null ? "" : data.getMessage());
                }
            }
        });
    }

    public void loadPaperList(int pageNo) {
        PaperDownloadView v = getMvpView();
        // All twelve filter values are read from the view once, while the request is being built,
        // so filter changes made after this call do not affect it. The arguments are positional
        // Strings and must stay in the order of the paperList parameters.
        addSubscription(getAppStores().paperList(v.getProvinceName(), v.getCityName(), v.getYear(), v.getHalfYear(),
                v.getPaperTypeName(), v.getSubjectName(), v.getSortOrder(), v.getDefaultValue(), v.getFilterTag(),
                v.getSearchKeyword(), v.getPaperSource(), v.getSearchHint(), pageNo, PAGE_SIZE),
                new BaseObserver<BaseModel<BasePage<ExamPaperModel>>>(v) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onLoadError(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<BasePage<ExamPaperModel>> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    // A null or empty page is reported through onLoadError with the DATA_EMPTY
                    // marker string, so a request that returns no papers reaches the error
                    // callback rather than onPaperListLoaded.
                    if (data.getData() == null || data.getData().getList() == null || data.getData().getList().isEmpty())
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    else
                        getMvpView().onPaperListLoaded(data);
                } else {
                    showError(data == null ? "" : data.getMessage());
                }
            }
        });
    }
}
