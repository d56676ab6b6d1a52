/*
 * Drives a three-step drill-down for synced practice through OnlinePracticeStores. getSubjectList
 * loads subjects for the view's uid, getChapterList loads the book tree for a subject id, and
 * getChapterTree loads the chapters for a book id. Each step succeeds only when isSuccess holds
 * and the status code is 1, and then it hands the raw list to the view, so an empty list is shown
 * rather than reported. Failures at each level go to a different view callback (onError,
 * onLoadFailed, onRequestFailed), so the view can tell which step failed.
 */
package com.fenvorix.spk.mvp.onlinepractice;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BookTreeInfo;
import com.fenvorix.spk.model.ChapterInfo;
import com.fenvorix.spk.model.xkw.XkwXkInfo;

import java.util.List;

import contract.OnlinePracticeView;

/**
 * Synced practice: subjects, then a subject's textbooks, then a textbook's chapters.
 */
public class OnlinePracticePresenter extends BasePresenter<OnlinePracticeView, OnlinePracticeStores> {

    public OnlinePracticePresenter(OnlinePracticeView mvpView) {
        attachView(mvpView);
    }

    public void getSubjectList() {
        // getUid is read from the view while the request is being built, so the view must be
        // attached at call time. The later null checks only cover a response that arrives after
        // the view is gone.
        addSubscription(getAppStores().subjectList(getMvpView().getUid()), new BaseObserver<BaseModel<List<XkwXkInfo>>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<List<XkwXkInfo>> model) {
                if (getMvpView() == null) return;
                if (model.isSuccess() && model.getStatusCode() == 1) {
                    getMvpView().showSubjects(model.getData());
                } else {
                    showError(model.getMessage());
                }
            }

            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onError(msg);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public void getChapterList(String subjectId) {
        // Despite its name, this calls bookTree with the subject id, so it yields textbooks rather
        // than chapters; chapters come from getChapterTree.
        addSubscription(getAppStores().bookTree(subjectId), new BaseObserver<BaseModel<List<BookTreeInfo>>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<List<BookTreeInfo>> model) {
                if (getMvpView() == null) return;
                if (model.isSuccess() && model.getStatusCode() == 1) {
                    getMvpView().showBookTree(model.getData());
                } else {
                    showError(model.getMessage());
                }
            }

            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onLoadFailed(msg);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public void getChapterTree(String bookId) {
        addSubscription(getAppStores().chapterTree(bookId), new BaseObserver<BaseModel<List<ChapterInfo>>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<List<ChapterInfo>> model) {
                if (getMvpView() == null) return;
                if (model.isSuccess() && model.getStatusCode() == 1) {
                    getMvpView().showChapterTree(model.getData());
                } else {
                    showError(model.getMessage());
                }
            }

            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onRequestFailed(msg);
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
