/*
 * Callback contract for a chapter screen, which receives a chapter list, a full title, a book tree
 * list or an error string.
 */
package app.ui.grid;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BookTreeInfo;
import com.fenvorix.spk.model.ChapterInfo;

import java.util.List;

public interface ChapterView extends BaseView {

    void showChapters(List<ChapterInfo> chapters);

    void showTitle(String fullName);

    void showError9(String error);

    void showBookTree(List<BookTreeInfo> data);
}
