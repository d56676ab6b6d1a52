/*
 * The poet details screen: it receives the poet's introduction entries or the error from the
 * request.
 */
package contract;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.PoetryAppreciateBean;

import java.util.List;

/**
 * 诗人详情（PoetDesPresenter）。
 */
public interface PoetDesView extends BaseView {

    void onRequestFailed(String error);

    void onIntroLoaded(BaseModel<List<PoetryAppreciateBean>> data);
}
