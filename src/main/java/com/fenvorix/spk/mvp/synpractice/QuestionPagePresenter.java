/*
 * getQuestionPage and getParentQuestionList differ only in which store call they build, both with
 * the uid from the view. Both hand that call to loadQuestions, which shows the list or a tip.
 * saveMemberAnswer reports nothing on success; a rejected save surfaces through showMessage rather
 * than showTip.
 */
package com.fenvorix.spk.mvp.synpractice;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.QuestionInfo;

import io.reactivex.Observable;

import java.util.List;

import app.ui.grid.QuestionListView;

/**
 * Question page: a chapter practice's questions, a finished record's questions with the answers
 * given, and saving one answer.
 */
public class QuestionPagePresenter extends BasePresenter<QuestionListView, QuestionPageStores> {

    public QuestionPagePresenter(QuestionListView mvpView) {
        attachView(mvpView);
    }

    public void getQuestionPage(String examId) {
        loadQuestions(getAppStores().questionPage(getMvpView().getUid(), examId));
    }

    public void getParentQuestionList(String recordId) {
        loadQuestions(getAppStores().parentQuestionList(getMvpView().getUid(), recordId));
    }

    /**
     * Shared handler for both question lists. A reply with isSuccess() and status 1 goes to
     * showQuestions with its data unchecked, so a null or empty list reaches the view as is.
     * Otherwise the server message goes to showTip.
     */
    private void loadQuestions(Observable<BaseModel<List<QuestionInfo>>> request) {
        addSubscription(request, new BaseObserver<BaseModel<List<QuestionInfo>>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<List<QuestionInfo>> model) {
                if (getMvpView() == null) return;
                if (model.isSuccess() && model.getStatusCode() == 1) {
                    getMvpView().showQuestions(model.getData());
                } else {
                    showError(model.getMessage());
                }
            }

            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().showTip(msg);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * isCorrect is sent as an int form field exactly as given; the presenter does not derive it
     * from answer.
     */
    public void saveMemberAnswer(String examId, String questionId, String answer, int isCorrect) {
        addSubscription(getAppStores().saveMemberAnswer(getMvpView().getUid(), examId, questionId, answer, isCorrect), new BaseObserver<BaseModel<Object>>(getMvpView()) {
            @Override
            public void onSuccess(BaseModel<Object> model) {
                if (getMvpView() == null) return;
                // A successful save is silent; only a reply failing either check becomes a
                // message.
                if (!model.isSuccess() || model.getStatusCode() != 1) {
                    showError(model.getMessage());
                }
            }

            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().showMessage(msg);
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
