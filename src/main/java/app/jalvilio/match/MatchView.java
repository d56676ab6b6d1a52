/*
 * Callbacks a view implements to receive NjInfo lists for subjects and for Nj entries and a paged
 * KbInfo result, with separate error methods for Nj, Kb and course loading.
 */
package app.jalvilio.match;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.KbInfo;
import com.fenvorix.spk.model.NjInfo;

import java.util.List;

public interface MatchView extends BaseView {
    void showSubjectList(BaseModel<List<NjInfo>> njList);
    void showNjList(BaseModel<List<NjInfo>> njList);
    void showKbPage(BaseModel<BasePage<KbInfo>> kbPager);
    void showNjError(String msg);
    void showKbError(String msg);
    void showCourseError(String msg);

}
