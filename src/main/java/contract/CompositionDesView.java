/*
 * The screen for a model essay's details: it receives the loaded details or an error message.
 */
package contract;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.ModelTextBean;

/**
 * 范文详情（CompositionDesPresenter）
 */
public interface CompositionDesView extends BaseView {

    void onError(String message);

    void onDetailsLoaded(BaseModel<ModelTextBean> details);
}
