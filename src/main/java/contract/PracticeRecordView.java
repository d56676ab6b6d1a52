package contract;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.PracticeRecordInfo;
import com.fenvorix.spk.model.xkw.XkwXkInfo;

import java.util.List;

/**
 * Practice records: the subjects that have records, and one subject's records.
 */
public interface PracticeRecordView extends BaseView {
    void showRecords(BasePage<PracticeRecordInfo> recordPage);

    /** "com.fenvorix.spk.DATA_EMPTY" when there are no records. */
    void showError(String errorMsg);

    void showMessage(String msg);

    void showCourses(List<XkwXkInfo> courses);
}
