/*
 * Callback contract for an exam paper screen: it receives either a wrapped page of exam papers or
 * an error string.
 */
package app.ui.book;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.ExamPaperModel;

public interface ExamPaperView extends BaseView {
    void showExamPapers(BaseModel<BasePage<ExamPaperModel>> data);
    void showExamError(String error);
}
