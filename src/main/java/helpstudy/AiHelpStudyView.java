package helpstudy;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.doubao.bean.QuestionStateInfo;

/**
 * AI helper tab: the question quota.
 */
public interface AiHelpStudyView extends BaseView {

    void showQuestionState(QuestionStateInfo stateInfo);
}
