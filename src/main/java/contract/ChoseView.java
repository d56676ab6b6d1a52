package contract;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.xkw.XkwXkInfo;
import com.fenvorix.spk.model.xkw.XkwZsdInfo;

import java.util.List;

/**
 * Subjects of a stage and knowledge points of a subject, each with its error callback.
 */
public interface ChoseView extends BaseView {
    void onSubjectsLoaded(BaseModel<List<XkwXkInfo>> subjects);

    void onZsdLoaded(BaseModel<List<XkwZsdInfo>> points);

    void onLoadFailed(String msg);

    void onZsdLoadFailed(String msg);
}
