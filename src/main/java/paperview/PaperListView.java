/*
 * Declares only a success callback: the hot paper page arrives wrapped in a BaseModel.
 */
package paperview;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.ExamPaperModel;

/**
 * 热门试卷列表
 */
public interface PaperListView extends BaseView {

    void showHotList(BaseModel<BasePage<ExamPaperModel>> data);
}
