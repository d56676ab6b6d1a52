/*
 * Loads the list of poetry types for the current user and hands it to TypePoetryView, routing any
 * failure to onTypeListError. A reply must be non-null, successful and carry status code 1. A null
 * or empty list is reported as an error with the DATA_EMPTY marker rather than passed on.
 */
package com.fenvorix.spk.mvp.poetry;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.PoetryTypeBean;

import java.util.List;

import poetry.TypePoetryView;

public class TypePoetryPresenter extends BasePresenter<TypePoetryView, PoetryStores> {

    public TypePoetryPresenter(TypePoetryView mvpView) {
        attachView(mvpView);
    }

    /**
     * 诗词类型
     */
    public void getPoetryTypeList() {
        // The uid is read from the attached view at call time, so a view must be attached before
        // calling.
        addSubscription(getAppStores().typeList(getMvpView().getUid()), new BaseObserver<BaseModel<List<PoetryTypeBean>>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onTypeListError(msg);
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
                        getMvpView().onTypeListLoaded(data);
                } else {
                    showError(data == null ? "" : data.getMessage());
                }
            }
        });
    }
}
