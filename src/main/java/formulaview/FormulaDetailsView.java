/*
 * The formula details screen: it receives the details as an untyped BaseModel.
 */
package formulaview;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;

/**
 * 公式详情（FormulaDetailsPresenter）
 */
public interface FormulaDetailsView extends BaseView {

    void showFormulaDetails(BaseModel data);
}
