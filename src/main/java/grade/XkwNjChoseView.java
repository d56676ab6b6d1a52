package grade;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.xkw.XkwNjInfo;

import java.util.List;

/**
 * The xkw stages with their grades as children, or the load error.
 */
public interface XkwNjChoseView extends BaseView {
    void onStagesLoaded(BaseModel<List<XkwNjInfo>> data);

    void onLoadFailed(String message);
}
