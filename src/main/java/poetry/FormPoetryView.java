/*
 * Receives the list of poem forms in a BaseModel. showError redeclares the error callback
 * inherited from BaseView.
 */
package poetry;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.FormBean;

import java.util.List;

/**
 * 诗词形式（FormPoetryPresenter）。
 */
public interface FormPoetryView extends BaseView {

    void showForms(BaseModel<List<FormBean>> model);

    @Override
    void showError(String error);
}
