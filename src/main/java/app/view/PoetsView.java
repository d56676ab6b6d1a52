/*
 * Callbacks for the dynasty and poet screens: the dynasty list and a page of poets arrive as raw
 * BaseModel responses, and poet failures go to onPoetsError apart from showRefreshError.
 */
package app.view;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.CaodaiBean;
import com.fenvorix.spk.model.PoetBean;

import java.util.List;

/**
 * 朝代与诗人（ChaodaiPoetryPresenter）：作者页与诗人搜索。
 */
public interface PoetsView extends BaseView {

    void showRefreshError(String error);

    void onCaodaiListSuccess(BaseModel<List<CaodaiBean>> caodaiApiModel);

    void onPoetsSuccess(BaseModel<BasePage<PoetBean>> poetApiModel);

    void onPoetsError(String error);
}
