/*
 * Fetches how many AI questions the user has left, for the help-study screen. getQuestionState
 * posts the view's uid to AiChatStores.questionState. A success envelope hands its data to
 * showQuestionState. A network error and a failed envelope both end in showError; a null envelope
 * gives an empty message.
 */
package com.fenvorix.spk.mvp.aihelpstudy;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.doubao.bean.QuestionStateInfo;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.mvp.aichat.AiChatStores;

import helpstudy.AiHelpStudyView;

public class AiHelpStudyPresenter extends BasePresenter<AiHelpStudyView, AiChatStores> {

    public AiHelpStudyPresenter(AiHelpStudyView mvpView) {
        attachView(mvpView);
    }

    /**
     * 剩余提问次数
     */
    public void getQuestionState() {
        addSubscription(getAppStores().questionState(getMvpView().getUid()), new BaseObserver<BaseModel<QuestionStateInfo>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().showError(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<QuestionStateInfo> data) {
                if (getMvpView() == null) return;
                // Only the envelope is checked, so the data reaches showQuestionState even when it
                // is null.
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    getMvpView().showQuestionState(data.getData());
                } else {
                    getMvpView().showError(data == null ? "" : data.getMessage());
                }
            }
        });
    }
}
