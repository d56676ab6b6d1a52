/*
 * Receives the list of poem types in a BaseModel on success, or a message string on failure.
 */
package poetry;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.PoetryTypeBean;

import java.util.List;

/**
 * 诗词类型（TypePoetryPresenter）。
 */
public interface TypePoetryView extends BaseView {

    void onTypeListLoaded(BaseModel<List<PoetryTypeBean>> model);

    void onTypeListError(String msg);
}
