/*
 * Receives the poem-type groups as a list in a BaseModel; onLoadFailed carries the failure text
 * instead.
 */
package poetry;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.PoetryTypeBean;

import java.util.List;

/**
 * 类型分组及其诗词（TypePoetrysPresenter）。
 */
public interface TypePoetrysView extends BaseView {

    void onTypesLoaded(BaseModel<List<PoetryTypeBean>> data);

    void onLoadFailed(String message);
}
