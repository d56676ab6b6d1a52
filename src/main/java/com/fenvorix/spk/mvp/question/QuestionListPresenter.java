/*
 * Loads the past-paper filter menu, and one page of papers matching the filters the view currently
 * holds. The filter values area, year, paper type, course id and keyword are read from the view
 * each time a page is requested. Changing them in the view and requesting again therefore gives a
 * new result set.
 */
package com.fenvorix.spk.mvp.question;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.PaperListModel;
import com.fenvorix.spk.model.PaperMenuListModel;

import question.QuestionListView;

/**
 * Past papers: the filter menu and one page of papers under the filters the view holds.
 */
public class QuestionListPresenter extends BasePresenter<QuestionListView, QuestionListStores> {

    public QuestionListPresenter(QuestionListView mvpView) {
        attachView(mvpView);
    }

    public void getPaperMenuList() {
        addSubscription(getAppStores().paperMenuList(getMvpView().getUid()), new BaseObserver<BaseModel<PaperMenuListModel>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<PaperMenuListModel> model) {
                if (getMvpView() == null) return;
                // The menu is accepted when the reply succeeds with status code 1 and carries any
                // non-null data; there is no emptiness check.
                if (model.isSuccess() && model.getStatusCode() == 1 && model.getData() != null) {
                    getMvpView().onPaperMenuLoaded(model);
                } else {
                    showError(model.getMessage());
                }
            }

            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                // Menu errors are reported through the view's onTextLoaded, not through the paper
                // list error callback.
                getMvpView().onTextLoaded(msg);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public void getMenuList(int pageNo) {
        // The view is read once into a local, so the uid and all filters come from the same view
        // reference; the page size is fixed at 20.
        QuestionListView view = getMvpView();
        addSubscription(getAppStores().paperList(view.getUid(), view.getArea(), view.getYear(), view.getPaperType(),
                view.getCourseId(), view.getKeyword(), pageNo, 20), new BaseObserver<BaseModel<BasePage<PaperListModel>>>(view) {
            @Override
            public void onSuccess(BaseModel<BasePage<PaperListModel>> model) {
                if (getMvpView() == null) return;
                if (model.isSuccess() && model.getStatusCode() == 1) {
                    if (model.getData() != null && model.getData().getList() != null && !model.getData().getList().isEmpty()) {
                        getMvpView().onPaperListLoaded(model);
                    } else {
                        // An empty page is reported to onPaperListError as the DATA_EMPTY marker.
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    }
                } else {
                    showError(model.getMessage());
                }
            }

            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onPaperListError(msg);
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
