/*
 * Loads the dynasty list and a paged poet list for PoetsView through PoetryStores. getCaodaiList
 * sends the view's uid and passes a non-empty list to onCaodaiListSuccess. getPoetsList forwards a
 * dynasty id, an author name and a page number to authorList, and passes a non-empty page to
 * onPoetsSuccess. A null or empty result is reported as the DATA_EMPTY marker string through that
 * call's error callback, showRefreshError or onPoetsError.
 */
package com.fenvorix.spk.mvp.poetry;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.CaodaiBean;
import com.fenvorix.spk.model.PoetBean;

import java.util.List;

import app.view.PoetsView;

public class ChaodaiPoetryPresenter extends BasePresenter<PoetsView, PoetryStores> {

    public ChaodaiPoetryPresenter(PoetsView mvpView) {
        attachView(mvpView);
    }

    /**
     * 朝代
     */
    public void getCaodaiList() {
        // The uid is read from the view while the request is being built, so the view must be
        // attached at call time.
        addSubscription(getAppStores().chaodaiList(getMvpView().getUid()), new BaseObserver<BaseModel<List<CaodaiBean>>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().showRefreshError(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<List<CaodaiBean>> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    if (data.getData() == null || data.getData().isEmpty())
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    else
                        getMvpView().onCaodaiListSuccess(data);
                } else {
                    showError(data == null ? "" : data.getMessage());
                }
            }
        });
    }

    /**
     * 诗人：按朝代 id 或姓名，分页
     */
    public void getPoetsList(String chaodaiId, String authorName, int pageNo) {
        addSubscription(getAppStores().authorList(chaodaiId, authorName, pageNo), new BaseObserver<BaseModel<BasePage<PoetBean>>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onPoetsError(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<BasePage<PoetBean>> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    // A page with a null or empty list goes to onPoetsError, so a caller loading
                    // further pages gets an error rather than an empty success whenever the server
                    // returns no poets.
                    if (data.getData() == null || data.getData().getList() == null || data.getData().getList().isEmpty())
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    else
                        getMvpView().onPoetsSuccess(data);
                } else {
                    // A null response becomes an empty error string.
                    showError(data == null ? "" : data.getMessage());
                }
            }
        });
    }
}
