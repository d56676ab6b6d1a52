package app.practice;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.PracticeTabModel;

import java.util.List;

public interface PracticeTabView extends BaseView {
    void showTabs(List<PracticeTabModel> tabs);
    /**
     * Like showTabs, but also passes the index of the tab to select.
     */
    void showTabsWithSelection(List<PracticeTabModel> tabs, int index);
    void showError(String message);
    void showToast(String message);

    /** A message from a request (HighSchoolPracticeActivity closes its loader). */
    void showToast4(String message);

    /** A failed or empty load (HighSchoolPracticeActivity closes its loader). */
    void showError5(String message);
}
