/*
 * An implementer writes only the four abstract on... methods, because the inherited show...
 * methods already have defaults. Overriding a show... method again would stop calls through it
 * from reaching the matching on... method.
 */
package practicerecord;

import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.PracticeRecordInfo;
import com.fenvorix.spk.model.xkw.XkwXkInfo;

import java.util.List;

/**
 * The same role as contract.PracticeRecordView under PracticeRecordActivity's member names; the
 * defaults hand each PracticeRecordPresenter callback on to them.
 */
public interface PracticeRecordView extends contract.PracticeRecordView {
    void onSubjectsLoaded(List<XkwXkInfo> subjectList);

    void onRecordsLoaded(BasePage<PracticeRecordInfo> infos);

    void onShowError(String msg);

    void onShowMessage(String msg);

    /**
     * Subjects arrive as a bare list, not wrapped in a BaseModel, and are passed along unchanged;
     * the other three defaults do the same with their argument.
     */
    @Override
    default void showCourses(List<XkwXkInfo> courses) {
        onSubjectsLoaded(courses);
    }

    @Override
    default void showRecords(BasePage<PracticeRecordInfo> recordPage) {
        onRecordsLoaded(recordPage);
    }

    @Override
    default void showError(String errorMsg) {
        onShowError(errorMsg);
    }

    @Override
    default void showMessage(String msg) {
        onShowMessage(msg);
    }
}
