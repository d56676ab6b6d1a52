/*
 * Loads the questions of either a past paper or a knowledge-point practice into TopicView. The two
 * public methods differ only in which request they build. Both hand it to load, which applies one
 * acceptance rule and one error path.
 */
package com.fenvorix.spk.mvp.question;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.QuestionModel;

import io.reactivex.Observable;

/**
 * Loads the questions of a past paper (QuestionActivity) or of a knowledge-point practice
 * (StartPracticeActivity).
 */
public class TopicPresenter extends BasePresenter<TopicView, TopicStores> {

    public TopicPresenter(TopicView mvpView) {
        attachView(mvpView);
    }

    public void getPaperTopics(String id) {
        load(getAppStores().paperTopicList(id));
    }

    public void getPracticeTopics(String id) {
        load(getAppStores().exTopicList(id));
    }

    /**
     * A reply is shown only when it succeeds with status code 1 and its topic list is non-null and
     * non-empty. Anything else ends in onLoadFailed, including an empty list, which is marked with
     * DATA_EMPTY.
     */
    private void load(Observable<BaseModel<QuestionModel>> request) {
        addSubscription(request, new BaseObserver<BaseModel<QuestionModel>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<QuestionModel> model) {
                if (getMvpView() == null) return;
                if (model.isSuccess() && model.getStatusCode() == 1) {
                    if (model.getData() != null && model.getData().getTopicList() != null && !model.getData().getTopicList().isEmpty()) {
                        getMvpView().showTopics(model.getData());
                    } else {
                        showError("com.fenvorix.spk.DATA_EMPTY");
                    }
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
}
