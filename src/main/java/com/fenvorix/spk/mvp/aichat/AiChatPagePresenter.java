/*
 * Loads one page of the user's AI chat list for a given chat type and hands it to AiChatPageView.
 * getChatPage asks AiChatStores.chatPage for pages of 10, using the view's uid. A network error
 * goes to showError. A failed envelope goes to showMessage. An empty page goes to showError with
 * the DATA_EMPTY key. onFinished hides the progress.
 */
package com.fenvorix.spk.mvp.aichat;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.doubao.bean.AiRecordInfo;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;

import aichat.AiChatPageView;

public class AiChatPagePresenter extends BasePresenter<AiChatPageView, AiChatStores> {

    public AiChatPagePresenter(AiChatPageView mvpView) {
        attachView(mvpView);
    }

    /**
     * 某种模式的对话列表，按页加载
     */
    public void getChatPage(String chatType, int pageNo) {
        // getMvpView() is read before subscribing, so the view must be attached when this is
        // called. The callbacks check it again because it can be null by the time the answer
        // arrives.
        addSubscription(getAppStores().chatPage(getMvpView().getUid(), chatType, pageNo, 10), new BaseObserver<BaseModel<BasePage<AiRecordInfo>>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().showError(msg);
            }

            @Override
            public void onFinished() {
                if (getMvpView() == null) return;
                getMvpView().hideProgress();
            }

            @Override
            public void onSuccess(BaseModel<BasePage<AiRecordInfo>> data) {
                if (getMvpView() == null) return;
                // Success needs both isSuccess() and statusCode 1. A null or empty list is
                // reported as an error rather than shown as an empty page.
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    if (data.getData() == null || data.getData().getList() == null || data.getData().getList().isEmpty())
                        getMvpView().showError("com.fenvorix.spk.DATA_EMPTY");
                    else
                        getMvpView().showRecords(data.getData());
                } else {
                    // A null envelope is reported with an empty message.
                    getMvpView().showMessage(data == null ? "" : data.getMessage());
                }
            }
        });
    }
}
