/*
 * The formula category screen: it receives the category tree as FormulaNjBean entries.
 */
package formula;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.FormulaNjBean;

import java.util.List;

/**
 * 公式分类二级列表（FormulaGnPresenter）
 */
public interface FormulaGnView extends BaseView {

    void showCategories(BaseModel<List<FormulaNjBean>> model);
}
