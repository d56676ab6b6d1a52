package contract;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BookTreeInfo;
import com.fenvorix.spk.model.ChapterInfo;
import com.fenvorix.spk.model.xkw.XkwXkInfo;

import java.util.List;

/**
 * Synced practice: subjects, the textbooks of a subject and the chapters of a textbook, each with
 * its own failure callback.
 */
public interface OnlinePracticeView extends BaseView {
    void showSubjects(List<XkwXkInfo> subjects);

    void showBookTree(List<BookTreeInfo> books);

    void showChapterTree(List<ChapterInfo> chapters);

    /** The subjects failed to load. */
    void onError(String errorMsg);

    /** The textbooks of a subject failed to load. */
    void onLoadFailed(String errorMsg);

    /** The chapters of a textbook failed to load. */
    void onRequestFailed(String errorMsg);
}
