/*
 * Receives one page of poems in a BaseModel for whichever query was made, or a failure message.
 */
package poetry;

import com.fenvorix.spk.base.BaseView;
import com.fenvorix.spk.model.BaseModel;
import com.fenvorix.spk.model.BasePage;
import com.fenvorix.spk.model.PoetryBean;

/**
 * 诗词列表（PoetrysPresenter）：按作者/类型/形式、搜索、收藏。
 */
public interface PoetWorksView extends BaseView {

    void onPoemsLoaded(BaseModel<BasePage<PoetryBean>> model);

    void onLoadError(String msg);
}
