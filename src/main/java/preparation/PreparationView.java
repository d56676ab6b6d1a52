package preparation;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.xkw.XkwPreparationInfo;
import com.fenvorix.spk.model.xkw.XkwPreparationVideoInfo;
import com.fenvorix.spk.model.xkw.XkwXkInfo;

import java.util.List;

/**
 * Subjects of a stage, preparation packs of a subject and the video groups of a pack, each with its error callback.
 */
public interface PreparationView extends BaseView {
    void onSubjectListLoaded(BaseModel<List<XkwXkInfo>> model);

    void onSubjectListError(String msg);

    void onPreparationListLoaded(BaseModel<List<XkwPreparationInfo>> model);

    void onPreparationError(String msg);

    void onVideoListLoaded(BaseModel<List<XkwPreparationVideoInfo>> model);

    void onVideoListError(String msg);
}
