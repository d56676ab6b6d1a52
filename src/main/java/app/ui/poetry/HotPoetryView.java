/*
 * Callbacks of HotPoetryPresenter: the poetry type list and a page of poets arrive as raw
 * BaseModel responses, each with its own error callback carrying a message.
 */
package app.ui.poetry;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.PoetBean;
import com.fenvorix.spk.model.PoetryTypeBean;

import java.util.List;

/**
 * 热门：诗词类型与作者（HotPoetryPresenter）。
 */
public interface HotPoetryView extends BaseView {

    void showPoetryTypes(BaseModel<List<PoetryTypeBean>> baseObj);

    void showPoetryTypesError(String message);

    void showPoets(BaseModel<BasePage<PoetBean>> poetdata);

    void showPoetsError(String message);
}
