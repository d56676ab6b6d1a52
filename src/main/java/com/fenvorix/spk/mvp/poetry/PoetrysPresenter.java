/*
 * Fetches pages of poems and reports each page to the attached PoetWorksView: either the user's
 * collected poems, or poems filtered by title keyword, author, dynasty, type and form. Both
 * methods use the same response rule. A reply counts only when it is non-null, isSuccess() is true
 * and its status code is 1. A page with a null or empty list becomes an error carrying the
 * DATA_EMPTY marker string. Every outcome ends in either onPoemsLoaded or onLoadError.
 */
package com.fenvorix.spk.mvp.poetry;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.PoetryBean;

import poetry.PoetWorksView;

public class PoetrysPresenter extends BasePresenter<PoetWorksView, PoetryStores> {

    public PoetrysPresenter(PoetWorksView mvpView) {
        attachView(mvpView);
    }

    /**
     * 我收藏的诗词
     */
    public void getCollectList(int pageNo) {
        // The uid is read from the view when the call is made, so this must run while a view is
        // attached; pageNo goes to the server unchanged.
        addSubscription(getAppStores().collectList(getMvpView().getUid(), pageNo), new BaseObserver<BaseModel<BasePage<PoetryBean>>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                // Returning early when getMvpView() yields null means a reply that arrives with no
                // view attached is dropped.
                if (getMvpView() == null) return;
                getMvpView().onLoadError(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<BasePage<PoetryBean>> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    // Example: a successful reply whose page list has size 0 is routed to
                    // showError with the marker, so the view gets onLoadError instead of an empty
                    // onPoemsLoaded.
                    if (data.getData() == null || data.getData().getList() == null || data.getData().getList().isEmpty())
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    else
                        getMvpView().onPoemsLoaded(data);
                } else {
                    // A null reply has no message, so an empty string is reported instead.
                    showError(data == null ? "" : data.getMessage());
                }
            }
        });
    }

    /**
     * 诗词：按标题关键字、作者、朝代、类型、形式，分页
     */
    public void getContentList(String title, String authorId, String chaodaiId, String typeId, String xingshiId, int pageNo) {
        // All five filters and pageNo are passed through as given.
        addSubscription(getAppStores().contentList(title, authorId, chaodaiId, typeId, xingshiId, pageNo), new BaseObserver<BaseModel<BasePage<PoetryBean>>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onLoadError(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<BasePage<PoetryBean>> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    if (data.getData() == null || data.getData().getList() == null || data.getData().getList().isEmpty())
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    else
                        getMvpView().onPoemsLoaded(data);
                } else {
                    showError(data == null ? "" : data.getMessage());
                }
            }
        });
    }
}
