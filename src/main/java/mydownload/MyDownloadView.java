/*
 * Callbacks for the downloaded-papers list: one page of exam papers inside a BaseModel, or an
 * error string.
 */
package mydownload;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.ExamPaperModel;

/**
 * 我的下载
 */
public interface MyDownloadView extends BaseView {

    void onListLoaded(BaseModel<BasePage<ExamPaperModel>> result);

    void showError6(String msg);
}
