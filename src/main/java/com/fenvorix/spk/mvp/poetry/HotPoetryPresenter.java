/*
 * Feeds HotPoetryView two independent lists from PoetryStores: poem types for the view's uid, and
 * the first page of poets. Each call succeeds only with a present view, isSuccess, status code 1
 * and a non-empty list, and then passes the whole model on. Otherwise it reports through its own
 * error callback, so a failure in one list does not touch the other.
 */
package com.fenvorix.spk.mvp.poetry;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.PoetBean;
import com.fenvorix.spk.model.PoetryTypeBean;

import java.util.List;

import app.ui.poetry.HotPoetryView;

public class HotPoetryPresenter extends BasePresenter<HotPoetryView, PoetryStores> {

    public HotPoetryPresenter(HotPoetryView mvpView) {
        attachView(mvpView);
    }

    /**
     * 诗词类型
     */
    public void getPoetryTypeList() {
        // The uid is read from the view while the request is being built, so the view must be
        // attached before this call.
        addSubscription(getAppStores().typeList(getMvpView().getUid()), new BaseObserver<BaseModel<List<PoetryTypeBean>>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().showPoetryTypesError(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<List<PoetryTypeBean>> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    if (data.getData() == null || data.getData().isEmpty())
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    else
                        getMvpView().showPoetryTypes(data);
                } else {
                    showError(data == null ? "" : data.getMessage());
                }
            }
        });
    }

    /**
     * 作者：第一页
     */
    public void getPoetsList() {
        // Both filters are sent as empty strings and the page is fixed at 1, so this always asks
        // for the first page with no dynasty or name given. No later pages are loaded here.
        addSubscription(getAppStores().authorList("", "", 1), new BaseObserver<BaseModel<BasePage<PoetBean>>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().showPoetsError(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<BasePage<PoetBean>> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    // An empty first page is reported as the DATA_EMPTY marker string through
                    // showPoetsError.
                    if (data.getData() == null || data.getData().getList() == null || data.getData().getList().isEmpty())
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    else
                        getMvpView().showPoets(data);
                } else {
                    showError(data == null ? "" : data.getMessage());
                }
            }
        });
    }
}
