/*
 * Drives the chat record screen through AiChatStores. It loads the records of one conversation,
 * saves the user's question (plain or with images), saves the AI reply, and fetches the remaining
 * question count. Every failure, including a non-success envelope, goes to
 * AiChatRecordView.onLoadError. The three save calls share ChatInfoObserver. Its withImages flag
 * decides whether the saved record goes to onChatInfoWithImages or to onChatInfo. No callback here
 * touches progress, since the onFinished bodies are empty.
 */
package com.fenvorix.spk.mvp.aichat;

import com.fenvorix.spk.base.BaseObserver;
import com.fenvorix.spk.base.BasePresenter;
import com.fenvorix.spk.doubao.bean.AiRecordInfo;
import com.fenvorix.spk.doubao.bean.QuestionStateInfo;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;

import java.util.List;

import chatrecord.AiChatRecordView;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class AiChatRecordPresenter extends BasePresenter<AiChatRecordView, AiChatStores> {

    public AiChatRecordPresenter(AiChatRecordView mvpView) {
        attachView(mvpView);
    }

    /**
     * 加载一次对话的全部记录
     */
    public void getChatRecordPage(String chatId) {
        // This asks for page 1 with size 100, so a conversation with 130 records only loads its
        // first 100.
        addSubscription(getAppStores().chatRecordPage(getMvpView().getUid(), chatId, 1, 100), new BaseObserver<BaseModel<BasePage<AiRecordInfo>>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onLoadError(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<BasePage<AiRecordInfo>> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    // A missing or empty list reaches onLoadError with the DATA_EMPTY key rather
                    // than being passed on as an empty list.
                    if (data.getData() == null || data.getData().getList() == null || data.getData().getList().isEmpty())
                        getMvpView().onLoadError("com.fenvorix.spk.DATA_EMPTY");
                    else
                        getMvpView().onChatRecordPage(data.getData().getList());
                } else {
                    getMvpView().onLoadError(data == null ? "" : data.getMessage());
                }
            }
        });
    }

    public void saveUserMessage(String uid, String chatType, String userContent, String chatId, String chatTitle, String chatSubTitle) {
        // Sends the fields form-encoded. The saved AiRecordInfo comes back through onChatInfo.
        addSubscription(getAppStores().saveUserMessage(uid, chatType, userContent, chatId, chatTitle, chatSubTitle), new ChatInfoObserver(false));
    }

    /**
     * 带图片的提问：文字字段与图片（"files"）一起以 multipart 上传
     */
    public void saveUserMessageWithImages(String uid, String chatType, String userContent, String chatId, String chatTitle, String chatSubTitle, List<MultipartBody.Part> files) {
        // A multipart request cannot use @Field values, so text() wraps each text value as a
        // text/plain part. The image parts in files are passed on unchanged.
        addSubscription(getAppStores().saveUserMessageWithImages(text(uid), text(chatType), text(userContent), text(chatId),
                text(chatTitle), text(chatSubTitle), files), new ChatInfoObserver(true));
    }

    public void saveAiMessage(String uid, String chatType, String aiReply, String lastResponseId, String chatId, String chatTitle, String chatSubTitle) {
        // Saves the AI reply with lastResponseId and the same chat id, title and subtitle that the
        // user message carries. The result goes to onChatInfo.
        addSubscription(getAppStores().saveAiMessage(uid, chatType, aiReply, lastResponseId, chatId, chatTitle, chatSubTitle), new ChatInfoObserver(false));
    }

    public void getQuestionState() {
        // Posts the view's uid. On success the data is passed to onQuestionState even when it is
        // null, since only the envelope is checked.
        addSubscription(getAppStores().questionState(getMvpView().getUid()), new BaseObserver<BaseModel<QuestionStateInfo>>(getMvpView()) {
            @Override
            public void showError(String msg) {
                if (getMvpView() == null) return;
                getMvpView().onLoadError(msg);
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(BaseModel<QuestionStateInfo> data) {
                if (getMvpView() == null) return;
                if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                    getMvpView().onQuestionState(data.getData());
                } else {
                    getMvpView().onLoadError(data == null ? "" : data.getMessage());
                }
            }
        });
    }

    private static RequestBody text(String value) {
        // A null value is sent as an empty string, so text(null) and text("") produce the same
        // part and no field is left out.
        return RequestBody.create(MediaType.parse("text/plain"), value == null ? "" : value);
    }

    /**
     * Shared by the three save calls so that failures are reported one way. Only the success
     * target differs.
     */
    private class ChatInfoObserver extends BaseObserver<BaseModel<AiRecordInfo>> {
        private final boolean withImages;

        ChatInfoObserver(boolean withImages) {
            super(getMvpView());
            this.withImages = withImages;
        }

        @Override
        public void showError(String msg) {
            if (getMvpView() == null) return;
            getMvpView().onLoadError(msg);
        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onSuccess(BaseModel<AiRecordInfo> data) {
            if (getMvpView() == null) return;
            if (data != null && data.isSuccess() && data.getStatusCode() == 1) {
                // The flag is fixed at construction and is true only when the observer is created
                // in saveUserMessageWithImages.
                if (withImages)
                    getMvpView().onChatInfoWithImages(data.getData());
                else
                    getMvpView().onChatInfo(data.getData());
            } else {
                getMvpView().onLoadError(data == null ? "" : data.getMessage());
            }
        }
    }
}
