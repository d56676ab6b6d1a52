/*
 * Drives three levels of exam preparation content, each reported to PreparationView: subjects for
 * a stage id, preparation packs for a stage and subject, and video groups for a pack id. Each
 * level has its own pair of callbacks, so a failure at one level reaches only that level's error
 * method. All three methods apply the same acceptance rule: a success flag, status code 1 and a
 * non-empty list. An empty list is reported as the DATA_EMPTY marker.
 */
package com.fenvorix.spk.mvp.preparation;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.xkw.XkwPreparationInfo;
import com.fenvorix.spk.model.xkw.XkwPreparationVideoInfo;
import com.fenvorix.spk.model.xkw.XkwXkInfo;

import java.util.List;

import preparation.PreparationView;

/**
 * Exam preparation: subjects of a stage, the packs of a subject and the video groups of a pack.
 */
public class XkwPreparationPresenter extends BasePresenter<PreparationView, XkwPreparationStores> {
    public XkwPreparationPresenter(PreparationView mvpView) {
        this.attachView(mvpView);
    }

    public void getKcLists(String stageId) {
        // Only the stage id is sent; no uid is involved.
        addSubscription(getAppStores().getXkwKmList(stageId), new BaseObserver<BaseModel<List<XkwXkInfo>>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<List<XkwXkInfo>> model) {
                if (getMvpView() == null) return;
                // The success flag and status code 1 must both hold; a success flag with any other
                // code still counts as a failure.
                if (model.isSuccess() && model.getStatusCode() == 1) {
                    if (model.getData() != null && !model.getData().isEmpty()) {
                        getMvpView().onSubjectListLoaded(model);
                    } else {
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    }
                } else {
                    // On a server refusal, the server's own message is passed to
                    // onSubjectListError.
                    showError(model.getMessage());
                }
            }

            @Override
            public void showError(String errorMessage) {
                // The null view check drops replies that arrive after the view is detached.
                if (getMvpView() == null) return;
                getMvpView().onSubjectListError(errorMessage);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public void getSpecialsList(String stageId, String subjectId) {
        // Both ids are sent as form fields; failures at this level go to onPreparationError, not
        // onSubjectListError.
        addSubscription(getAppStores().getSpecialsList(stageId, subjectId), new BaseObserver<BaseModel<List<XkwPreparationInfo>>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<List<XkwPreparationInfo>> model) {
                if (getMvpView() == null) return;
                if (model.isSuccess() && model.getStatusCode() == 1) {
                    if (model.getData() != null && !model.getData().isEmpty()) {
                        getMvpView().onPreparationListLoaded(model);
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
                getMvpView().onPreparationError(errorMessage);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public void getSpecialNodeVideos(String specialId) {
        // Takes a pack id alone; an empty video list reaches onVideoListError with the DATA_EMPTY
        // marker.
        addSubscription(getAppStores().getSpecialNodeVideos(specialId), new BaseObserver<BaseModel<List<XkwPreparationVideoInfo>>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<List<XkwPreparationVideoInfo>> model) {
                if (getMvpView() == null) return;
                if (model.isSuccess() && model.getStatusCode() == 1) {
                    if (model.getData() != null && !model.getData().isEmpty()) {
                        getMvpView().onVideoListLoaded(model);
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
                getMvpView().onVideoListError(errorMessage);
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
