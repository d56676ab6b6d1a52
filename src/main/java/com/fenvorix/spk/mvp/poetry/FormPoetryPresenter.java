/*
 * Fetches the list of poem forms for the view's uid. It passes the list to
 * FormPoetryView.showForms only when the view is present, the response succeeds with status code 1
 * and the list is non-empty. Every other outcome, including an empty list reported with the
 * DATA_EMPTY marker string, reaches the view's own showError.
 */
package com.fenvorix.spk.mvp.poetry;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.FormBean;

import java.util.List;

import poetry.FormPoetryView;

public class FormPoetryPresenter extends BasePresenter<FormPoetryView, PoetryStores> {

    public FormPoetryPresenter(FormPoetryView mvpView) {
        attachView(mvpView);
    }

    /**
     * 诗词形式
     */
    public void getXingshiList() {
        addSubscription(getAppStores().xingshiList(getMvpView().getUid()), new BaseObserver<BaseModel<List<FormBean>>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                // The observer's showError forwards to the view method of the same name; it is not
                // a recursive call.
                getMvpView().showError(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<List<FormBean>> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    if (data.getData() == null || data.getData().isEmpty())
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    else
                        getMvpView().showForms(data);
                } else {
                    showError(data == null ? "" : data.getMessage());
                }
            }
        });
    }
}
