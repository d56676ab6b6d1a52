package njchose;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.NjInfo;

import java.util.List;

/**
 * The micro-lesson grade tree (stages with their grades as children), or the load error.
 */
public interface NjChoseView extends BaseView {
    void onNjListLoaded(BaseModel<List<NjInfo>> njInfoList);

    void showLoadError(String errMsg);
}
