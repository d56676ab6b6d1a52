/*
 * Drives the exam composition screens through CompositionView. It loads the list of years, one
 * page of compositions for a year, a single composition's analysis, and the model essays tied to a
 * composition. Each request goes through addSubscription with its own observer. Each observer
 * drops the answer if the view is detached, requires isSuccess() and status code 1, and turns a
 * missing or empty payload into showError with the DATA_EMPTY key. Errors land on onYearsError,
 * onCompositionError or onError depending on the request, and the list and detail calls share
 * onCompositionError.
 */
package com.fenvorix.spk.mvp.composition;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.CompositionBean;
import com.fenvorix.spk.model.ModelTextBean;

import java.util.List;

import contract.CompositionView;

public class CompositionPresenter extends BasePresenter<CompositionView, CompositionStores> {

    /**
     * Sent as pageSize by every getCompositionList call. It is public, so other classes can read
     * the same value.
     */
    public static final int PAGE_SIZE = 10;

    public CompositionPresenter(CompositionView mvpView) {
        attachView(mvpView);
    }

    /**
     * 年份列表
     */
    public void getYearsList() {
        // yearsList takes no arguments, so nothing is read from the view for this request.
        addSubscription(getAppStores().yearsList(), new BaseObserver<BaseModel<List<String>>>(getMvpView()) {
            @Override
            public void showError(String errorMsg) {
                if (getMvpView() == null) return;
                getMvpView().onYearsError(errorMsg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<List<String>> data) {
                if (getMvpView() == null) return;
                if (data.isSuccess() && data.getStatusCode() == 1) {
                    // A success with a null or empty list is still reported as an error. The view
                    // then gets onYearsError rather than an empty year list.
                    if (data.getData() == null || data.getData().isEmpty())
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    else
                        getMvpView().onYearsLoaded(data);
                } else {
                    showError(data.getMessage());
                }
            }
        });
    }

    /**
     * 某年的作文，第 pageNo 页
     */
    public void getCompositionList(String years, int pageNo) {
        // years and pageNo go to the server unchanged, together with PAGE_SIZE.
        addSubscription(getAppStores().compositionList(years, pageNo, PAGE_SIZE), new BaseObserver<BaseModel<BasePage<CompositionBean>>>(getMvpView()) {
            @Override
            public void showError(String errorMsg) {
                if (getMvpView() == null) return;
                getMvpView().onCompositionError(errorMsg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<BasePage<CompositionBean>> data) {
                if (getMvpView() == null) return;
                if (data.isSuccess() && data.getStatusCode() == 1) {
                    // A null page, a null list and zero items all count as empty. A request for a
                    // page past the end therefore ends in onCompositionError with the DATA_EMPTY
                    // key, which the view has to tell apart from a server failure.
                    if (data.getData() == null || data.getData().getList() == null || data.getData().getList().isEmpty())
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    else
                        getMvpView().onCompositionsLoaded(data);
                } else {
                    showError(data.getMessage());
                }
            }
        });
    }

    /**
     * 作文解析
     */
    public void getInfoDetails(String id) {
        // The answer is a single CompositionBean. Its errors share onCompositionError with
        // getCompositionList, so the callback alone does not say which request failed.
        addSubscription(getAppStores().compositionInfo(id), new BaseObserver<BaseModel<CompositionBean>>(getMvpView()) {
            @Override
            public void showError(String errorMsg) {
                if (getMvpView() == null) return;
                getMvpView().onCompositionError(errorMsg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<CompositionBean> data) {
                if (getMvpView() == null) return;
                if (data.isSuccess() && data.getStatusCode() == 1) {
                    // Only a null body counts as empty here, as there is no list to check.
                    if (data.getData() == null)
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    else
                        getMvpView().onCompositionLoaded(data);
                } else {
                    showError(data.getMessage());
                }
            }
        });
    }

    /**
     * 作文的范文列表
     */
    public void getModelTextBeanList(String id) {
        // The id argument is sent as the essayId form field.
        addSubscription(getAppStores().modelTextList(id), new BaseObserver<BaseModel<List<ModelTextBean>>>(getMvpView()) {
            @Override
            public void showError(String errorMsg) {
                if (getMvpView() == null) return;
                // Unlike the other three requests, failures here go to the general onError.
                getMvpView().onError(errorMsg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<List<ModelTextBean>> data) {
                if (getMvpView() == null) return;
                if (data.isSuccess() && data.getStatusCode() == 1) {
                    // An empty list of model essays is treated as an error. onRelatedLoaded
                    // therefore only receives a non-null list with at least one item.
                    if (data.getData() == null || data.getData().isEmpty())
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    else
                        getMvpView().onRelatedLoaded(data);
                } else {
                    showError(data.getMessage());
                }
            }
        });
    }
}
