/*
 * The formula category list screen: it receives the loaded category tree, or an error message if
 * the load fails.
 */
package formula;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.FormulaNjBean;

import java.util.List;

/**
 * 公式类目列表（FormulaPresenter / FormulaListPresenter）
 */
public interface FormulaListView2 extends BaseView {

    void onCategoryTreeLoaded(BaseModel<List<FormulaNjBean>> listBaseModel);

    void onError(String msg);
}
