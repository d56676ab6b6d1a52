/*
 * Fetches home-page banners and one page of a course list through the HomeKbStores calls, and
 * forwards each result to the attached BannerView. Each request goes to addSubscription with an
 * observer built on the view. Its onSuccess accepts a reply only when isSuccess() is true and the
 * status code is 1, and then only if the payload is non-empty. Every other outcome goes through
 * the observer's own showError to the view's failure callback, and onFinished does nothing.
 */
package com.fenvorix.spk.mvp.home;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BannerInfo;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.KbInfo;

import java.util.List;

import app.jalvilio.match.BannerView;

public class HomeKbPresenter extends BasePresenter<BannerView, HomeKbStores> {
    /**
     * The view is attached here, before any request is made, because every observer below is built
     * from getMvpView().
     */
    public HomeKbPresenter(BannerView mvpView) {
        this.attachView(mvpView);
    } // 构造方法，传入 View，并将 View 与 Presenter 形成连接

    public void getBannerList() {
        // Only the fixed app id string is posted. A reply with isSuccess() true but status code 0
        // still fails and delivers model.getMessage() to getBannerListFailure.
        addSubscription(getAppStores().getBannerList("YOUR_APPEXP_ID"), new BaseObserver<BaseModel<List<BannerInfo>>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<List<BannerInfo>> model) {
                // Returns early when no view is attached, so neither the success nor the failure
                // callback runs for this reply.
                if (getMvpView() == null) return;
                if (model.isSuccess() && model.getStatusCode() == 1) {
                    if (model.getData() != null && !model.getData().isEmpty()) {
                        getMvpView().getBannerListSuccess(model);
                    } else {
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    }
                } else {
                    showError(model.getMessage());
                }
            }

            @Override
            public void showError(String errorMessage) {
                if (getMvpView() == null) return;
                getMvpView().getBannerListFailure(errorMessage);
            }

            @Override
            public void onFinished() {

            }
        });
    }
    public void getKbList(String subjectId, String editionId, int pageIndex) {
        // pageIndex is posted unchanged as pageNo, and the page size is fixed at 20. subjectId and
        // editionId are sent in the pid and name fields.
        addSubscription(getAppStores().getKbList("YOUR_APPEXP_ID",subjectId,editionId, pageIndex, 20), new BaseObserver<BaseModel<BasePage<KbInfo>>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<BasePage<KbInfo>> model) {
                if (getMvpView() == null) return;
                if (model.isSuccess() && model.getStatusCode() == 1) {
                    // Null data, a null list and an empty list all count as empty, so a page past
                    // the last arrives as DATA_EMPTY through showKbError.
                    if (model.getData() != null&&model.getData().getList()!=null&&!model.getData().getList().isEmpty()) {
                        getMvpView().showKbPage(model);
                    } else {
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    }
                } else {
                    showError(model.getMessage());
                }
            }

            @Override
            public void showError(String errorMessage) {
                if (getMvpView() == null) return;
                // Empty pages and server failures both end here, so showKbError receives either
                // the DATA_EMPTY key or the server's message.
                getMvpView().showKbError(errorMessage);
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
