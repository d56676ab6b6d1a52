package chatrecord;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.doubao.bean.AiRecordInfo;
import com.fenvorix.spk.doubao.bean.QuestionStateInfo;

import java.util.List;

/**
 * AI chat: the turns of a past chat, the saved turn (chat id and title, uploaded image addresses) and the quota.
 */
public interface AiChatRecordView extends BaseView {

    void onLoadError(String msg);

    void onChatRecordPage(List<AiRecordInfo> list);

    void onChatInfo(AiRecordInfo data);

    void onChatInfoWithImages(AiRecordInfo data);

    void onQuestionState(QuestionStateInfo state);
}
