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
}
