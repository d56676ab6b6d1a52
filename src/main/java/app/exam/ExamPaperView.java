/*
 * Declares the callbacks a screen showing an exam paper must implement: short messages, the title,
 * paper content, image lists, refresh and submit states, errors, and a readable and writable
 * subject string.
 */
package app.exam;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.ExamPaperModel;

import java.util.List;

public interface ExamPaperView extends BaseView {

    void showToast(String content);

    void showTitle(String title);

    void showExamPaper(ExamPaperModel examPaperModel);

    void showImages(List<String> paths, int rightCount);

    void setRefreshing(Boolean isReset);

    void setSubmitEnabled(Boolean isEnable);

    void showError(String errorCode);

    String getSubject();

    void setSubject(String subject);

    void showPaperMessage(String msg);

    void onPaperError(String msg);
}
