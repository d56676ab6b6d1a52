/*
 * Loads the user's favourites in pages of 20. getCourseList fetches courses through listCollection
 * with the fixed arguments "2", "" and "2"; getGkbookList fetches textbooks through gkbookList.
 * Each observer turns a failed envelope or an empty page into a call to its own showError. That
 * sends the message to showRemoveResult for courses and to showFavoriteError for books. A
 * non-empty page goes to showKnowledgeBases or showFavoriteBooks as the whole envelope.
 */
package com.fenvorix.spk.mvp.collection;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.GkFavoriteBookModel;
import com.fenvorix.spk.model.KbInfo;

import app.ui.book.FavoriteBookView;

/**
 * Favourites: courses (tag 2, type 2) and textbooks, 20 a page.
 */
public class CollectionBookPresenter extends BasePresenter<FavoriteBookView, CollectionStores> {

    public CollectionBookPresenter(FavoriteBookView view) {
        attachView(view);
    }

    public void getCourseList(int page) {
        // The uid is read from the view before subscribing. page is passed through as given, so
        // the caller decides which number the first page has.
        addSubscription(getAppStores().listCollection(getMvpView().getUid(), "2", "", "2", page, 20),
                new BaseObserver<BaseModel<BasePage<KbInfo>>>(getMvpView()) {
                    @Override
                    public void showError(String msg) {
                        // The course tab shows a failed or empty page through showRemoveResult.
                        if (getMvpView() != null) {
                            getMvpView().showRemoveResult(msg);
                        }
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onSuccess(BaseModel<BasePage<KbInfo>> result) {
                        // A failed envelope is routed through showError, so it reaches the view by
                        // the same path as a network error.
                        if (!(result.isSuccess() && result.getStatusCode() == 1)) {
                            showError(result.getMessage());
                        } else if (result.getData() == null || result.getData().getList() == null
                                || result.getData().getList().isEmpty()) {
                            // An empty page ends in showRemoveResult with the DATA_EMPTY key. With
                            // 40 favourites and pages of 20, page 3 is empty, and this is the path
                            // that reports it.
                            showError("com.fenvorix.spk.DATA_EMPTY");
                        } else {
                            getMvpView().showKnowledgeBases(result);
                        }
                    }
                });
    }

    public void getGkbookList(int page) {
        // Works the same way as getCourseList, but uses the textbook endpoint and sends errors to
        // showFavoriteError.
        addSubscription(getAppStores().gkbookList(getMvpView().getUid(), page, 20),
                new BaseObserver<BaseModel<BasePage<GkFavoriteBookModel>>>(getMvpView()) {
                    @Override
                    public void showError(String msg) {
                        if (getMvpView() != null) {
                            getMvpView().showFavoriteError(msg);
                        }
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onSuccess(BaseModel<BasePage<GkFavoriteBookModel>> result) {
                        // Routing through the inner showError keeps the view-null check for
                        // failures in one place.
                        if (!(result.isSuccess() && result.getStatusCode() == 1)) {
                            showError(result.getMessage());
                        } else if (result.getData() == null || result.getData().getList() == null
                                || result.getData().getList().isEmpty()) {
                            showError("com.fenvorix.spk.DATA_EMPTY");
                        } else {
                            getMvpView().showFavoriteBooks(result);
                        }
                    }
                });
    }
}
