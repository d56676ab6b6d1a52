/*
 * Loads the practice type tabs for the user and, for a chosen tab id, the grade to subject to
 * knowledge point tree, which it reports together with a count of its knowledge points. Server
 * refusals go to showToast4. Observer errors and an empty tab list go to showError5, so the two
 * kinds of failure surface differently in the view.
 */
package com.fenvorix.spk.mvp.practice;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.ChildBeanX;
import com.fenvorix.spk.model.PracticeTabModel;

import java.util.List;

import app.practice.PracticeTabView;

/**
 * High-school practice: the practice type tabs and, per tab, its knowledge tree with the number of
 * knowledge points in it.
 */
public class PracticePresenter extends BasePresenter<PracticeTabView, PracticeStores> {

    public PracticePresenter(PracticeTabView mvpView) {
        attachView(mvpView);
    }

    public void loadExTypeTree() {
        addSubscription(getAppStores().exTypeTree(getMvpView().getUid()), new BaseObserver<BaseModel<List<PracticeTabModel>>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<List<PracticeTabModel>> model) {
                if (getMvpView() == null) return;
                if (model.isSuccess() && model.getStatusCode() == 1) {
                    if (model.getData() != null && !model.getData().isEmpty()) {
                        getMvpView().showTabs(model.getData());
                    } else {
                        // Only the tab list is checked for emptiness; an empty one becomes the
                        // DATA_EMPTY marker on showError5.
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    }
                } else {
                    getMvpView().showToast4(model.getMessage());
                }
            }

            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().showError5(msg);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public void loadExKnowTree(String id) {
        addSubscription(getAppStores().exKnowTree(id), new BaseObserver<BaseModel<List<PracticeTabModel>>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<List<PracticeTabModel>> model) {
                if (getMvpView() == null) return;
                if (model.isSuccess() && model.getStatusCode() == 1) {
                    // The count sums the third level of the tree: for each grade and each of its
                    // subjects, it adds the size of the subject's child list, skipping null lists.
                    // Example: one grade whose subjects hold 3 and 2 points, plus a grade with no
                    // children, gives a total of 5.
                    int total = 0;
                    if (model.getData() != null) {
                        for (PracticeTabModel grade : model.getData()) {
                            if (grade.getChild() == null) continue;
                            for (ChildBeanX subject : grade.getChild()) {
                                total += subject.getChild() == null ? 0 : subject.getChild().size();
                            }
                        }
                    }
                    // Unlike the tab list, a null or empty tree is not an error here; it is passed
                    // on with a total of 0.
                    getMvpView().showTabsWithSelection(model.getData(), total);
                } else {
                    getMvpView().showToast4(model.getMessage());
                }
            }

            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().showError5(msg);
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
