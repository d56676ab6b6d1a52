package app.ui.grid;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.QuestionInfo;

import java.util.List;

/**
 * 批量做题视图接口
 */
public interface QuestionListView extends BaseView {
    /**
     * 显示题目
     * @param question 题目信息
     */
    void showQuestion(QuestionInfo question);
    
    /**
     * 显示题目列表
     * @param questions 题目列表
     */
    void showQuestions(List<QuestionInfo> questions);
    
    /**
     * 显示消息提示
     * @param message 消息内容
     */
    void showMessage(String message);

    /**
     * 展示提示文案
     */
    void showTip(String message);
}
