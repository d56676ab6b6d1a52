/*
 * A search yields one page of exam papers wrapped in a BaseModel, or a message through
 * onSearchError.
 */
package searchpaper;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.ExamPaperModel;

/**
 * 搜索试卷
 */
public interface SearchPaperView extends BaseView {

    void onPaperListLoaded(BaseModel<BasePage<ExamPaperModel>> model);

    void onSearchError(String message);
}
