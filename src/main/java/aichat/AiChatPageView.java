package aichat;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.doubao.bean.AiRecordInfo;
import com.fenvorix.spk.model.BasePage;

/**
 * AI history: one page of the user's chats of a mode.
 */
public interface AiChatPageView extends BaseView {

    void showRecords(BasePage<AiRecordInfo> pageData);

    void showMessage(String message);

    void hideProgress();
}
